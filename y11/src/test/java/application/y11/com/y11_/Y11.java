package application.y11.com.y11_;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import application.y11.com.y11_.activity.IndexActivity;
import application.y11.com.y11_.activity.MicroApplication;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Shared by y11's tests: starting the shop page, waiting for worker threads, a QR picture. */
public final class Y11 {
    private Y11() {
    }

    /** Starts IndexActivity and waits until its update check has answered. */
    public static IndexActivity startIndex() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MicroApplication.FULL_TASK_EXECUTOR;
        long before = pool.getCompletedTaskCount();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        idleUntil(() -> pool.getCompletedTaskCount() > before);
        return activity;
    }

    /** Runs the main looper until done holds (worker threads post their results to it). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            boolean finished = done.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle(); // also runs what was posted before finished
            if (finished) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A picture of a QR code holding text. */
    public static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) pixels[i] = m.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }
}
