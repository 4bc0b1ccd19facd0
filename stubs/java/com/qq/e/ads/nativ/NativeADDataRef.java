/*
 * Stand-in for the Tencent GDT ad SDK: one native ad of a loaded batch, an image ad whose picture
 * is the stand-in server's placeholder image.
 */
package com.qq.e.ads.nativ;

import android.view.View;

public class NativeADDataRef {
    private final String title;
    private final String desc;
    private final String imgUrl;

    NativeADDataRef(String title, String desc, String imgUrl) {
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
    }

    /** 1: a large image with text, as this stand-in serves only those. */
    public int getAdPatternType() {
        return 1;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /** Reports a show to the network; the stand-in has no one to tell. */
    public void onExposured(View view) {
    }

    /** Reports a click to the network; the stand-in has no one to tell. */
    public void onClicked(View view) {
    }
}
