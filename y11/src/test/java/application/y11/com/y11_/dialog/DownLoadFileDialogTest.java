/*
 * Checks the update offer made when IndexActivity starts. When ShopServer announces a newer
 * release, the dialog shows its version. Accepting the offer downloads the apk, and notification 0
 * shows the progress until it offers install at 100 percent. That notification's content intent
 * opens the saved file for install. With the server's default release no offer appears.
 */
package application.y11.com.y11_.dialog;

import static application.y11.com.y11_.Y11.idleUntil;
import static application.y11.com.y11_.Y11.startIndex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.y11.com.y11_.R;
import application.y11.com.y11_.activity.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoadFileDialogTest {
    private ShopServer server;

    @Before
    public void start() {
        server = ShopServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerReleaseIsOfferedAndDownloadedForInstall() throws Exception {
        // setRelease makes the server announce a release named 1.1, which startIndex's update
        // check then reads.
        server.setRelease(2, "1.1");
        IndexActivity index = startIndex();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        View dialogView = shadowOf(offer).getView();
        assertEquals("最新版本：1.1", text(dialogView, R.id.tv_download_version));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager nm = (NotificationManager) index.getSystemService(Context.NOTIFICATION_SERVICE);
        View[] shown = new View[1];
        // The download runs on worker threads and keeps updating notification 0. Each poll
        // inflates that notification's current RemoteViews, until its text offers install.
        idleUntil(() -> {
            Notification n = shadowOf(nm).getNotification(0);
            shown[0] = n == null ? null : n.contentView.apply(index, null);
            return shown[0] != null && text(shown[0], R.id.tv_download_notify).equals("点击安装");
        });
        // The progress bar must be full once the install text appears.
        assertEquals(100, ((ProgressBar) shown[0].findViewById(R.id.parbar_download_notify)).getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "diankeyuandownload/diankeyuan_trunk.apk");
        // The saved file must hold exactly the bytes the server serves as its release apk.
        assertArrayEquals(server.releaseApk(), Files.readAllBytes(apk.toPath()));
        // The notification's PendingIntent is unwrapped to the Intent it will fire.
        Intent install = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The install intent carries the file URI together with the apk MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theInstalledVersionOffersNothing() {
        startIndex();
        // With no newer release, the latest AlertDialog is a ProgressDialog and not an offer.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
