package live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity;

import android.view.View;

/**
 * One device on the detector screen: its view and the position the view is moved to.
 */
public class Detector {
    /**
     * In milliseconds, as ViewPropertyAnimator takes it.
     */
    private static final long MOVE_DURATION = 500;
    private BluetoothDevices device;
    private View view;
    private int toX;
    private int toY;

    /**
     * The view is null and the target is 0,0 until they are set.
     */
    public Detector(BluetoothDevices device) {
        this.device = device;
    }

    public BluetoothDevices getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevices device) {
        this.device = device;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getToX() {
        return toX;
    }

    public void setToX(int toX) {
        this.toX = toX;
    }

    public int getToY() {
        return toY;
    }

    public void setToY(int toY) {
        this.toY = toY;
    }

    /**
     * Slides the view from where it is to the target position.
     */
    public void move() {
        // Nothing moves until a view is set. toX and toY are absolute x and y positions, not
        // offsets.
        if (view == null) return;
        view.animate().x(toX).y(toY).setDuration(MOVE_DURATION).start();
    }
}
