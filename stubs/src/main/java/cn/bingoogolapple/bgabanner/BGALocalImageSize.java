// Stand-in for BGABanner (not served by any registry here in a version that has this class), written from the app's callers.
package cn.bingoogolapple.bgabanner;

/** The size limits for decoding local banner images: the largest and the smallest width and height. */
public class BGALocalImageSize {
    public final int maxWidth;
    public final int maxHeight;
    public final float minWidth;
    public final float minHeight;

    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }
}
