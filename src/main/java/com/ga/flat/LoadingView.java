package com.ga.flat;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.flat.support.utils.UIKit;

/**
 * The start screen: a progress bar and a label for what is loading. updateProgress only stores
 * (it may come from a download thread); a main-looper loop shows it until timeCancel.
 */
public class LoadingView extends FrameLayout {
    /**
     * Indexed by mode, so mode must stay 0 to 3. Any other value makes refresh throw when it
     * builds the label.
     */
    private static final String[] LABELS = {"正在初始化", "正在加载游戏", "正在重新加载", "正在下载更新"};

    public int appPercent = 0;
    /**
     * Volatile because updateProgress may run on a download thread while refresh reads these
     * fields on the main looper.
     */
    private volatile int percent = 0;
    private volatile int mode = 0;
    private volatile boolean running = true;
    private boolean coreReady = false;

    private final ProgressBar bar;
    private final TextView label;

    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        box.addView(label);
        box.addView(bar);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.setMargins(40, 0, 40, 80);
        addView(box, params);
        refresh();
    }

    /** mode 0 core init, 1 first page load, 2 reload after a home update, 3 home download. */
    public void updateProgress(int percent, int mode) {
        if (mode == 0) {
            appPercent = percent;
        }
        // Capped so the bar and label never pass 100. appPercent keeps the value as given.
        this.percent = Math.min(percent, 100);
        this.mode = mode;
    }

    public void onWebViewInited() {
        coreReady = true;
    }

    public void timeCancel() {
        running = false;
    }

    private void refresh() {
        if (!running) return;
        bar.setProgress(percent);
        String text = mode == 0 && coreReady ? "初始化完成" : LABELS[mode];
        label.setText(text + " " + percent + "%");
        // Reschedules itself every 100 ms until timeCancel clears running. The first call comes
        // from the constructor.
        UIKit.postDelayed(100, this::refresh);
    }
}
