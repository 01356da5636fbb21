/*
 * Holds one scanned Bluetooth device: its signal strength, online state, sighting times and saved
 * coordinates. It turns the RSSI into an estimated distance in meters, and that distance drives
 * both a 0–100 percent value and a 0–4 proximity level. The device class type picks a drawable
 * icon.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity;

import android.bluetooth.BluetoothClass;

import live.wireless.microphone.mic.bluetooth.R;

public class BluetoothDevices {
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    /**
     * Assumed RSSI at one meter; at rssi -69 the distance formula returns exactly 1.0.
     */
    private static final int MEASURE_POWER = -69;
    /**
     * Cut-off distance in meters: anything farther counts as out of range, giving 0 percent and
     * LEVEL_0.
     */
    private static final double DISTANCE_MAX = 30.0;
    private String address;
    private int rssi;
    private String name;
    private boolean isOnline = true;
    private int image;
    private int type;
    private long timeOff;
    private long firstTime;
    private long lastTime;
    private double longitude;
    private double Latitude;

    public BluetoothDevices(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    /**
     * Unlike the three-argument constructor, this one replaces a null name with "Unknown" and sets
     * the class type that getImage reads; the other constructor leaves type at 0.
     */
    public BluetoothDevices(String name, String address, int rssi, int type) {
        this.name = name;
        if (name == null) this.name = "Unknown";
        this.address = address;
        this.rssi = rssi;
        this.type = type;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setTimeOff(long timeOff) {
        this.timeOff = timeOff;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public long getTimeOff() {
        return timeOff;
    }

    public int getType() {
        return type;
    }


    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Chooses the icon from the class type on every call and stores it in the image field. All
     * computer types share the Bluetooth icon, phone and wearable types each get their own, and
     * any other value falls to the unknown icon.
     */
    public int getImage() {
        switch (getType()) {
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
            case BluetoothClass.Device.COMPUTER_DESKTOP:
            case BluetoothClass.Device.COMPUTER_SERVER:
            case BluetoothClass.Device.COMPUTER_LAPTOP:
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
            case BluetoothClass.Device.COMPUTER_WEARABLE:
                image = R.drawable.ic_bluetooth;
                break;
            case BluetoothClass.Device.PHONE_UNCATEGORIZED://mobile
            case BluetoothClass.Device.PHONE_CELLULAR:
            case BluetoothClass.Device.PHONE_CORDLESS:
            case BluetoothClass.Device.PHONE_SMART:
            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
            case BluetoothClass.Device.PHONE_ISDN:
                image = R.drawable.ic_smartphone_type;
                break;
            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED://wearable
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
            case BluetoothClass.Device.WEARABLE_PAGER:
            case BluetoothClass.Device.WEARABLE_JACKET:
            case BluetoothClass.Device.WEARABLE_HELMET:
            case BluetoothClass.Device.WEARABLE_GLASSES:
                image = R.drawable.ic_watch_type;
                break;

            default:
                image = R.drawable.ic_unknown;
                break;

        }
        return image;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Uses path loss with a factor of 2: distance = 10^((-69 - rssi) / 20). For rssi -89 this is
     * 10^1 = 10 m, and for -99 it is about 31.6 m, already past the cut-off. An rssi of 0 is
     * treated as an error and returns 31, just beyond DISTANCE_MAX.
     */
    public double getDistances() {
        if (rssi == 0)
            return 1 + DISTANCE_MAX; //on error
        double exponent = ((double) (MEASURE_POWER - rssi) / (10 * 2)); //n is factor
        return Math.pow(10, exponent);
    }

    /**
     * Maps distance linearly onto 100..0 over 30 m, truncated toward zero: 10 m gives 100 - 10 /
     * 0.3 = 66.67, returned as 66. Beyond 30 m, including the rssi 0 case, the result is 0.
     */
    public int getPercent() {
        if (getDistances() > DISTANCE_MAX)
            return 0;
        if (getDistances() == 0)
            return 100;
        return (int) (100 - (getDistances() / (DISTANCE_MAX / 100)));
    }

    /**
     * Bands by distance: over 30 m is LEVEL_0, over 15 is LEVEL_1, over 10 is LEVEL_2, over 5 is
     * LEVEL_3, and anything else above zero is LEVEL_4. For example, exactly 10 m is not over 10
     * but is over 5, so it lands in LEVEL_3.
     */
    public int getLevel() {
        if (getDistances() > DISTANCE_MAX)
            return LEVEL_0;
        else if (getDistances() > DISTANCE_MAX / 2)
            return LEVEL_1;
        else if (getDistances() > DISTANCE_MAX / 3)
            return LEVEL_2;
        else if (getDistances() > DISTANCE_MAX / 6)
            return LEVEL_3;
        else if (getDistances() > 0)
            return LEVEL_4;
        return LEVEL_0;
    }

}
