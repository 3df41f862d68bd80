/*
 * Sends a bitmap as one multipart/form-data part named "file". The whole body, with the JPEG at
 * quality 90 between the boundary lines, is built in memory and posted through
 * HttpConnection.read. Any failure is logged and returned as an empty string.
 */
package application.y11.com.y11_.net;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

/**
 * 上传图片：以 multipart 表单提交 JPEG，返回应答体，失败时返回 ""
 */
public class UploadUtil {
    private static final String BOUNDARY = "----y11upload";

    public static String uploadFile(Bitmap bitmap, String url) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, body);
            // The closing delimiter ends with "--", which marks the last part.
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            HttpURLConnection conn = HttpConnection.open(url, null);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            return HttpConnection.read(conn, body.toByteArray());
        } catch (Exception e) {
            Log.e("UploadUtil", "上传失败", e);
            return "";
        }
    }
}
