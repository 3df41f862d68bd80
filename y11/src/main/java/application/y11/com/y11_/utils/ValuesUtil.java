/*
 * Resolves a color resource id to its ARGB value through the Context's resources.
 */
package application.y11.com.y11_.utils;

import android.content.Context;

public class ValuesUtil {

    @SuppressWarnings("deprecation")
    public static int getColorResources(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }
}
