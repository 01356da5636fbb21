/*
 * Wraps three Android audio effects on one shared audio session: an Equalizer, a BassBoost and a
 * LoudnessEnhancer. The static audioSessionId must be set before createInstance, which builds and
 * enables all three. The set methods then convert plain integers into each effect's units, and
 * removeAll releases the effects. Effect objects can also be injected through the setters instead
 * of being built by createInstance. Most operations catch exceptions and report failure by
 * returning false.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;

import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;

public class EqualizerHandler {
    String TAG = getClass().getSimpleName();
    /**
     * Static, so every handler instance attaches its effects to the same session.
     */
    public static int audioSessionId;
    Equalizer audioEqualizer;
    BassBoost bassBoost;
    LoudnessEnhancer loudnessEnhancer;


    public boolean createInstance() {
        boolean isCreated = true;
        try {
            // Integer.MAX_VALUE is the effect priority, the highest possible, so this handler is
            // favoured when other users of the session compete for the effect.
            audioEqualizer = new Equalizer(Integer.MAX_VALUE, audioSessionId);
            Utils.log(TAG, "equalizer done:");
            try {

                loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                Utils.log(TAG, "loudness done:");
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here leaves the already-built equalizer in its field, where removeAll
                // can still release it.
                return false;

            }

            try {
                bassBoost = new BassBoost(Integer.MAX_VALUE, audioSessionId);
                Utils.log(TAG, "bassbooster done:");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Errors while enabling are swallowed, so createInstance can return true with some
            // effects left disabled. The starting bass strength is 500 on BassBoost's 0–1000
            // scale.
            try {
                bassBoost.setEnabled(true);
                if (bassBoost == null){
                    Utils.log(TAG,"init:bassboost null");
                }else {
                    Utils.log(TAG,"init:bassboost not null");
                }
                bassBoost.setStrength((short) 500);
                audioEqualizer.setEnabled(true);
                loudnessEnhancer.setEnabled(true);
                Utils.log(TAG, "enable done:");
            } catch (Exception e) {
            }

        } catch (Exception e) {
            e.printStackTrace();
            isCreated = false;
        }

        return isCreated;

    }

    public void setAudioequalizer(Equalizer audioEqualizer) {
        this.audioEqualizer = audioEqualizer;


    }

    public void setBassboost(BassBoost bassBoost) {
        this.bassBoost = bassBoost;
    }

    public void setEnhancer(LoudnessEnhancer enhancer) {
        this.loudnessEnhancer = enhancer;
        Utils.log(TAG, "val:loudness at create:" + loudnessEnhancer.getTargetGain());
    }


    /**
     * Band i gets freqs[i] minus 1500 millibels: 1500 is flat, 0 gives -1500 mB and 3000 gives
     * +1500 mB. If freqs has more entries than the equalizer has bands, the earlier bands stay set
     * and the call returns false.
     */
    public boolean setBandLevel(int[] freqs) {
        boolean isSett = true;
        try {
            for (int i = 0; i < freqs.length; i++) {
                audioEqualizer.setBandLevel((short) i, (short) (freqs[i] - 1500));
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSett = false;
        }
        return isSett;
    }


    public boolean setBassBoost(int val) {
        boolean isSett = true;
        try {
            // The compound assignment multiplies in float and truncates back to int, so 10 becomes
            // 526 (from 526.3158). Only inputs from 0 up to about 19 land inside BassBoost's
            // 0–1000 strength range.
            val *= 52.63158F;
            bassBoost.setStrength((short) val);
        } catch (Exception e) {
            e.printStackTrace();
            isSett = false;
        }
        return isSett;
    }

    public boolean setLodnessEnhace(int val) {
        boolean isSett = true;
        try {
            // Scales the value to a target gain in millibels; for example, 4 becomes 1000 mB,
            // which is 10 dB.
            val *= 250;
            loudnessEnhancer.setTargetGain(val);
        } catch (Exception e) {
            e.printStackTrace();
            isSett = false;
        }
        return isSett;
    }


    /**
     * Each release has its own try, so a failure or a null field in one effect does not stop the
     * others from being released. A field is set to null only after its release succeeds.
     */
    public void removeAll() {
        try {
            audioEqualizer.release();
            audioEqualizer = null;
        } catch (Exception e) {

        }
        try {
            bassBoost.release();
            bassBoost = null;
        } catch (Exception e) {

        }
        try {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        } catch (Exception e) {

        }
    }

    /**
     * Logs bands 0 to 4 only, and needs all three effects to be non-null.
     */
    public void printValues() {
        Utils.log(TAG, "val:eq 1:" + audioEqualizer.getBandLevel((short) 0));
        Utils.log(TAG, "val:eq 2:" + audioEqualizer.getBandLevel((short) 1));
        Utils.log(TAG, "val:eq 3:" + audioEqualizer.getBandLevel((short) 2));
        Utils.log(TAG, "val:eq 4:" + audioEqualizer.getBandLevel((short) 3));
        Utils.log(TAG, "val:eq 5:" + audioEqualizer.getBandLevel((short) 4));

        Utils.log(TAG, "val:bass:" + bassBoost.getRoundedStrength());

        Utils.log(TAG, "val:loudness:" + loudnessEnhancer.getTargetGain());
    }
}
