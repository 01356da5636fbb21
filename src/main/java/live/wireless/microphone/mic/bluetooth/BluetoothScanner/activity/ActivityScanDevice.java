/*
 * Runs the Bluetooth scan screen. A BluetoothDeviceManager scans and reports back through the
 * ICallback methods, and the activity forwards each report to three fragments: the scan list, the
 * detail view and the detector. updateList feeds the list and the detail fragment, and onScanDone
 * notifies all three. Tapping a list item brings in the detail fragment, and the detector icon
 * brings in a fresh detector fragment. onBackPressed reads the inherited currentTag to step back
 * to the list or to close the activity. The manager is created in initView and is stopped and
 * unregistered in onDestroy.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter.DevicesListAdapter;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.BluetoothDevices;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.fragment.FragmentDetail;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.fragment.FragmentScanDevice;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.fragment.FragmentScanDeviceDetector;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.manager.BluetoothDeviceManager;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;

public class ActivityScanDevice extends ActivityBase implements BluetoothDeviceManager.ICallback,
        DevicesListAdapter.ICallback, FragmentDetail.ICallback, FragmentScanDevice.ICallback {

    ImageView toolbar_back, iv_detector;

    private FragmentScanDeviceDetector fragmentScanDeviceDetector;
    private FragmentScanDevice fragmentScanDevice;
    public FragmentDetail fragmentDetail;

    private static final String HOMG_TAG = "HOMG_TAG";
    private static final String DETAIL_TAG = "DETAIL_TAG";
    private static final String DETECTOR_TAG = "DETECTOR_TAG";

    private BluetoothDeviceManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragments are built anew in initView with their manager and callbacks, so none is
        // restored from a saved state after a rotation or a process restart.
        super.onCreate(null);
        setContentView(R.layout.activity_scan_bluetooth);

        try {
            FrameLayout adContainerView = findViewById(R.id.ad_view_container);
            MIt_Ads_Class.loadBanner(this, adContainerView);
        }catch (Exception e){}

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        iv_detector = findViewById(R.id.iv_detector);
        iv_detector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDetector();
            }
        });

        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView() {
        // The manager gets the application context, and its callback is set before scanAllDevices,
        // so results from this first scan reach updateList and onScanDone.
        manager = new BluetoothDeviceManager(getApplicationContext());
        manager.setmCallback(this);

        manager.scanAllDevices();

        fragmentScanDevice = new FragmentScanDevice(getApplicationContext());
        fragmentScanDevice.setManager(manager, this);
        fragmentScanDevice.setCallback(this);

        fragmentDetail = new FragmentDetail(getApplicationContext());
        fragmentDetail.setCallback(this);

        // An initial detector is built here even though it is not shown yet. onScanDone and
        // onBackPressed call it before the detector icon is ever tapped.
        fragmentScanDeviceDetector = new FragmentScanDeviceDetector(manager);
        fragmentScanDeviceDetector.setCallback(this);

        // If the first fragment transaction throws, the exception is swallowed and the container
        // is left empty.
        try {
            addDefaultFragment();
        } catch (Exception e) {
        }

    }

    private void addDefaultFragment() {
        addFragment(fragmentScanDevice, HOMG_TAG);
    }

    @Override
    public void updateList(BluetoothDevices devices) {
        // Both fragments receive every update, whether or not the detail view is currently on
        // screen.
        fragmentScanDevice.updateList(devices);
        fragmentDetail.updateDevice(devices);
    }

    @Override
    public void onScanDone() {
        fragmentScanDevice.scanDone();
        fragmentDetail.scanDone();
        fragmentScanDeviceDetector.scanDone();
    }

    @Override
    public void onClickItem(BluetoothDevices devices) {
        // The list is hidden and the detail fragment is added before initDevice hands it the
        // tapped device.
        fragmentScanDevice.hideView();
        addFragment(fragmentDetail, DETAIL_TAG);
        fragmentDetail.initDevice(devices);

    }

    @Override
    public void continueScan() {
        manager.scanAllDevices();
    }

    @Override
    public void onDetector() {
        fragmentScanDevice.hideView();
        // Each tap replaces the field with a new detector, so onScanDone and the back handling
        // always act on the one shown most recently.
        fragmentScanDeviceDetector = new FragmentScanDeviceDetector(manager);
        fragmentScanDeviceDetector.setCallback(this);
        addFragment(fragmentScanDeviceDetector, DETECTOR_TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Scanning stops after super.onDestroy(). unRegister receives the same application context
        // the manager was built with.
        manager.stopScanDevices();
        manager.unRegister(getApplicationContext());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (currentTag.equals(DETAIL_TAG)) {
            addFragment(fragmentScanDevice, HOMG_TAG);
            fragmentScanDevice.showView();
            fragmentDetail.hideView();
            // The detail fragment stays attached for 300 ms after its hideView call, and only then
            // does hideFragment run on it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideFragment(fragmentDetail);
                }
            }, 300);

            // If a detector is still added, currentTag becomes DETECTOR_TAG. The next back press
            // then goes through the detector branch and removes it instead of finishing.
            if (fragmentScanDeviceDetector.isAdded()) {
                currentTag = DETECTOR_TAG;
            }
        } else if(currentTag.equals(DETECTOR_TAG)){
            addFragment(fragmentScanDevice, HOMG_TAG);
            fragmentScanDevice.showView();
            // The detector is removed rather than hidden, because onDetector always builds a new
            // one.
            removeFragment(fragmentScanDeviceDetector);
        }else {
            // Any other tag, including HOMG_TAG, closes the activity.
            finish();
        }

    }

}
