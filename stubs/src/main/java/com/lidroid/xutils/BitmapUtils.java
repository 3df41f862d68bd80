// Stands in for xUtils 2's BitmapUtils (written from the app's calls).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from URLs or local file paths into ImageViews: the loading drawable at once, then
 * the image fetched and decoded on a worker thread (kept in the cache folder when the disk cache is
 * on), or the load-failed drawable. A view shows only the image of the last display call made on it.
 */
public class BitmapUtils {

    /** The latest display call per view; touched on the main thread only. */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    private final String diskCacheDir;
    private boolean diskCacheEnabled;

    public BitmapUtils(Context context, String diskCacheDir) {
        this.diskCacheDir = diskCacheDir;
    }

    public void configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    public void display(ImageView view, String url, BitmapDisplayConfig config) {
        Drawable failed = config.getLoadFailedDrawable();
        Object call = new Object();
        LATEST.put(view, call);
        view.setImageDrawable(config.getLoadingDrawable());
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = load(url, config.getBitmapConfig(), config.getBitmapMaxSize());
            main.post(() -> {
                if (LATEST.get(view) != call) {
                    return;
                }
                LATEST.remove(view);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageDrawable(failed);
                }
            });
        }).start();
    }

    private Bitmap load(String url, Bitmap.Config bitmapConfig, BitmapSize maxSize) {
        try {
            if (url.startsWith("/")) {
                // a local file: a photo just taken or picked from the gallery
                return decode(Files.readAllBytes(new File(url).toPath()), bitmapConfig, maxSize);
            }
            File file = new File(diskCacheDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
            if (diskCacheEnabled && file.isFile()) {
                return decode(Files.readAllBytes(file.toPath()), bitmapConfig, maxSize);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            byte[] data;
            try (InputStream in = connection.getInputStream()) {
                data = HttpUtils.readAll(in);
            } finally {
                connection.disconnect();
            }
            Bitmap bitmap = decode(data, bitmapConfig, maxSize);
            if (bitmap != null && diskCacheEnabled) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), data);
            }
            return bitmap;
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Decodes at the smallest power-of-two reduction that fits within maxSize. */
    private static Bitmap decode(byte[] data, Bitmap.Config bitmapConfig, BitmapSize maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (maxSize != null && (options.outWidth / options.inSampleSize > maxSize.getWidth() || options.outHeight / options.inSampleSize > maxSize.getHeight())) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = bitmapConfig;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
