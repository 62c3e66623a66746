/*
 * Picks the moon drawable for an age in days. getMoonImage rounds the age to a whole day, wraps it
 * into the 30 entries of the table for the chosen ImageSize and returns that resource id.
 */
package eu.syrario.sky.util;

import eu.syrario.sky.R;

/**
 * Moon images by day of the lunar cycle: 30 per size, index 0 the new moon.
 */
public class MoonImages {
    public enum ImageSize { MEDIUM, BIG }

    /**
     * Index i holds the MEDIUM image for day i of the cycle.
     */
    private static final int[] MEDIUM_IMAGES = {
            R.drawable.moon_0_64, R.drawable.moon_1_64, R.drawable.moon_2_64, R.drawable.moon_3_64, R.drawable.moon_4_64,
            R.drawable.moon_5_64, R.drawable.moon_6_64, R.drawable.moon_7_64, R.drawable.moon_8_64, R.drawable.moon_9_64,
            R.drawable.moon_10_64, R.drawable.moon_11_64, R.drawable.moon_12_64, R.drawable.moon_13_64, R.drawable.moon_14_64,
            R.drawable.moon_15_64, R.drawable.moon_16_64, R.drawable.moon_17_64, R.drawable.moon_18_64, R.drawable.moon_19_64,
            R.drawable.moon_20_64, R.drawable.moon_21_64, R.drawable.moon_22_64, R.drawable.moon_23_64, R.drawable.moon_24_64,
            R.drawable.moon_25_64, R.drawable.moon_26_64, R.drawable.moon_27_64, R.drawable.moon_28_64, R.drawable.moon_29_64
    };

    /**
     * Same layout as MEDIUM_IMAGES; both tables need 30 entries in day order.
     */
    private static final int[] BIG_IMAGES = {
            R.drawable.moon_0_200, R.drawable.moon_1_200, R.drawable.moon_2_200, R.drawable.moon_3_200, R.drawable.moon_4_200,
            R.drawable.moon_5_200, R.drawable.moon_6_200, R.drawable.moon_7_200, R.drawable.moon_8_200, R.drawable.moon_9_200,
            R.drawable.moon_10_200, R.drawable.moon_11_200, R.drawable.moon_12_200, R.drawable.moon_13_200, R.drawable.moon_14_200,
            R.drawable.moon_15_200, R.drawable.moon_16_200, R.drawable.moon_17_200, R.drawable.moon_18_200, R.drawable.moon_19_200,
            R.drawable.moon_20_200, R.drawable.moon_21_200, R.drawable.moon_22_200, R.drawable.moon_23_200, R.drawable.moon_24_200,
            R.drawable.moon_25_200, R.drawable.moon_26_200, R.drawable.moon_27_200, R.drawable.moon_28_200, R.drawable.moon_29_200
    };

    /**
     * Age 14.6 rounds to 15. Age 29.53, the most moonAge returns, rounds to 30 and wraps to 0, the
     * new moon. The age must be at least -0.5.
     */
    public static int getMoonImage(double age, ImageSize size) {
        int index = (int) (Math.round(age) % 30);
        return (size == ImageSize.BIG ? BIG_IMAGES : MEDIUM_IMAGES)[index];
    }
}
