package live.wireless.microphone.mic.bluetooth.mic.Utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Keeps the screen size of the last activity that asked for it. */
public class HelperResizer {
    /**
     * In pixels. Both stay 0 until getheightandwidth runs.
     */
    public static int width;
    public static int height;

    public static void getheightandwidth(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
    }
}
