// Stand-in for Captcha (com.luozm.captcha): a slide-to-verify bar. Releasing the slider at the end
// passes; releasing it earlier counts a failure, and the last allowed failure locks the bar.
package com.luozm.captcha;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Captcha extends LinearLayout {
    private static final String HINT = "向右拖动滑块完成验证";

    public interface CaptchaListener {
        /** Passed; time is the ms from touch to release. Returns the text shown, or null. */
        String onAccess(long time);

        /** Failed once more; failCount counts failures since the last clearing reset. */
        String onFailed(int failCount);

        /** Failed for the maximum number of times. */
        String onMaxFailed();
    }

    private final SeekBar seekBar;
    private final TextView message;
    private CaptchaListener listener;
    private int maxFailedCount = 3;
    private int failedCount;
    private long touchStart;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        message = new TextView(context);
        message.setText(HINT);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                touchStart = SystemClock.elapsedRealtime();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                release();
            }
        });
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void setMaxFailedCount(int maxFailedCount) {
        this.maxFailedCount = maxFailedCount;
    }

    /** Re-arms the slider; the failure count is cleared only when clearFailed. */
    public void reset(boolean clearFailed) {
        seekBar.setProgress(0);
        seekBar.setEnabled(true);
        message.setText(HINT);
        if (clearFailed) {
            failedCount = 0;
        }
    }

    private void release() {
        String text;
        if (seekBar.getProgress() >= seekBar.getMax()) {
            seekBar.setEnabled(false);
            text = listener != null ? listener.onAccess(SystemClock.elapsedRealtime() - touchStart) : null;
            message.setText(text != null ? text : "验证通过");
            return;
        }
        failedCount++;
        seekBar.setProgress(0);
        if (failedCount >= maxFailedCount) {
            seekBar.setEnabled(false);
            text = listener != null ? listener.onMaxFailed() : null;
            message.setText(text != null ? text : "失败次数过多");
        } else {
            text = listener != null ? listener.onFailed(failedCount) : null;
            message.setText(text != null ? text : "验证失败，请重试");
        }
    }
}
