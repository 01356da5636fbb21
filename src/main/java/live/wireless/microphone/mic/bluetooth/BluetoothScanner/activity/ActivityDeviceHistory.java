/*
 * Shows the scan history screen: a back arrow, a banner ad when one loads, and a
 * FragmentHistoryList placed into the main_blockingFrame container. The back key, the toolbar
 * arrow and the up button all close the activity through finish().
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.fragment.FragmentHistoryList;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;

public class ActivityDeviceHistory extends AppCompatActivity {

    Activity _context;
    ImageView toolbar_back;
    public ActivityDeviceHistory() {
        _context = this;
    }

    FrameLayout adContainerView;

    FrameLayout main_blockingFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_history);
        // Banner loading is wrapped so that any exception it throws leaves the rest of the screen
        // working without an ad.
        try {
            MIt_Ads_Class.loadBanner(this, findViewById(R.id.ad_view_container));
        } catch (Exception e) {
        }


        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        main_blockingFrame = findViewById(R.id.main_blockingFrame);

        // replace removes any fragment already in main_blockingFrame, such as one the fragment
        // manager restored after recreation, so the container holds a single history list.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_blockingFrame, new FragmentHistoryList());
        fragmentTransaction.commit();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onBackPressed() {
        // Calls finish() without super.onBackPressed(), so pending fragment back-stack entries are
        // never popped first.
        finish();
    }

}
