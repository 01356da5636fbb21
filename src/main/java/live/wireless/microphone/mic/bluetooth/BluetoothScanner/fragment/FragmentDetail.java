/*
 * Shows a live proximity readout for one chosen device and, once the user confirms it was found,
 * saves one location fix with it to history. The host calls initDevice before the view exists,
 * then feeds scan results through updateDevice and each pass's end through scanDone; both redraw
 * the gauge, distance, percent and hint from the device's RSSI. Pressing the found button sets
 * isFinished, which stops redraws, and starts a settings check followed by location updates. The
 * first fix is saved and device is cleared, so later scan calls do nothing until initDevice is
 * called again.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.BluetoothDevices;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils.CommonDetailsUtils;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils.HistoryDetailsUtils;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.widgets.CircleProgress;
import live.wireless.microphone.mic.bluetooth.R;

public class FragmentDetail extends Fragment {
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Location updates are requested every 10 s and accepted as often as every 5 s.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    TextView tvDistance;
    CircleProgress cpDetail;
    TextView tvInfo;
    TextView tvPercent;
    TextView tvTitle;
    TextView btFound;
    private View view;

    private ICallback callback;
    private Context context;

    /**
     * Device being tracked: set by initDevice, replaced on each matching scan result, and set to
     * null once its location has been saved.
     */
    private BluetoothDevices device;

    public FragmentDetail(Context context) {
        this.context = context;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scan_detail, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvDistance = view.findViewById(R.id.tv_distance);
        cpDetail = view.findViewById(R.id.cp_detail);
        tvInfo = view.findViewById(R.id.tv_info);
        tvPercent = view.findViewById(R.id.tv_percent);
        tvTitle = view.findViewById(R.id.tv_title);
        btFound = view.findViewById(R.id.bt_found);
        btFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFound();
            }
        });
        // Order matters here. updateUI needs the views bound above and returns early if no device
        // was set yet, and initLocation builds the settings request and client that
        // startLocationUpdates later uses.
        showView();
        updateUI(device);
        initLocation();
    }

    public void initDevice(BluetoothDevices device) {
        this.device = device;
    }

    private void updateUI(BluetoothDevices device) {
        // Skips redraws when there is no device, before the view is inflated, or after the user
        // pressed found, so the congratulation text stays in place.
        if (device == null || view == null || isFinished) return;
        CommonDetailsUtils.playVibrate(context, 1000);
        tvTitle.setText(device.getName());

        cpDetail.setGradientColors(new int[]{Color.parseColor("#09B3FF"), Color.parseColor("#3F71FF")});
        cpDetail.setValue(device.getPercent());
        // After a missed scan the rssi is 0, so the distance is 31 and is shown as "31.0" above
        // "Meter".
        tvDistance.setText(String.format("%.1f \nMeter", device.getDistances()));
        // A zero percent is drawn on the gauge as 0.1 instead of 0, while the percent label still
        // shows 0%.
        if (device.getPercent() == 0)
            cpDetail.setValue(0.1F);
        tvPercent.setText(device.getPercent() + "%");


        int level = device.getLevel();
        // Level numbers map to hint strings in reverse order, so LEVEL_4 (5 m or closer) shows
        // txt_lv0 and LEVEL_0 shows txt_lv4.
        if (level == BluetoothDevices.LEVEL_0)
            tvInfo.setText(R.string.txt_lv4);
        else if (level == BluetoothDevices.LEVEL_1)
            tvInfo.setText(R.string.txt_lv3);
        else if (level == BluetoothDevices.LEVEL_2)
            tvInfo.setText(R.string.txt_lv2);
        else if (level == BluetoothDevices.LEVEL_3)
            tvInfo.setText(R.string.txt_lv1);
        else if (level == BluetoothDevices.LEVEL_4)
            tvInfo.setText(R.string.txt_lv0);

    }

    /**
     * Re-arms the screen for another device by clearing isFinished so updateUI redraws again, and
     * by re-enabling the found button.
     */
    public void hideView() {
        isFinished = false;
        btFound.setEnabled(true);
        CommonDetailsUtils.loadAnimation(context, view, R.anim.anim_hide_detail);
    }

    public void showView() {
        CommonDetailsUtils.loadAnimation(context, view, R.anim.anim_show_detail);
    }

    private boolean isFinished;

    /**
     * Freezes the readout, then disables the button so the location flow starts only once until
     * hideView re-enables it.
     */
    private void onFound() {
        isFinished = true;
        tvInfo.setText(context.getString(R.string.txt_congratulation));
        btFound.setEnabled(false);
        startLocationUpdates();
    }

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;
    /**
     * Location parameters for the location request.
     */
    private LocationRequest mLocationRequest;
    /**
     * Settings needed for the location request.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    public Location mCurrentLocation;
    private SettingsClient mSettingsClient;

    /**
     * Only builds the clients, callback and request here; no updates arrive until requestLocation
     * runs. Each fix stores the latest location and hands it to updateLocationUI.
     */
    private void initLocation() {
        // initialize the necessary libraries
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // location is received
                mCurrentLocation = locationResult.getLastLocation();

                updateLocationUI();
            }
        };

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }


    /**
     * Checks whether high-accuracy location settings are satisfied. On success, updates are
     * requested; on RESOLUTION_REQUIRED, the system dialog is shown with request code 100; any
     * other failure status leaves updates unstarted.
     */
    private void startLocationUpdates() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        requestLocation();
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Show the dialog by calling startResolutionForResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                try {
                                    rae.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                }
                                break;
                        }
                    }
                });
    }

    @SuppressLint("MissingPermission")
    public void requestLocation() {
        // Callbacks arrive on the calling thread's looper, which here is the main thread running
        // the activity-scoped success listener.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    @SuppressLint("MissingPermission")
    public void updateLocationUI() {
        // Keeps the first fix only. The coordinates are copied onto the device and it is stored in
        // history; then device and location are cleared and updates are removed, so no second
        // record is written.
        if (mCurrentLocation == null || device == null) return;
        device.setLongitude(mCurrentLocation.getLongitude());
        device.setLatitude(mCurrentLocation.getLatitude());
        HistoryDetailsUtils.getInstance(getContext()).saveHistoryDevice(device);
        device = null;
        mCurrentLocation = null;
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Accepts only results whose address matches the tracked device. It swaps in the newer object
     * with its fresh RSSI and sets isFound, so scanDone knows the device was seen this pass.
     */
    public void updateDevice(BluetoothDevices device) {
        if (this.device == null) return;
        if (this.device.getAddress().equals(device.getAddress())) {
            this.device = device;
            isFound = true;
            updateUI(device);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean isFound;

    /**
     * At the end of a pass, a tracked device with no matching result gets rssi 0, which makes
     * getPercent 0 and getLevel LEVEL_0. If it was seen, the flag is reset for the next pass.
     */
    public void scanDone() {
        if (device == null) return;
        if (!isFound) {
            device.setRssi(0);
            updateUI(device);
        } else isFound = false;
    }

    public interface ICallback {
        void onBack();
    }
}
