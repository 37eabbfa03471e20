// Stand-in for Google Mobile Ads: a banner's size in dp.
package com.google.android.gms.ads;

/**
 * Only two sizes are defined here; the real AdSize has more.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
