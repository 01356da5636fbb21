/*
 * Static helpers used across the app: debug logging, playing animation resources on views,
 * building intents, turning millisecond durations into text, reading an asset file as a string,
 * playing a one-off sound and sharing a map link. The methods share no state. getTimeDelay and
 * formatTime both format the value as a GMT clock time, so no local time-zone offset gets into a
 * duration.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonDetailsUtils {

    private final static String TAG_LOG = "logCat";

    public static void logCat(String content) {
        // Prepending an empty string turns a null argument into the text "null" instead of passing
        // null to Log.d.
        Log.d(TAG_LOG, "" + content);
    }

    public static void playVibrate(Context context, int milisec) {
    }

    public static void loadAnimation(Context context, View view, int animation, Animation.AnimationListener animationListener) {
        // A new Animation is loaded from the resource id on every call, so separate calls never
        // share one instance.
        Animation slideUp = AnimationUtils.loadAnimation(context, animation);
        view.startAnimation(slideUp);
        slideUp.setAnimationListener(animationListener);

    }

    public static void loadAnimation(Context context, View view, int animation) {
        Animation slideUp = AnimationUtils.loadAnimation(context, animation);
        view.startAnimation(slideUp);
    }

    public static Intent getIntent(Context context, Class<?> cls) {
        return new Intent(context, cls);
    }


    /**
     * Formats the delay as a GMT clock time for its minutes and seconds; the hours are counted
     * whole, so they go past 24. For example, 90000 ms gives "00:01:30", which is reported as
     * 1 minute and the 30 seconds are dropped.
     */
    public static String getTimeDelay(long millis) {

        Date date = new Date(millis);

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

        String times = dateFormat.format(date);
        String[] arr = times.split(":");

        // Hours come from the raw count, not from the formatted text, whose HH field wraps at 24.
        // For example, 90000000 ms gives 25 here but "01" in arr[0].
        int hours = (int) (millis / 3600000);
        int minutes = Integer.parseInt(arr[1]);
        int second = Integer.parseInt(arr[2]);

        return resultTime(hours, minutes, second);
    }

    /**
     * Picks the single largest unit that applies and drops the rest. Zero hours and zero minutes
     * give seconds, and zero hours alone give minutes. One hour gives "1 hour" and 2 to 24 hours
     * give hours. Above 24 the hours become whole days (100 hours gives "4 days"), and past 30
     * days they become whole 30-day months (800 hours is 33 days, giving "1 month").
     */
    private static String resultTime(int hours, int minutes, int second) {
        if (hours == 0 && minutes == 0) {
            return second + " seconds";
        } else if (hours == 0 && minutes != 0) {
            return minutes + " minutes";
        } else if (hours == 1) {
            return "1 hour";
        } else if (hours > 24) {
            int day = hours / 24;

            if (day > 30) {
                int month = day / 30;

                if (month == 1) {
                    return month + " month";
                } else {
                    return month + " months";
                }
            } else {
                if (day == 1) {
                    return day + " day";
                } else
                    return day + " days";
            }
        } else {
            return hours + " hours";
        }

    }

    /**
     * Gives the plain HH:mm:ss text, and the hour field wraps at 24, so 90000000 ms (25 hours)
     * prints "01:00:00".
     */
    public static String formatTime(long millis) {
        Date date = new Date(millis);

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

        return dateFormat.format(date);
    }

    public static String getJsonFromFile(Context context, String fileName) {

        // Stays empty if the asset can't be opened or read, so callers get "" rather than an
        // exception.
        String json = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            byte[] buffer = new byte[1024];
            int cnt = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A read result of -1 means end of stream. The bytes are decoded once, at the end, so
            // a character split between two chunks stays whole.
            while ((cnt = is.read(buffer)) > 0) {
                bytes.write(buffer, 0, cnt);
            }
            // Decodes with the platform's default charset.
            json = bytes.toString();
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The player is released when the sound ends, after the completion listener, if one is given.
     */
    public static void playSimpleSound(Context context, int sound, final MediaPlayer.OnCompletionListener listener) {
        MediaPlayer player = MediaPlayer.create(context, sound);
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (listener != null) listener.onCompletion(mediaPlayer);
                mediaPlayer.release();
            }
        });
    }

    public static void shareLocation(Context context, double longitude, double latitude) {
        // The query holds latitude first, then longitude, the reverse of the parameter order.
        String url = "http://maps.google.com/maps?q=" + latitude + "," + longitude;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here is my location");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser lets the user pick any app that accepts plain text.
        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
