package com.jalratix.streetsupplychain.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MapsUtils {

    /**
     * Opens the point in whatever maps app handles geo: links.
     */
    public static void openMapsLocation(Context context, double latitude, double longitude) {
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
