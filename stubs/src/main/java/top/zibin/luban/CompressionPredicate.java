// Stand-in for the Luban image compressor (not served by any registry here), written from the app's callers.
package top.zibin.luban;

/** Says whether the image at a path should be compressed. */
public interface CompressionPredicate {
    boolean apply(String path);
}
