package com.lenovo.homeedgeserver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lenovo.homeedgeserver.constant.Constants;

import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * The phone around the app under Robolectric: its shared storage, where files are put as a camera,
 * music or chat app saves them (written aside, then moved into place whole), and the system's media
 * index (MediaStore's provider), which lists the media files found in that storage.
 */
public class Phone {
    private static final String IMAGES = ".jpg.jpeg.png.gif.bmp.webp.heic.";
    private static final String VIDEO = ".mp4.3gp.mkv.avi.mov.webm.";
    private static final String AUDIO = ".mp3.m4a.aac.flac.wav.ogg.amr.";

    private static File storage;

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Keeps the phone's storage at one path for the whole run, as on a phone (the app reads the path
     * once), emptied when a new test starts (Robolectric gives each test a storage path of its own).
     */
    static void keepStorage() throws IOException {
        if (storage == null) {
            storage = root();
        } else if (!storage.equals(root())) {
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            if (storage.exists()) {
                try (Stream<Path> paths = Files.walk(storage.toPath())) {
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            storage.mkdirs();
            // The app made its log folder at start; the file logger can't make it again.
            new File(Constants.LOG_DIR).mkdirs();
        }
    }

    /** Puts a sample file of the kind its name tells at this path of the phone's storage; modified 0 = now. */
    public static File put(String path, long modified) throws IOException {
        File file = new File(root(), path);
        File pending = new File(root(), ".pending");
        file.getParentFile().mkdirs();
        pending.mkdirs();
        File tmp = File.createTempFile("put", ".tmp", pending);
        Files.write(tmp.toPath(), sample(file.getName()));
        if (modified > 0) {
            tmp.setLastModified(modified);
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static String ext(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static byte[] sample(String name) throws IOException {
        String ext = ext(name);
        if (IMAGES.contains("." + ext + ".")) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(name.hashCode() & 0xffffff));
            g.fillRect(0, 0, 64, 48);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, ext.equals("png") ? "png" : "jpg", out);
            return out.toByteArray();
        }
        if (VIDEO.contains("." + ext + ".")) {
            byte[] mp4 = new byte[2048 + name.length()];
            System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'}, 0, mp4, 0, 12);
            return mp4;
        }
        return ((AUDIO.contains("." + ext + ".") ? "ID3" : "") + "Sample " + name + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** The media index's id of a file of the phone's storage, as in the address of that one item. */
    public static long id(File file) {
        return file.getPath().hashCode() & 0xffffffffL;
    }

    /**
     * MediaStore's provider: the media files of the phone's storage of the kind the address names
     * (or the one item it names by id), as asked to sort them.
     */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> segments = uri.getPathSegments();
            String kind = segments.size() > 1 ? segments.get(1) : "";
            String exts = kind.equals("images") ? IMAGES : kind.equals("video") ? VIDEO : kind.equals("audio") ? AUDIO : "";
            List<File> files = new ArrayList<>();
            collect(root(), exts, files);
            if (segments.size() > 3) {
                long item = ContentUris.parseId(uri);
                files.removeIf(f -> id(f) != item);
            }
            Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
            files.sort(order != null && order.contains(MediaStore.MediaColumns.DATE_MODIFIED)
                    ? (order.contains("DESC") ? byDate.reversed() : byDate) : Comparator.comparing(File::getPath));
            String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (File f : files) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    String c = columns[i];
                    row[i] = c.equals(MediaStore.MediaColumns.DATA) ? f.getPath()
                            : c.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? f.getName()
                            : c.equals(MediaStore.MediaColumns.SIZE) ? f.length()
                            : c.equals(MediaStore.MediaColumns.DATE_MODIFIED) ? f.lastModified() / 1000 : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private static void collect(File dir, String exts, List<File> found) {
            File[] files = dir.listFiles();
            if (files == null || new File(dir, ".nomedia").exists()) {
                return;
            }
            for (File f : files) {
                if (f.getName().startsWith(".")) {
                    continue;
                }
                if (f.isDirectory()) {
                    collect(f, exts, found);
                } else if (f.getName().contains(".") && exts.contains("." + ext(f.getName()) + ".")) {
                    found.add(f);
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
