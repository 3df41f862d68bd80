/*
 * Shows an update prompt filled from an Update's version name, size and change notes, and on
 * confirmation downloads the package from a fixed URL into a folder on external storage.
 * showDialog builds the notification and passes a progress callback into downLoadFile.
 * downLoadFile only makes the folder, builds the target path and starts a DownLoadThread with a
 * thread count of five. Each progress call rewrites a custom notification layout with a timestamp,
 * percentage bar and megabytes done over total. At 100 percent, tapping the notification opens the
 * saved file as an APK.
 */
package application.y11.com.y11_.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import application.y11.com.y11_.R;
import application.y11.com.y11_.entity.Update;
import application.y11.com.y11_.impl.DownLoadProgress;
import application.y11.com.y11_.net.DownLoadThread;
import application.y11.com.y11_.utils.TimeUtils;
import application.y11.com.y11_.utils.ValuesUtil;

import java.io.File;
import java.math.BigDecimal;

public class DownLoadFileDialog {

    /**
     * Thread count handed to DownLoadThread together with the URL and target path.
     */
    private final int THREADNUM = 5;

    private final String fileName = "diankeyuan_trunk.apk";//要下载的文件名称

    /**
     * Resolved once per instance and ends in a slash, so fileName can be appended directly to form
     * the saved file path.
     */
    private String path = Environment.getExternalStorageDirectory() + "/diankeyuandownload/";//要保存的目标地址


    public void showDialog(final Activity activity, Update update) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.download_file_dialog, null);
        TextView tv_download_version = (TextView) view.findViewById(R.id.tv_download_version);
        TextView tv_download_size = (TextView) view.findViewById(R.id.tv_download_size);
        TextView tv_download_content = (TextView) view.findViewById(R.id.tv_download_content);

        tv_download_version.setText("最新版本：" + update.getVersionName());
        tv_download_size.setText("目标大小：" + update.getApkSize());
        tv_download_content.setText(update.getVerupContent());

        builder.setView(view);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // A new notification is built on each press of the confirm button but is always
                // posted under id 0, so a later download replaces an earlier one's notification.
                NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = new Notification(R.mipmap.app_icon, "我是通知提示", System.currentTimeMillis());
                // The ongoing flag keeps the notification from being swiped away while the
                // download runs.
                n.flags = Notification.FLAG_ONGOING_EVENT;
                final RemoteViews rv = new RemoteViews(activity.getPackageName(), R.layout.download_file_notify);
                n.contentView = rv;
                downLoadFile(new DownLoadProgress() {
                    @Override
                    public void withNumber(int progress, int allLength, int downloadLength) {
                        rv.setTextViewText(R.id.tv_notify_time, TimeUtils.getReportDataTime());
                        rv.setProgressBar(R.id.parbar_download_notify, 100, progress, false);
                        rv.setTextViewText(R.id.tv_download_notify, progress + "%");
                        // Bytes are converted to megabytes and rounded half-up to two places, e.g.
                        // 1572864 / 1024 / 1024 = 1.5, shown as 1.5MB.
                        float downloadedMb = new BigDecimal(downloadLength / 1024.00 / 1024.00).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        float totalMb = new BigDecimal(allLength / 1024.00 / 1024.00).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        rv.setTextViewText(R.id.tv_download_length, downloadedMb + "MB/" + totalMb + "MB");
                        // On completion the label becomes an install prompt and the tap intent is
                        // attached. Assigning AUTO_CANCEL replaces the ongoing flag, so the
                        // notification clears when tapped.
                        if (progress == 100) {
                            rv.setTextViewText(R.id.tv_download_notify, "点击安装");
                            rv.setTextColor(R.id.tv_download_notify, ValuesUtil.getColorResources(activity, R.color.text_color_f85a2f));
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(path + fileName)), "application/vnd.android.package-archive");
                            PendingIntent pi = PendingIntent.getActivity(activity, 0, intent, 0);
                            n.contentIntent = pi;
                            n.flags = Notification.FLAG_AUTO_CANCEL;
                        }
                        // Reposted with the same id on every callback, so the one notification
                        // updates in place.
                        nm.notify(0, n);
                    }
                }, "http://update.example/app/release.apk");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void downLoadFile(DownLoadProgress progress, String downloadUrl) {
        // mkdir creates only the last folder level, and its result is not checked.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        //目标文件路径
        String filepath = path + fileName;


        // downLoadFile returns right after start; results arrive only through the progress
        // callback.
        DownLoadThread task = new DownLoadThread(progress, downloadUrl, THREADNUM,
                filepath
        );
        task.start();
    }

}
