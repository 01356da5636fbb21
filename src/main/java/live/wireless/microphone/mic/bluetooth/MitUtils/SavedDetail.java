/*
 * Wraps one SharedPreferences file named MyPrefs with typed save and read helpers; each save uses
 * apply, and each read falls back to a fixed default when the key is absent.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SavedDetail {

  public static String MyPREFERENCES = "MyPrefs";
  Context context;
  SharedPreferences sharedpreferences;

  public SavedDetail(Context context) {
    this.context = context;
    sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // This second assignment replaces the default preferences, so every helper reads and writes
    // the MyPrefs file.
    sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
  }

  public void savedStringSharedPreferences(String key, String value) {
    SharedPreferences.Editor editor = sharedpreferences.edit();
    editor.putString(key, value);
    editor.apply();
  }

  public void savedIntSharedPreferences(String key, int value) {
    SharedPreferences.Editor editor = sharedpreferences.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  public String getStringSharedPreferences(String key) {
    // A missing key gives null for strings, 0 or the passed default for ints, and false for
    // booleans; a key stored under another type throws ClassCastException.
    return sharedpreferences.getString(key, null);
  }

  public int getIntSharedPreferences(String key) {
    return sharedpreferences.getInt(key, 0);
  }

  public int getIntSharedPreferences(String key, int defaultValue) {
    return sharedpreferences.getInt(key, defaultValue);
  }

  public boolean getBooleanSharedPreferences(String key) {
    return sharedpreferences.getBoolean(key, false);
  }

  public void savedBooleanSharedPreferences(String key, boolean value) {
    SharedPreferences.Editor editor = sharedpreferences.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }
}
