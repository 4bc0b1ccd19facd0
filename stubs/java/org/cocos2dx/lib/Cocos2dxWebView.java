/*
 * Stand-in for the cocos2d-x engine's Cocos2dxWebView: a WebView placed by setWebViewRect.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class Cocos2dxWebView extends WebView {
    /**
     * Only calls super, unlike cocos2d-x, whose constructor also turns on JavaScript and sets a
     * WebViewClient.
     */
    public Cocos2dxWebView(Context context) {
        super(context);
    }

    public void setWebViewRect(int left, int top, int maxWidth, int maxHeight) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxWidth, maxHeight,
                Gravity.LEFT | Gravity.TOP);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);
    }
}
