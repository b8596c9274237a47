/*
 * Static screen metrics shared across the app, plus dp-to-pixel rounding; until mDensity is set,
 * its default of 1 makes pixels equal dp.
 */
package com.sf.flat.da;

/**
 * Screen metrics, filled by DAManager.bindActivity.
 */
public class DAConfig {
    public static int screenWidth;
    public static int screenHigh;
    public static int screenWidthDp;
    public static int screenHighDp;
    public static float mDensity = 1;

    public static int dpToPx(int dp) {
        // At density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, which the cast turns into 5 px.
        return (int) (dp * mDensity + 0.5f);
    }
}
