package live.wireless.microphone.mic.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import live.wireless.microphone.mic.bluetooth.mic.beatsvideo.BluetoothStartLaunchActivity;

/**
 * Starts the app as a user would, under Robolectric: launches the launcher activity, runs its main
 * thread until it opens the next screen, opens that screen and prints what it shows. Run by the
 * README's start command; left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(BluetoothStartLaunchActivity.class).setup().get();
        System.out.println("Started: " + splash.getClass().getSimpleName());
        Intent next = null;
        // Waits up to 120 s of real time. Each pass sleeps so background work can run, then moves
        // the paused main looper 100 ms ahead.
        for (long end = System.currentTimeMillis() + 120_000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Takes the started intent off the queue, so a second call would not see it again.
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the launcher opened no screen");
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the launcher's intent, so the next screen gets its extras.
        Activity home = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Reached: " + screen.getSimpleName());
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden and gone views are skipped with their whole subtree. Non-empty texts print depth
        // first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
