package live.wireless.microphone.mic.bluetooth.mic.Activity.equalizer;

/**
 * Settings of the mic equalizer panel, stored as JSON by RealTimeMicActivity.SaveEqualizer.
 * A bass strength or reverb preset of -1 means unset: the activity then applies its defaults.
 */
public class EqualizerModel {
    /**
     * Public as well as read through the getter; it defaults to true.
     */
    public boolean isEqualizerEnabled;
    private int[] seekbarpos = new int[5];
    /**
     * 0 is the custom entry of the preset spinner; n is equalizer preset n - 1.
     */
    private int presetPos;
    private short reverbPreset;
    private short bassStrength;

    public EqualizerModel() {
        isEqualizerEnabled = true;
        reverbPreset = -1;
        bassStrength = -1;
    }

    public boolean isEqualizerEnabled() {
        return isEqualizerEnabled;
    }

    public int[] getSeekbarpos() {
        return seekbarpos;
    }

    public void setSeekbarpos(int[] seekbarpos) {
        // Keeps the given array itself, not a copy, and the getter hands back that same array.
        this.seekbarpos = seekbarpos;
    }

    public int getPresetPos() {
        return presetPos;
    }

    public void setPresetPos(int presetPos) {
        this.presetPos = presetPos;
    }

    public short getReverbPreset() {
        return reverbPreset;
    }

    public void setReverbPreset(short reverbPreset) {
        this.reverbPreset = reverbPreset;
    }

    public short getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }
}
