/*
 * Stand-in for the screen helper of the Qiyu customer-service SDK: dp to pixels for the display.
 */
package com.qiyukf.basesdk.c.d;

import android.content.res.Resources;

public class d {
    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
