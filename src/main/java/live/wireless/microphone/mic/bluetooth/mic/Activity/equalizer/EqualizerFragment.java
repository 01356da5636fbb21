/*
 * Binds the equalizer panel's controls to the audio effects and settings held in static fields of
 * RealTimeMicActivity. onCreateView only looks up the views; onViewCreated reads the current
 * effect state into them and then installs listeners. Each user change updates the effect, the
 * matching static field and equalizerModel, then saveEqualizer starts a SaveEqualizer task on the
 * thread pool. The on/off switch is passed to the listener, which comes from the constructor or
 * from the host activity in onAttach, and setBlockerVisibility lets that side cover or reveal the
 * controls. RealTimeMicActivity's equalizer must exist before the view is created, since
 * onViewCreated reads it at once.
 */
package live.wireless.microphone.mic.bluetooth.mic.Activity.equalizer;

import android.content.Context;
import android.media.audiofx.PresetReverb;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.viewss.KnobController;
import live.wireless.microphone.mic.bluetooth.mic.Activity.RealTimeMicActivity;

/**
 * Equalizer panel of the live mic: on/off, presets and the five bands of the live track's
 * equalizer, bass strength and reverb preset, all on RealTimeMicActivity's effects. Each change is
 * written to RealTimeMicActivity.equalizerModel and stored by SaveEqualizer.
 */
public class EqualizerFragment extends Fragment {
    /** Knob steps: 0 to 19 for every knob. */
    static final int KNOB_MAX = 19;
    /** Strongest BassBoost strength. */
    static final int BASS_MAX = 1000;
    /** Last PresetReverb preset (PRESET_PLATE). */
    static final int REVERB_MAX = 6;

    SwitchCompat equalizerSwitch;
    Spinner presetSpinner;
    View equalizerBlocker;
    View backBtn;
    KnobController bassController;
    KnobController reverbController;
    /**
     * Five band sliders and labels, filled by index 0 to 4 in onCreateView and driven by the
     * five-band loops in onViewCreated.
     */
    SeekBar[] seekBarFinal = new SeekBar[5];
    TextView[] centerFreq = new TextView[5];
    /**
     * Band level bounds read in onViewCreated; a slider's progress is the level minus the lower
     * bound, so progress 0 is the lowest level.
     */
    short lowerEqualizerBandLevel;
    short upperEqualizerBandLevel;
    /**
     * Set by the constructor, or by onAttach when the host activity implements the interface.
     */
    onCheckChangedListener listener;

    public interface onCheckChangedListener {
        void onCheckChanged(boolean isChecked);
    }

    /** Used by the fragment manager when it restores the panel; the listener is the activity. */
    public EqualizerFragment() {
    }

    /**
     * A fragment recreated by the system comes back through the no-argument constructor, so this
     * listener is not kept; onAttach then takes the host if it implements the interface.
     */
    public EqualizerFragment(onCheckChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener given to the constructor takes precedence over the host activity.
        if (listener == null && context instanceof onCheckChangedListener) {
            listener = (onCheckChangedListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer2, container, false);
        equalizerSwitch = view.findViewById(R.id.equalizer_switch);
        presetSpinner = view.findViewById(R.id.equalizer_preset_spinner);
        equalizerBlocker = view.findViewById(R.id.equalizerBlocker);
        backBtn = view.findViewById(R.id.equalizer_back_btn);
        bassController = view.findViewById(R.id.controllerBass);
        reverbController = view.findViewById(R.id.controller3D);
        seekBarFinal[0] = view.findViewById(R.id.mySeekBar0);
        seekBarFinal[1] = view.findViewById(R.id.mySeekBar1);
        seekBarFinal[2] = view.findViewById(R.id.mySeekBar2);
        seekBarFinal[3] = view.findViewById(R.id.mySeekBar3);
        seekBarFinal[4] = view.findViewById(R.id.mySeekBar4);
        centerFreq[0] = view.findViewById(R.id.centerFreq0);
        centerFreq[1] = view.findViewById(R.id.centerFreq1);
        centerFreq[2] = view.findViewById(R.id.centerFreq2);
        centerFreq[3] = view.findViewById(R.id.centerFreq3);
        centerFreq[4] = view.findViewById(R.id.centerFreq4);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back button behaves like the system back.
                getActivity().onBackPressed();
            }
        });

        // The saved state is applied before the listener is added, so showing it neither calls
        // onCheckChanged nor saves.
        equalizerSwitch.setChecked(RealTimeMicActivity.isEqualizerEnabled);
        setBlockerVisibility(RealTimeMicActivity.isEqualizerEnabled ? View.GONE : View.VISIBLE);
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckChanged(isChecked);
                // The switch only informs the listener here; the blocker changes only through
                // setBlockerVisibility.
                saveEqualizer();
            }
        });

        // The range is in millibels; a range of -1500..1500 gives sliders a max of 3000, and a
        // band at 0 shows progress 1500.
        lowerEqualizerBandLevel = RealTimeMicActivity.mEqualizer.getBandLevelRange()[0];
        upperEqualizerBandLevel = RealTimeMicActivity.mEqualizer.getBandLevelRange()[1];
        for (short i = 0; i < 5; i++) {
            final short band = i;
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hertz: 60000 becomes
            // 60Hz.
            centerFreq[i].setText((RealTimeMicActivity.mEqualizer.getCenterFreq(i) / 1000) + "Hz");
            seekBarFinal[i].setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            // Set before the slider listener exists, so showing the stored level saves nothing.
            seekBarFinal[i].setProgress(RealTimeMicActivity.mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
            seekBarFinal[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Changes from code, such as the preset loop below, stop here so they do not
                    // switch the panel to the custom preset.
                    if (!fromUser) {
                        return;
                    }
                    // A moved band turns the settings into the custom preset (spinner entry 0).
                    short level = (short) (lowerEqualizerBandLevel + progress);
                    // Example: progress 1200 with a lower bound of -1500 gives level -300.
                    RealTimeMicActivity.mEqualizer.setBandLevel(band, level);
                    // seekbarpos holds band levels, not slider progress.
                    RealTimeMicActivity.seekbarpos[band] = level;
                    RealTimeMicActivity.presetPos = 0;
                    presetSpinner.setSelection(0);
                    RealTimeMicActivity.equalizerModel.setSeekbarpos(RealTimeMicActivity.seekbarpos);
                    RealTimeMicActivity.equalizerModel.setPresetPos(0);
                    saveEqualizer();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        // Entry 0 is Custom, so the equalizer's preset i sits at spinner entry i + 1.
        ArrayList<String> presetNames = new ArrayList<>();
        presetNames.add("Custom");
        for (short i = 0; i < RealTimeMicActivity.mEqualizer.getNumberOfPresets(); i++) {
            presetNames.add(RealTimeMicActivity.mEqualizer.getPresetName(i));
        }
        ArrayAdapter<String> presetAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, presetNames);
        presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(presetAdapter);
        // presetPos is a spinner position, with the same offset of one.
        presetSpinner.setSelection(RealTimeMicActivity.presetPos);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entry 0 keeps the custom band levels; entry n is the equalizer's preset n - 1.
                if (position != 0) {
                    RealTimeMicActivity.mEqualizer.usePreset((short) (position - 1));
                    for (short i = 0; i < 5; i++) {
                        // These slider updates are not from the user, so the band listener ignores
                        // them and the chosen preset stays selected.
                        seekBarFinal[i].setProgress(RealTimeMicActivity.mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
                        RealTimeMicActivity.seekbarpos[i] = RealTimeMicActivity.mEqualizer.getBandLevel(i);
                    }
                    RealTimeMicActivity.equalizerModel.setSeekbarpos(RealTimeMicActivity.seekbarpos);
                }
                RealTimeMicActivity.presetPos = position;
                RealTimeMicActivity.equalizerModel.setPresetPos(position);
                saveEqualizer();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Unset (-1) values show what the activity applies for them: strength 52, a large room.
        short strength = RealTimeMicActivity.bassStrength == -1 ? 52 : RealTimeMicActivity.bassStrength;
        // Knob step from strength: 52 * 19 / 1000 = 0.988, rounded to step 1.
        bassController.setProgress(Math.round(strength * KNOB_MAX / (float) BASS_MAX));
        bassController.setOnProgressChangedListener(new KnobController.onProgressChangedListener() {
            public void onProgressChanged(int progress, boolean fromUser) {
                // Integer math back to strength: step 1 gives 1000 / 19 = 52 and step 19 gives
                // 1000, so the default 52 survives a round trip.
                RealTimeMicActivity.bassStrength = (short) (progress * BASS_MAX / KNOB_MAX);
                // Enabled on every change, so turning the knob switches bass boost on even if it
                // was off.
                RealTimeMicActivity.bassBoost.setEnabled(true);
                RealTimeMicActivity.bassBoost.setStrength(RealTimeMicActivity.bassStrength);
                RealTimeMicActivity.equalizerModel.setBassStrength(RealTimeMicActivity.bassStrength);
                saveEqualizer();
            }
        });

        short preset = RealTimeMicActivity.reverbPreset == -1 ? PresetReverb.PRESET_LARGEROOM : RealTimeMicActivity.reverbPreset;
        // PRESET_LARGEROOM is 3, which maps to step round(3 * 19 / 6) = round(9.5) = 10.
        reverbController.setProgress(Math.round(preset * KNOB_MAX / (float) REVERB_MAX));
        reverbController.setOnProgressChangedListener(new KnobController.onProgressChangedListener() {
            public void onProgressChanged(int progress, boolean fromUser) {
                // Integer division back to a preset: step 10 gives 60 / 19 = 3, steps 0 to 3 give
                // 0, and step 19 gives 6.
                RealTimeMicActivity.reverbPreset = (short) (progress * REVERB_MAX / KNOB_MAX);
                RealTimeMicActivity.presetReverb.setEnabled(true);
                RealTimeMicActivity.presetReverb.setPreset(RealTimeMicActivity.reverbPreset);
                RealTimeMicActivity.equalizerModel.setReverbPreset(RealTimeMicActivity.reverbPreset);
                saveEqualizer();
            }
        });
    }

    /** The blocker covers the controls while the equalizer is off. */
    public void setBlockerVisibility(int visibility) {
        // Callers pass View.GONE to expose the controls and View.VISIBLE to cover them.
        equalizerBlocker.setVisibility(visibility);
    }

    private void saveEqualizer() {
        // A new task per change; on THREAD_POOL_EXECUTOR such tasks can run in parallel rather
        // than one after another.
        new RealTimeMicActivity.SaveEqualizer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
