/*
 * Shows a short toast with the given text on the given Context.
 */
package application.y11.com.y11_.utils;

import android.content.Context;
import android.widget.Toast;

public class WinToast {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
