package live.wireless.microphone.mic.bluetooth.blutoothequalizer.models;

/**
 * A connected Bluetooth device as the device chooser lists it: its name, and the address its
 * settings are stored under.
 */
public class ModelConnectedBtDevice {
    String TAG = getClass().getSimpleName();
    /**
     * When the device reports no name, its address is stored here instead.
     */
    private String devName;
    /**
     * Address of the device the equalizer settings are kept under.
     */
    private String devAddress;

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevAddress() {
        return devAddress;
    }

    public void setDevAddress(String devAddress) {
        this.devAddress = devAddress;
    }
}
