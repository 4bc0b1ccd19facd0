/*
 * Stand-in for the ByteDance ad SDK: a native ad with one large image, the stand-in server's
 * placeholder. Registering a view for interaction plays the ad at once: its show is reported on
 * the main looper, and a click on the click view is reported as a click.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    /** Large image, the only kind the stand-in serves. */
    static final int IMAGE_MODE_LARGE_IMG = 3;
    /** Opens a landing page when clicked. */
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final String title;
    private final String description;
    private final String source;
    private final List<TTImage> images;

    TTNativeAd(String title, String description, String source, String imageUrl) {
        this.title = title;
        this.description = description;
        this.source = source;
        this.images = Collections.singletonList(new TTImage(imageUrl));
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public List<TTImage> getImageList() {
        return images;
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    /** Only download ads need the activity; the stand-in has none. */
    public void setActivityForDownloadApp(Activity activity) {
    }

    public void registerViewForInteraction(ViewGroup container, View clickView, final AdInteractionListener listener) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, TTNativeAd.this);
            }
        });
        // The container is never read, and the show is posted whether or not any view is on
        // screen; the SDK reports a show only once the ad's view is actually displayed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
