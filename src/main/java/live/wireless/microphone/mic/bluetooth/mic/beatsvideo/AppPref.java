/*
 * Persists app-wide boolean flags in the private SharedPreferences file named "userPref", each
 * flag exposed as a static getter and setter pair keyed by its own string. Every call reaches the
 * file through the application context, so any Context can be passed without tying the stored data
 * to an Activity. Getters return a default when the key was never written: true for the two
 * first-time flags, false for the rest.
 */
package live.wireless.microphone.mic.bluetooth.mic.beatsvideo;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {

    /**
     * The methods below repeat these key strings as literals rather than using the constants, so
     * changing a constant alone does not change what is read or written.
     */
    private static final String ALLOW_SCREENSHOT_KEY = "allowScreenshot";
    static final String IS_CONSENT_AVAILABLE = "IS_CONSENT_AVAILABLE";
    static final String IS_FIRST_TIME = "IS_FIRST_TIME";
    static final String IS_FIRST_TIME_INTRO = "IS_FIRST_TIME_INTRO";
    static final String IS_FIRST_TIME_SPLASH_INTER = "IS_FIRST_TIME_SPLASH_INTER";
    static final String MyPref = "userPref";

    public static boolean IsFirstSplashInterTime(Context context) {
        return context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).getBoolean("IS_FIRST_TIME_SPLASH_INTER", false);
    }

    public static void setFirstSplashInterTime(Context context, boolean isFirstTime) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IS_FIRST_TIME_SPLASH_INTER", isFirstTime);
        // commit writes to storage synchronously before returning, so a read right after this call
        // sees the new value.
        editor.commit();
    }

    public static boolean IsConsentAvailable(Context context) {
        return context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).getBoolean("IS_CONSENT_AVAILABLE", false);
    }

    public static void setConsentAvailable(Context context, boolean isAvailable) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IS_CONSENT_AVAILABLE", isAvailable);
        editor.commit();
    }

    public static boolean IsFirstTime(Context context) {
        // Defaults to true, so a fresh install reads as first time until setFirstTime(context,
        // false) is stored.
        return context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).getBoolean("IS_FIRST_TIME", true);
    }

    public static void setFirstTime(Context context, boolean isFirstTime) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IS_FIRST_TIME", isFirstTime);
        editor.commit();
    }

    public static boolean IsFirstTimeIntro(Context context) {
        return context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).getBoolean("IS_FIRST_TIME_INTRO", true);
    }

    public static void setFirstTimeIntro(Context context, boolean isFirstTime) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IS_FIRST_TIME_INTRO", isFirstTime);
        editor.commit();
    }

    public static boolean isScreenshotAllowed(Context context) {
        return context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).getBoolean("allowScreenshot", false);
    }

    public static void setScreenshotAllowed(Context context, boolean isAllow) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("allowScreenshot", isAllow);
        // apply, unlike the other setters, updates memory at once but writes to disk in the
        // background and gives no success result.
        editor.apply();
    }
}
