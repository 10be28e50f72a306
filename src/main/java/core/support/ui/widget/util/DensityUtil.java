package core.support.ui.widget.util;

import android.content.Context;

/**
 * dp to pixel conversion for the editor and crop views.
 */
public class DensityUtil {

    public static int dipToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
