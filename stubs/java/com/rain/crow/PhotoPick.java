// Stand-in for PhotoPick (com.rain.crow), the photo picker library's entry: keeps the application context
// (init, called once at start-up) for its toasts.
package com.rain.crow;

import android.content.Context;
import android.widget.Toast;

public final class PhotoPick {
    private static Context context;

    private PhotoPick() {
    }

    public static void init(Context context) {
        PhotoPick.context = context.getApplicationContext();
    }

    public static void toast(String text) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
