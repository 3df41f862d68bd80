/*
 * Polls CameraStandIn for a frame every half second while the page is in the foreground, shows
 * each frame in the preview and tries to read a QR code from it with ZXing. The first frame that
 * decodes ends the page with result code 10001 and the text under "scanResult". onPause cancels
 * the polling and onResume starts it again.
 */
package application.y11.com.y11_.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import application.y11.com.y11_.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import stubs.camera.CameraStandIn;

/**
 * 扫一扫：识别相机画面中的二维码，把内容以 "scanResult" 交回（结果码 10001）
 */
public class CaptureActivity extends Activity {
    private final Handler handler = new Handler();
    private ImageView mPreview;
    /**
     * Reposts itself after 500 ms when there is no frame or no code, so it keeps running until a
     * code is read or the callback is removed.
     */
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            Bitmap frame = CameraStandIn.takePicture();
            if (frame != null) {
                mPreview.setImageBitmap(frame);
                String text = decode(frame);
                if (text != null) {
                    setResult(10001, new Intent().putExtra("scanResult", text));
                    finish();
                    return;
                }
            }
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mPreview = (ImageView) findViewById(R.id.capture_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(scan);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this the runnable would keep posting itself and grabbing frames while the page
        // is hidden.
        handler.removeCallbacks(scan);
    }

    /**
     * Copies the frame's pixels into one array with a row stride equal to the width and passes
     * them through a hybrid binarizer to the QR reader. A ReaderException becomes null so the
     * caller tries again.
     */
    private static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
