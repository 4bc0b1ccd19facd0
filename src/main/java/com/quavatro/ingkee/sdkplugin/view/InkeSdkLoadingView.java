/*
 * Loading panel built in code: a horizontal progress bar, a tips line and a retry button. Callers
 * switch it between loading and error state through the methods below.
 */
package com.quavatro.ingkee.sdkplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loader of the loading page: a progress bar, a line of text and a retry button that shows
 * only after an error.
 */
public class InkeSdkLoadingView extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView tips;
    private final Button retry;

    public InkeSdkLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, a progress value reads directly as a percentage.
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tips = new TextView(context);
        tips.setGravity(Gravity.CENTER);
        addView(tips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retry = new Button(context);
        retry.setText("重试");
        // Retry starts hidden; only showError reveals it.
        retry.setVisibility(GONE);
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTips(String text) {
        tips.setText(text);
    }

    public void setLoadingProgress(int progress) {
        progressBar.setProgress(progress);
        // Overwrites any text set by setTips, so 42 shows as "42%".
        tips.setText(progress + "%");
    }

    public void startLoading() {
        // Hides retry again, so a new attempt starts from the loading state.
        retry.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        // INVISIBLE keeps the bar's space, so the text and button do not jump upward.
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * The progress bar's visibility is left as it was.
     */
    public void showError(String text, View.OnClickListener retryListener) {
        tips.setText(text);
        retry.setOnClickListener(retryListener);
        retry.setVisibility(VISIBLE);
    }
}
