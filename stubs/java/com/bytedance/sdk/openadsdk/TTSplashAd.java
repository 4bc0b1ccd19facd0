/*
 * Stand-in for the ByteDance ad SDK: a splash ad that draws itself. Its view shows the stand-in
 * server's placeholder image with a skip label. Once the view is on screen it reports its show,
 * then time over after five seconds; a tap on the label is a skip, a tap elsewhere a click.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * This is a class in this stub, while the SDK declares TTSplashAd as an interface that its loader
 * implements.
 */
public class TTSplashAd {
    static final long SHOW_TIME = 5000;

    private final Context context;
    private final String imageUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private View view;
    private boolean over;

    TTSplashAd(Context context, String imageUrl) {
        this.context = context;
        this.imageUrl = imageUrl;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (view != null) return view;
        final FrameLayout frame = new FrameLayout(context);
        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView skip = new TextView(context);
        skip.setText("skip");
        frame.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(imageUrl).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ignored) {
                    // the frame stays blank, as a network image that does not arrive
                }
            }
        }).start();
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !over) listener.onAdClicked(v, TTNativeAd.INTERACTION_TYPE_LANDING_PAGE);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(false);
            }
        });
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onAdShow(frame, TTNativeAd.INTERACTION_TYPE_LANDING_PAGE);
                    }
                });
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        end(true);
                    }
                }, SHOW_TIME);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view = frame;
        return view;
    }

    private void end(boolean timeOver) {
        if (over) return;
        over = true;
        if (listener == null) return;
        if (timeOver) listener.onAdTimeOver();
        else listener.onAdSkip();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
