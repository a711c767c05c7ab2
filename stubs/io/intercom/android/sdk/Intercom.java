// Stand-in for Intercom's client. Intercom is a hosted messaging service that needs an account
// key this project does not hold, so nothing is sent anywhere: the client keeps the push token it
// is handed, and logging out forgets it.
package io.intercom.android.sdk;

public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    private String pushToken;

    public static Intercom client() {
        return CLIENT;
    }

    public synchronized void setPushToken(String token) {
        pushToken = token;
    }

    public synchronized String getPushToken() {
        return pushToken;
    }

    public synchronized void logout() {
        pushToken = null;
    }
}
