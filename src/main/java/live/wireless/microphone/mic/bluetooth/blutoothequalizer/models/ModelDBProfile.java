/*
 * Holds one profile row as DatabaseHelper reads and writes it: a name, five band values, a bass
 * value and a loudness value. The getters and setters do no checking, and a fresh instance has a
 * null name and all values at zero.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.models;

public class ModelDBProfile {
    String TAG = getClass().getSimpleName();
    private String name;
    /**
     * DatabaseHelper maps these to the FREQ1 through FREQ5 columns in the same order.
     */
    private int freq1;
    private int freq2;
    private int freq3;
    private int freq4;
    private int freq5;
    private int bass;
    private int loudness;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFreq1() {
        return freq1;
    }

    public void setFreq1(int freq1) {
        this.freq1 = freq1;
    }

    public int getFreq2() {
        return freq2;
    }

    public void setFreq2(int freq2) {
        this.freq2 = freq2;
    }

    public int getFreq3() {
        return freq3;
    }

    public void setFreq3(int freq3) {
        this.freq3 = freq3;
    }

    public int getFreq4() {
        return freq4;
    }

    public void setFreq4(int freq4) {
        this.freq4 = freq4;
    }

    public int getFreq5() {
        return freq5;
    }

    public void setFreq5(int freq5) {
        this.freq5 = freq5;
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
