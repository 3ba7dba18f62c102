/*
 * Posts a runnable after about one 60 fps frame, which is 1000 / 60 = 16 ms with integer division.
 */
package com.braritra.widget;

import android.view.View;

public class Compat {
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
