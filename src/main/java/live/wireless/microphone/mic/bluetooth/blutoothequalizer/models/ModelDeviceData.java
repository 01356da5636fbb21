/*
 * Holds one device's address, profile name, band array, bass value and loudness value through
 * plain getters and setters with no validation.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.models;

public class ModelDeviceData {
    String TAG = getClass().getSimpleName();
    private String deviceAddress;
    private String profileName;
    private int[] freq;
    private int bass;
    private int loudness;

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public int[] getFreq() {
        return freq;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array show
     * through getFreq.
     */
    public void setFreq(int[] freq) {
        this.freq = freq;
    }

    public int getBass() {
        return bass;
    }

    public void setBass(int bass) {
        this.bass = bass;
    }

    public int getLoudness() {
        return loudness;
    }

    public void setLoudness(int loudness) {
        this.loudness = loudness;
    }
}
