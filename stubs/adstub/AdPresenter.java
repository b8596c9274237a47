package adstub;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in presenter shared by every ad SDK stand-in in stubs/ (no ad service can be had here):
 * a load finishes on the main looper and fails for an empty code id; an ad is a solid view or a
 * full-screen dialog with a word on it, a tap on it is a click and its button closes it.
 */
public final class AdPresenter {
    public static final long SPLASH_MS = 5000;
    public static final long REWARD_MS = 15000;
    public static final int NO_AD = 5004;
    private static final int AD_COLOR = Color.rgb(30, 90, 168);

    public interface Listener {
        default void onShow() {
        }

        default void onClick() {
        }

        default void onReward() {
        }

        default void onClose() {
        }
    }

    public interface LoadResult {
        /** error is null when an ad was found. */
        void done(String error);
    }

    private AdPresenter() {
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void load(String codeId, LoadResult result) {
        // Unlike a real ad SDK, this makes no request: the answer comes on the main looper, and
        // only a null or empty code id fails.
        main().post(() -> result.done(codeId == null || codeId.isEmpty() ? "no ad for an empty code id" : null));
    }

    /** Paints the view as an ad: the word on a solid colour, and a button that closes. */
    public static <T extends FrameLayout> T dress(T view, String word, String closeWord, Listener listener) {
        view.setBackgroundColor(AD_COLOR);
        TextView text = new TextView(view.getContext());
        text.setText(word);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(view.getContext());
        close.setText(closeWord);
        close.setOnClickListener(v -> listener.onClose());
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> listener.onClick());
        return view;
    }

    /** A splash in the container: it ends by itself after SPLASH_MS, or when skipped. */
    public static void splash(ViewGroup container, String word, Listener listener) {
        boolean[] ended = {false};
        Runnable end = () -> {
            if (!ended[0]) {
                ended[0] = true;
                listener.onClose();
            }
        };
        container.addView(dress(new FrameLayout(container.getContext()), word, "跳过", new Listener() {
            @Override
            public void onClick() {
                listener.onClick();
            }

            @Override
            public void onClose() {
                end.run();
            }
        }), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onShow();
        main().postDelayed(end, SPLASH_MS);
    }

    /** A full-screen ad; a rewardMs above 0 grants the reward after that play time. */
    public static void fullScreen(Activity activity, String word, long rewardMs, Listener listener) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(dress(new FrameLayout(activity), word, "关闭", new Listener() {
            @Override
            public void onClick() {
                listener.onClick();
            }

            @Override
            public void onClose() {
                dialog.dismiss();
            }
        }));
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> listener.onClose());
        dialog.show();
        listener.onShow();
        if (rewardMs > 0) {
            main().postDelayed(() -> {
                if (dialog.isShowing()) listener.onReward();
            }, rewardMs);
        }
    }
}
