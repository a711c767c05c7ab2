// Stand-in for Intercom's push client (see Intercom in this folder): it recognises no push as its
// own, keeps the pushes and the token it is handed, and sends nothing.
package io.intercom.android.sdk.push;

import android.app.Application;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntercomPushClient {

    private final List<Map<String, String>> pushes = new ArrayList<>();

    public boolean isIntercomPush(Map<String, String> message) {
        return false;
    }

    public void handlePush(Application application, Map<String, String> message) {
        pushes.add(message);
    }

    public void sendTokenToIntercom(Application application, String token) {
        Intercom.client().setPushToken(token);
    }
}
