// Stand-in for the Luban image compressor (not served by any registry here), written from the app's callers.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Compresses an image into a smaller JPEG: decodes it scaled down so that its longer side is at
 * most MAX_SIDE pixels, turns it upright by its EXIF orientation and writes it into the target
 * folder. Images at or under ignoreBy KB, or refused by the filter, are handed back unchanged.
 * launch() works on its own thread; onStart comes first on the caller's thread, then onSuccess or
 * onError on that worker thread.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    /**
     * The library writes its JPEGs at quality 60 and picks its scale by its own aspect-ratio rule
     * rather than a fixed 1280-pixel cap.
     */
    private static final int QUALITY = 75;
    private final Context context;
    private File file;
    private int ignoreKb = 100;
    private String targetDir;
    private CompressionPredicate filter;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public Luban filter(CompressionPredicate filter) {
        this.filter = filter;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        if (listener != null) {
            listener.onStart();
        }
        // onSuccess and onError run on this new thread, unlike the library, which delivers all
        // three callbacks on the main thread.
        new Thread(() -> {
            try {
                File out = compress();
                if (listener != null) {
                    listener.onSuccess(out);
                }
            } catch (Exception | OutOfMemoryError e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }, "luban").start();
    }

    private File compress() throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("no image to compress: " + file);
        }
        String path = file.getAbsolutePath();
        if (file.length() <= ignoreKb * 1024L || filter != null && !filter.apply(path)) {
            return file;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int longSide = Math.max(o.outWidth, o.outHeight);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (longSide / (o.inSampleSize * 2) >= MAX_SIDE) {
            o.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(o);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        int orientation;
        try (InputStream in = new FileInputStream(file)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        }
        m.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // Without a target folder the file goes straight into the cache folder; the library uses a
        // luban_disk_cache subfolder there.
        File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = File.createTempFile("luban_", ".jpg", dir);
        boolean written = false;
        try (OutputStream os = new FileOutputStream(target)) {
            written = scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            if (scaled != bitmap) {
                scaled.recycle();
            }
            bitmap.recycle();
            if (!written) {
                target.delete();
            }
        }
        if (!written) {
            throw new IOException("cannot write " + target);
        }
        return target;
    }

    private Bitmap decode(BitmapFactory.Options o) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }
}
