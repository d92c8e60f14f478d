/*
 * Declares callbacks for animation reset, a boolean mode change, and live and final float progress
 * values.
 */
package com.jalnetia.xheducation.view.progressbar;

public interface CircularProgressViewListener {
    void onAnimationReset();

    void onModeChanged(boolean b);

    /**
     * 实时进度
     * @param progress
     */
    void onProgressUpdate(float progress);

    /**
     * 最终进度
     * @param progress
     */
    void onProgressUpdateEnd(float progress);
}
