/*
 * Relays load and unload events to a single static listener; the class works only through static
 * members. The only state is that listener and the static mDataParserAndLoader reference.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers;

import android.content.Context;

public class DataParserAndLoader {
    String TAG = getClass().getSimpleName();
    public static DataParserAndLoader mDataParserAndLoader;
    private static onLoaderAvailble availble;

    public static void setLoaderAvailableListners(onLoaderAvailble loaderAvailableListners) {
        availble = loaderAvailableListners;
    }

    /**
     * The context and APIKEY are not used. The call only fires onAvailable, and it does nothing
     * unless setLoaderAvailableListners was called first.
     */
    public static void loadTheLoader(Context context, String APIKEY) {

        if (availble != null) {
            availble.onAvailable();
        }


    }

    public static void removeLoader() {
        if (availble != null) {
            availble.onDisconnect();
        }

        mDataParserAndLoader = null;
    }

    public interface onLoaderAvailble {
        void onAvailable();

        void onDisconnect();
    }

}
