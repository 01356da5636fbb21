package live.wireless.microphone.mic.bluetooth;

import android.content.Context;
import android.widget.Toast;

/** Shows its text as a short toast. */
public class CustomToast {
    /**
     * The toast shows on construction. The object keeps nothing, so callers need not hold it.
     */
    public CustomToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
