package live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import live.wireless.microphone.mic.bluetooth.R;

/**
 * Base for screens that stack their fragments in fragment_container and remember the tag of the
 * fragment brought up last.
 */
public class ActivityBase extends AppCompatActivity {

    /**
     * Set on every addFragment call, whether the fragment is added or shown again. hideFragment
     * and removeFragment leave it unchanged.
     */
    public String currentTag;

    /**
     * Adds the fragment on top of the others under its tag, or shows it again if it is already
     * added.
     */
    public void addFragment(Fragment fragment, String tag) {
        currentTag = tag;
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, tag).commit();
        }
    }

    /**
     * Does nothing for a fragment that is not added. A hidden fragment stays in the manager, and
     * addFragment shows it again.
     */
    public void hideFragment(Fragment fragment) {
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * Does nothing for a fragment that is not added. After removal, addFragment adds it again
     * under its tag.
     */
    public void removeFragment(Fragment fragment) {
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
}
