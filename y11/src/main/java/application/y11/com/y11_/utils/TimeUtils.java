/*
 * Two small helpers: the installed version code, or 0 if the package lookup fails, and the current
 * time as 24-hour hours and minutes.
 */
package application.y11.com.y11_.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

public class TimeUtils {

    /**
     * 当前安装的版本号
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 当前时间，如 14:05
     */
    public static CharSequence getReportDataTime() {
        return DateFormat.format("HH:mm", System.currentTimeMillis());
    }
}
