/*
 * Shows discovered Bluetooth devices as coloured tiles on a frame, placing each in a vertical band
 * chosen by its distance. scanDone merges the manager's device list into the static detectorList
 * by address, then updateUI starts a 100 ms handler tick that draws one detector per tick through
 * drawView. drawView inflates a tile once per detector, refreshes its name and distance, picks a
 * random target and calls move. A touch released within a tile reports that tile's device through
 * callback. onStop takes the tiles off the frame and cancels the tick, and onStart redraws every
 * detector from the first.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter.DevicesListAdapter;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.BluetoothDevices;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.Detector;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.manager.BluetoothDeviceManager;
import live.wireless.microphone.mic.bluetooth.R;

public class FragmentScanDeviceDetector extends Fragment {
    /**
     * Static, so every instance shares one list, and each use of the manager constructor replaces
     * it with an empty list.
     */
    public static List<Detector> detectorList;
    /**
     * drawView picks one of these at random for each newly inflated tile, so a tile's colour
     * changes each time it is recreated.
     */
    private static final int[] ARR_COLOR = {
            Color.parseColor("#6F5BAC"),
            Color.parseColor("#F6227C"),
            Color.parseColor("#CACC7B"),
            Color.parseColor("#601687"),
            Color.parseColor("#967740"),
            Color.parseColor("#920944"),
            Color.parseColor("#1A75E9"),
            Color.parseColor("#2C599C"),
            Color.parseColor("#6A8638"),
            Color.parseColor("#BB85B6"),
            Color.parseColor("#72E6AD"),
            Color.parseColor("#471519")};
    /**
     * Tile side in pixels. It is also the tolerance for hit tests, and it is taken off the screen
     * size so that random targets stop at least this far short of the right and bottom edges.
     */
    private static final int ITEM_SIZE = 150;
    /**
     * Position in detectorList of the next detector the draw tick will draw.
     */
    public int index;
    public int dY;
    public int dX;
    public DevicesListAdapter.ICallback callback;
    public Handler handler;
    private View view;
    FrameLayout frContent;
    private BluetoothDeviceManager manager;
    private int widthScreen;
    private int heightScreen;

    /**
     * Leaves manager, handler and detectorList unset, while initView and updateUI use all three,
     * so only the manager constructor prepares a working fragment.
     */
    public FragmentScanDeviceDetector() {

    }

    public FragmentScanDeviceDetector(BluetoothDeviceManager manager) {
        this.manager = manager;
        detectorList = new ArrayList<>();
        handler = new Handler();
    }

    /**
     * Must be set before a tap lands on a tile, because onTouch calls it without a null check.
     */
    public void setCallback(DevicesListAdapter.ICallback callbacks) {
        this.callback = callbacks;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detector, container, false);
        initView();
        return view;
    }

    private void initView() {
        frContent = view.findViewById(R.id.fr_content);
        // For example, a display 1080 px wide gives targets from 0 to 929, and one 1920 px high
        // gives a heightScreen of 1770.
        widthScreen = getResources().getDisplayMetrics().widthPixels - ITEM_SIZE;
        heightScreen = getResources().getDisplayMetrics().heightPixels - ITEM_SIZE;
        loadDetector();
        frContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Only a release is handled, and false is returned in every case.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                dY = (int) event.getRawY();
                dX = (int) event.getRawX();

                // Raw screen coordinates are compared with the tiles' targets, and the first tile
                // in list order that is within range wins.
                Detector device = findDeviceAtPosition(dX, dY);
                if (device == null) return false;
                callback.onClickItem(device.getDevice());

                return false;
            }
        });

    }

    /**
     * Uses a square tolerance of ITEM_SIZE on each axis. For example, target (300, 500) and tap
     * (420, 380) differ by 120 on each axis, which is within 150, so that tile matches. Returns
     * null when no tile is close enough.
     */
    public Detector findDeviceAtPosition(float x, float y) {
        for (Detector device : detectorList) {
            if (Math.abs(x - device.getToX()) <= ITEM_SIZE && Math.abs(y - device.getToY()) <= ITEM_SIZE) {
                return device;
            }
        }
        return null;
    }

    public void loadDetector() {
        scanDone();
    }

    /**
     * A known address gets its new BluetoothDevices object, keeping its tile and list position,
     * while a new address is appended. Because the list is read on each pass, devices the manager
     * adds during the loop are picked up too.
     */
    public void scanDone() {
        for (int i = 0; i < manager.getBluetoothDevices().size(); i++) {
            BluetoothDevices device = manager.getBluetoothDevices().get(i);
            int index = findDevice(device);
            if (index != -1) {
                detectorList.get(index).setDevice(device);
            } else {
                detectorList.add(new Detector(device));
            }
        }
        updateUI();

    }

    /**
     * Schedules only the first tick, and rnLoadDetector keeps rescheduling itself from there.
     */
    public void updateUI() {
        handler.postDelayed(rnLoadDetector, 100);
    }

    // Draws one detector per tick; running past the end of the list resets the index and stops.
    private Runnable rnLoadDetector = new Runnable() {
        @Override
        public void run() {
            // For example, with three detectors, ticks 100 ms apart draw entries 0, 1 and 2, and
            // the fourth get throws. Any exception from drawView also ends the chain with index
            // back at 0.
            try {
                drawView(detectorList.get(index));
                index++;
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                index = 0;
            }
        }
    };

    /**
     * The tile is inflated and added to frContent only while the detector holds no view, so later
     * draws reuse it until onStop clears it.
     */
    public void drawView(Detector device) {
        if (device.getView() == null) {
            View viewItem = View.inflate(getContext(), R.layout.item_detector, null);
            int rdColorIndex = new Random().nextInt(ARR_COLOR.length);
            viewItem.setBackgroundTintList(ColorStateList.valueOf(ARR_COLOR[rdColorIndex]));
            viewItem.setLayoutParams(new FrameLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE));
            device.setView(viewItem);
            frContent.addView(device.getView());
        }
        ((TextView) device.getView().findViewById(R.id.tv_device)).setText(device.getDevice().getName());
        ((TextView) device.getView().findViewById(R.id.tv_distance)).setText(String.format("%.1f m",device.getDevice().getDistances()));
        // Each draw picks a new random target, so a tile gets a new position every time it is
        // redrawn.
        setNewPosition(device);
        device.move();
    }

    /**
     * Distances under 10 use the bottom third, 10 up to 20 the middle third, and 20 or more the
     * top third. With heightScreen 1770, these give y values of 1180–1769, 590–1179 and 0–589.
     * Random.nextInt needs a positive bound, so widthScreen must be above 0 and heightScreen at
     * least 3.
     */
    private void setNewPosition(Detector device) {
        if (device.getDevice().getDistances() < 10) {
            //Xuất hiện ở bên dưới
            device.setToX(new Random().nextInt(widthScreen));
            device.setToY(heightScreen * 2 / 3 + new Random().nextInt(heightScreen / 3));
        } else if (device.getDevice().getDistances() < 20) {
            //Xuất hiện ở chính giữa
            device.setToX(new Random().nextInt(widthScreen));
            device.setToY((heightScreen / 3) + new Random().nextInt((heightScreen / 3)));
        } else {
            //Xuất hiện ở trên cùng
            device.setToX(new Random().nextInt(widthScreen));
            device.setToY(new Random().nextInt(heightScreen / 3));
        }
    }

    private boolean isSamePosition(Detector device) {
        for (Detector detector : detectorList) {
            if (Math.abs(detector.getToX() - device.getToX()) <= ITEM_SIZE && Math.abs(detector.getToY() - device.getToY()) <= ITEM_SIZE) {
                return true;
            }
        }
        return false;

    }

    /**
     * Matches by address and returns the first index, or -1 when the address is not yet listed.
     */
    private int findDevice(BluetoothDevices device) {
        for (int i = 0; i < detectorList.size(); i++) {
            if (device.getAddress().equals(detectorList.get(i).getDevice().getAddress())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Takes the device views off the frame and drops their references, so they are recreated on
     * return, and stops the pending draw tick.
     */
    @Override
    public void onStop() {
        super.onStop();
        frContent.removeAllViews();
        for (Detector device : detectorList) {
            device.setView(null);
        }

        handler.removeCallbacks(rnLoadDetector);
    }

    /**
     * Draws the devices again from the first one, after onStop took their views away.
     */
    @Override
    public void onStart() {
        super.onStart();
        index = 0;
        // Removing a pending tick first keeps a tick left over from before the stop from running a
        // second chain alongside the new one.
        handler.removeCallbacks(rnLoadDetector);
        updateUI();
    }
}
