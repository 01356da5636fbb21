/*
 * Shows and edits the stored audio-effect settings for one device: bass, loudness, five frequency
 * bands and a selected named profile. On view creation and on every resume, the fragment loads the
 * device data and profile list, pushes the values to the shared Utils.handler effect chain, fills
 * the controls, and then attaches listeners. Moving a control writes the new value to storage and
 * to Utils.handler. It then saves the controls as an unnamed custom set and moves the spinner to
 * its first entry. Picking a spinner entry copies that profile into the device data, the effects
 * and the controls. The isUser flag is cleared while listeners are attached and raised 200 ms
 * later, so spinner events fired during setup are not applied as user choices.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.util.ArrayList;

import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.adapters.ModeListAdapter;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers.DatabaseHelper;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers.EqualizerHandler;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDBProfile;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDeviceData;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity.CreateCustomEqualizerActivity;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity.EqualizerMainActivity;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.SharedPref;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.viewss.KnobController;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.viewss.SeekArc;

public class FragmentEqualizer extends Fragment {
    SeekArc sb_bass, sb_loudness;
    ImageView iv_bass, iv_loudness;
    KnobController kc_bass, kc_loudness;
    /**
     * One vertical bar per band; index i of this array matches index i of the freq arrays in the
     * device data and band i of the Equalizer.
     */
    VerticalSeekBar[] sb_freq = new VerticalSeekBar[5];
    Spinner sp_profile;
    ImageView bt_addprofile;
    /**
     * Entry 0 is always the built-in none profile, and the database profiles follow it, so the
     * spinner position indexes this list directly.
     */
    ArrayList<ModelDBProfile> arl_dbProfile;
    DatabaseHelper helper;
    /**
     * deviceData is the stored record for deviceAddress. deviceData_custom holds the last
     * hand-tuned values, so choosing spinner entry 0 can restore them.
     */
    ModelDeviceData deviceData, deviceData_custom;
    String deviceAddress;
    /**
     * Gates both the spinner selection handler and the knob-to-arc forwarding; while it is false,
     * those events are ignored.
     */
    boolean isUser = true;
    AudioManager am;
    LinearLayout ll_equalizer;
    TextView tv_selectedprofile;
    String TAG = getClass().getSimpleName();
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * device address comes from the arguments instead.
     */
    public FragmentEqualizer() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onViewCreated, so on first display the load and
        // listener setup happen twice. On later resumes it picks up profiles added or edited in
        // CreateCustomEqualizerActivity.
        RefetchAndFetchData();

    }

    /**
     * Listeners are removed first, so the progress and selection calls made in setUpUi cannot
     * reach the old handlers and write stored data. Listners is called last for the same reason.
     */
    public void RefetchAndFetchData() {
        removeListners();
        LoadDeviceData();
        setUpEqualizer();
        setUpUi();
        Listners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        inits(view);
        return view;
    }

    private void inits(View view) {
        sb_bass = view.findViewById(R.id.sb_bass);
        sb_loudness = view.findViewById(R.id.sb_loudness);
        iv_bass = view.findViewById(R.id.iv_bass);
        iv_loudness = view.findViewById(R.id.iv_loudness);
        kc_bass = view.findViewById(R.id.kc_bass);
        kc_loudness = view.findViewById(R.id.kc_loudness);
        sb_freq[0] = view.findViewById(R.id.sb_fre0);
        sb_freq[1] = view.findViewById(R.id.sb_fre1);
        sb_freq[2] = view.findViewById(R.id.sb_fre2);
        sb_freq[3] = view.findViewById(R.id.sb_fre3);
        sb_freq[4] = view.findViewById(R.id.sb_fre4);
        sp_profile = view.findViewById(R.id.sp_profile);
        bt_addprofile = view.findViewById(R.id.bt_createprofile);
        ll_equalizer = view.findViewById(R.id.ll_equalizer);
        tv_selectedprofile = view.findViewById(R.id.tv_selectedprofile);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The device address read from the arguments is the key used by LoadDeviceData to fetch
        // stored settings.
        deviceAddress = getArguments().getString(Utils.INTENTEXTRASTRING);
        sb_bass.setSweepAngle(300);
        sb_loudness.setSweepAngle(300);
        // The preference instance must exist before LoadDeviceData reads SharedPref.prefClass.
        SharedPref.createInstance();
        SharedPref.prefClass.createSharedPref(getActivity());

        // Same sequence as RefetchAndFetchData, without removeListners, since nothing is attached
        // yet on first creation.
        LoadDeviceData();
        setUpEqualizer();
        setUpUi();
        Listners();

    }


    /**
     * Reloads deviceData from preferences and rebuilds the profile list. When the stored profile
     * is none, the current values are the custom set and are copied into deviceData_custom.
     * Otherwise any existing custom copy is kept, or a flat one is made the first time.
     */
    private void LoadDeviceData() {
        deviceData = SharedPref.prefClass.getDeviceData(deviceAddress);
        helper = Utils.createDBInstance(getActivity());
        arl_dbProfile = new ArrayList<>();
        if (deviceData.getProfileName().equals(Utils.PROFILENONE)) {
            deviceData_custom = new ModelDeviceData();
            deviceData_custom.setDeviceAddress(deviceData.getDeviceAddress());
            deviceData_custom.setFreq(deviceData.getFreq());
            deviceData_custom.setLoudness(deviceData.getLoudness());
            deviceData_custom.setBass(deviceData.getBass());
            deviceData_custom.setProfileName(deviceData.getProfileName());
        } else {
            // Keeping the object across reloads means hand-tuned values survive while a named
            // profile is applied.
            if (deviceData_custom == null) {
                deviceData_custom = new ModelDeviceData();
                deviceData_custom.setProfileName(Utils.PROFILENONE);
                // 1500 is the flat band level: band i gets freq[i] - 1500, so 1500 gives 0 and
                // 2000 would give 500.
                deviceData_custom.setFreq(new int[]{1500, 1500, 1500, 1500, 1500});
                deviceData_custom.setLoudness(0);
                deviceData_custom.setBass(0);
            }

        }


        // The values on this entry are placeholders. Selecting position 0 builds its profile from
        // deviceData_custom, not from this object.
        ModelDBProfile dbProfile = new ModelDBProfile();
        dbProfile.setName(Utils.PROFILENONE);
        dbProfile.setFreq1(1500);
        dbProfile.setFreq2(1500);
        dbProfile.setFreq3(1500);
        dbProfile.setFreq4(1500);
        dbProfile.setFreq5(1500);
        dbProfile.setLoudness(0);
        dbProfile.setBass(0);

        arl_dbProfile.add(dbProfile);
        // A profile at index k of the database list ends up at spinner position k + 1.
        arl_dbProfile.addAll(helper.getProfileList());
    }

    /**
     * Does nothing unless music is currently playing. If Utils.handler is null, the three effects
     * are built on Utils.audioSessionId in a delayed task. Otherwise the stored values are pushed
     * to the existing handler.
     */
    private void setUpEqualizer() {
        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (am.isMusicActive()) {

            if (Utils.handler == null) {

                // Focus is requested with no listener and given back in the task posted 100 ms
                // later, just before the effects are built.
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        am.abandonAudioFocus(null);
                        Equalizer equalizer = null;
                        BassBoost boost = null;
                        LoudnessEnhancer enhancer = null;
                        try {
                            // Integer.MAX_VALUE is the priority argument for the Equalizer and
                            // BassBoost constructors. Creation can throw a RuntimeException, for
                            // example if the session is not available; it is caught below, which
                            // releases the effects already made and leaves Utils.handler null.
                            equalizer = new Equalizer(Integer.MAX_VALUE, Utils.audioSessionId);
                            boost = new BassBoost(Integer.MAX_VALUE, Utils.audioSessionId);
                            enhancer = new LoudnessEnhancer(Utils.audioSessionId);
                            equalizer.setEnabled(true);
                            boost.setEnabled(true);
                            enhancer.setEnabled(true);
                            // Bass progress is scaled into BassBoost strength units, for example
                            // 10 * 52.63158 = 526.3 and truncated to 526.
                            boost.setStrength((short) (deviceData.getBass() * 52.63158F));
                            // Loudness progress times 250 is the target gain in millibels, so a
                            // progress of 4 gives 1000 mB.
                            enhancer.setTargetGain(deviceData.getLoudness() * 250);
                            // Band i gets freq[i] - 1500, as in EqualizerHandler.setBandLevel. The
                            // number of values sent comes from the stored array, not from the
                            // device's band count.
                            for (int i = 0; i < deviceData.getFreq().length; i++) {
                                equalizer.setBandLevel((short) i, (short) (deviceData.getFreq()[i] - 1500));
                            }
                            // The handler is assigned only after all three effects are set up, so
                            // a failure leaves Utils.handler null and a later load tries again.
                            Utils.handler = new EqualizerHandler();
                            Utils.handler.setAudioequalizer(equalizer);
                            Utils.handler.setBassboost(boost);
                            Utils.handler.setEnhancer(enhancer);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.handler.printValues();

                                }
                            }, 100);


                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            if (equalizer != null) equalizer.release();
                            if (boost != null) boost.release();
                            if (enhancer != null) enhancer.release();
                        }

                    }
                }, 100);
            } else {

                // An existing handler is reused, and the stored values are pushed to it again on
                // every load.
                Utils.handler.setBassBoost(deviceData.getBass());
                Utils.handler.setLodnessEnhace(deviceData.getLoudness());
                Utils.handler.setBandLevel(deviceData.getFreq());


            }

        }

    }

    private void setUpUi() {

        setupSeekBarUi();
        // The adapter also receives the spinner and reports edit and delete taps through the
        // listener set below.
        ModeListAdapter adapter = new ModeListAdapter(getActivity(), arl_dbProfile, sp_profile);
        adapter.onEditClickListner(new ModeListAdapter.onEditClicklistner() {
            @Override
            public void onEdit(String modeName) {
                Intent intent = new Intent(getActivity(), CreateCustomEqualizerActivity.class);
                intent.putExtra("MODENAME", modeName);
                intent.putExtra(Utils.INTENTEXTRASTRING, deviceAddress);
                // Editing and creating both use request code 2525. No result is read here; the
                // list is rebuilt by onResume when the fragment comes back.
                startActivityForResult(intent, 2525);

            }

            @Override
            public void onDelete(final String modeName) {
                Utils.log(TAG, "dev profile:name" + deviceData.getProfileName());
                Utils.log(TAG, "dev profile:selcted name:" + modeName);
                // Matches by name: the profile currently applied to this device cannot be removed,
                // because deviceData would still name it.
                if (deviceData.getProfileName().equals(modeName)) {
                    Toast.makeText(getActivity(), "Can not delete currently applied sound profile!", Toast.LENGTH_SHORT).show();
                } else {

                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                            setMessage("Are you sure to delete?").
                            setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Utils.createDBInstance(getActivity()).removeProfile(modeName);
                                    // Rebuilds the list and the adapter so the removed entry
                                    // leaves the spinner.
                                    RefetchAndFetchData();
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();

                    // Window and view styling is done after show(), when the dialog's window and
                    // its message and button views exist.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                    // The dialog is sized to 90% of the screen width, for example 972 px on a 1080
                    // px wide display.
                    alertDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    TextView tv_message = alertDialog.findViewById(android.R.id.message);
                    TextView tv_Yes = alertDialog.findViewById(android.R.id.button1);
                    TextView tv_No = alertDialog.findViewById(android.R.id.button2);
                    tv_message.setTextColor(getResources().getColor(R.color.white));
                    tv_No.setTextColor(getResources().getColor(R.color.white));
                    tv_Yes.setTextColor(getResources().getColor(R.color.white));
                }


            }
        });
        sp_profile.setAdapter(adapter);

        // Falls back to position 0 (none) when no name matches; if names repeat, the last match
        // wins.
        int selection = 0;
        for (int j = 0; j < arl_dbProfile.size(); j++) {
            if (arl_dbProfile.get(j).getName().equals(deviceData.getProfileName())) {
                selection = j;
            }

        }
        // This selection change reaches onItemSelected later, which is why the handler checks
        // isUser.
        sp_profile.setSelection(selection);
    }



    /**
     * Copies deviceData into every control. The arcs are set with fromUser false, so their
     * listeners only recolour and rotate. The freq array must have at least five entries.
     */
    public void setupSeekBarUi() {
        tv_selectedprofile.setText(deviceData.getProfileName());
        sb_bass.setProgress(deviceData.getBass(), false);
        sb_loudness.setProgress(deviceData.getLoudness(), false);
        kc_bass.setProgress(deviceData.getBass());
        kc_loudness.setProgress(deviceData.getLoudness());
        for (int i = 0; i < sb_freq.length; i++) {
            sb_freq[i].setProgress(deviceData.getFreq()[i]);
        }
        setupImageRotation();
    }

    public void setupImageRotation() {
        // Rotation is derived from each arc's progress, so this must run after the progress values
        // are set.
        iv_bass.setRotation(Utils.getRotationAngle(sb_bass.getProgress()));
        iv_loudness.setRotation(Utils.getRotationAngle(sb_loudness.getProgress()));
    }

    /**
     * isUser is cleared before the listeners go on and raised later, so the first selection event
     * after setup is ignored.
     */
    private void Listners() {
        isUser = false;
        setUpSeekBarListners();
        sp_profile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isUser == true) {
                    try {
                        ModelDBProfile profile;
                        // Position 0 restores the hand-tuned values from deviceData_custom, not
                        // the placeholder entry stored in the list.
                        if (position == 0) {
                            profile = new ModelDBProfile();
                            deviceData_custom.setProfileName(Utils.PROFILENONE);
                            profile.setName(deviceData_custom.getProfileName());
                            profile.setBass(deviceData_custom.getBass());
                            profile.setLoudness(deviceData_custom.getLoudness());
                            profile.setFreq1(deviceData_custom.getFreq()[0]);
                            profile.setFreq2(deviceData_custom.getFreq()[1]);
                            profile.setFreq3(deviceData_custom.getFreq()[2]);
                            profile.setFreq4(deviceData_custom.getFreq()[3]);
                            profile.setFreq5(deviceData_custom.getFreq()[4]);

                        } else {
                            profile = (ModelDBProfile) parent.getItemAtPosition(position);
                        }


                        // The chosen profile replaces the device data, and a fresh five-value
                        // array is built from its fields.
                        deviceData.setProfileName(profile.getName());
                        deviceData.setFreq(new int[]{profile.getFreq1(), profile.getFreq2(),
                                profile.getFreq3(), profile.getFreq4(), profile.getFreq5()});
                        deviceData.setBass(profile.getBass());
                        deviceData.setLoudness(profile.getLoudness());
                        // Utils.handler stays null until the effects have been created, so these
                        // calls can throw. The catch lets the controls and stored data update
                        // anyway.
                        try {
                            Utils.handler.setBassBoost(deviceData.getBass());
                            Utils.handler.setLodnessEnhace(deviceData.getLoudness());
                            Utils.handler.setBandLevel(deviceData.getFreq());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setupSeekBarUi();
                        // Saved last, after the controls show the new values.
                        SharedPref.prefClass.setDeviceData(deviceData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bt_addprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateCustomEqualizerActivity.class);
                intent.putExtra(Utils.INTENTEXTRASTRING, deviceAddress);
                startActivityForResult(intent, 2525);


            }
        });

        ll_equalizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the equalizer row opens the profile dropdown.
                sp_profile.performClick();
            }
        });


        // Ignore the spinner selection events fired while the UI is being set up
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 200 ms delay is meant to let the selection event posted by setUpUi arrive
                // while the flag is still false.
                isUser = true;
            }
        }, 200);

    }

    /**
     * Arc and band listeners act only on fromUser events. Each one saves the value, pushes it to
     * Utils.handler, and then calls setupCustomObjectData, which switches the spinner to the
     * custom entry.
     */
    private void setUpSeekBarListners() {
        sb_bass.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // At zero, the progress colour is made transparent so an empty arc shows no track.
                if (progress < 1) {
                    sb_bass.setProgressColor(getResources().getColor(R.color.transparent));
                } else {
                    sb_bass.setProgressColor(getResources().getColor(R.color.colorPrimary));
                }
                if (fromUser) {
                    showSankBar(true);
                    if (progress < 1) {
                        sb_bass.setProgressColor(getResources().getColor(R.color.transparent));
                    } else {
                        sb_bass.setProgressColor(getResources().getColor(R.color.colorPrimary));
                    }
                    // The record is written twice: first deviceData with the new bass, then, in
                    // setupCustomObjectData, deviceData_custom named none. The second write is the
                    // one left in preferences.
                    deviceData.setBass(progress);
                    SharedPref.prefClass.setDeviceData(deviceData);
                    try {
                        Utils.handler.setBassBoost(progress);
                    } catch (Exception e) {

                    }


                    if (fromUser) {
                        setupCustomObjectData();
                    }
                }
                // Runs for programmatic changes too, so the knob images follow setupSeekBarUi.
                setupImageRotation();
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {


            }
        });
        sb_loudness.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                if (progress < 1) {
                    sb_loudness.setProgressColor(getResources().getColor(R.color.transparent));
                } else {
                    sb_loudness.setProgressColor(getResources().getColor(R.color.colorPrimary));
                }
                if (fromUser) {
                    showSankBar(true);
                    // Same sequence as the bass arc: save, push to the loudness enhancer, then
                    // switch to the custom entry.
                    deviceData.setLoudness(progress);
                    SharedPref.prefClass.setDeviceData(deviceData);
                    try {
                        Utils.handler.setLodnessEnhace(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (fromUser) {
                        setupCustomObjectData();
                    }
                }
                setupImageRotation();
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {


            }
        });
        // Every band bar shares one listener body that rebuilds the whole five-value array from
        // all the bars, not only the one that moved.
        for (int i = 0; i < sb_freq.length; i++) {
            sb_freq[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        showSankBar(true);
                        int[] iFreq = new int[sb_freq.length];
                        for (int i = 0; i < sb_freq.length; i++) {
                            iFreq[i] = sb_freq[i].getProgress();
                        }
                        deviceData.setFreq(iFreq);
                        SharedPref.prefClass.setDeviceData(deviceData);
                        try {
                            // The full array is pushed, so all bands are set again on each move.
                            Utils.handler.setBandLevel(iFreq);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }




                        setupCustomObjectData();

                    }


                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        // The knobs forward changes to the arcs only after setup is done. Their own fromUser
        // argument is passed through as the arc's fromUser flag.
        kc_bass.setOnProgressChangedListener(new KnobController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // While setup runs, isUser is false, so knob positions set by setupSeekBarUi are
                // not forwarded to the arcs.
                if (FragmentEqualizer.this.isUser == true) {
                    sb_bass.setProgress(progress, fromUser);
                }
            }
        });
        kc_loudness.setOnProgressChangedListener(new KnobController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                if (FragmentEqualizer.this.isUser == true) {
                    sb_loudness.setProgress(progress, fromUser);
                }
            }
        });
    }
    /**
     * Only when the flag is true and no music is playing, asks the host activity to show its bar.
     * The cast fails, and is caught, if the host is another activity.
     */
    public void showSankBar(boolean isSelectedCustom) {
        if (isSelectedCustom) {
            // am may still be null if setUpEqualizer has not run yet, so it is fetched here.
            if (am == null) {
                am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            }
            if (am.isMusicActive()) {
            } else {
                try {
                    ((EqualizerMainActivity) getActivity()).showSnakBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Snapshots the current control positions as the custom set under the name none and saves it.
     * For example, moving bass to 5 saves deviceData with bass 5, then saves this copy, then
     * selects position 0.
     */
    public void setupCustomObjectData() {
        deviceData_custom.setDeviceAddress(deviceData.getDeviceAddress());
        deviceData_custom.setProfileName(Utils.PROFILENONE);
        deviceData_custom.setBass(sb_bass.getProgress());
        deviceData_custom.setLoudness(sb_loudness.getProgress());
        deviceData_custom.setFreq(new int[]{sb_freq[0].getProgress(),
                sb_freq[1].getProgress(), sb_freq[2].getProgress(), sb_freq[3].getProgress(), sb_freq[4].getProgress()});
        SharedPref.prefClass.setDeviceData(deviceData_custom);
        // When the spinner was not already at 0, and isUser is true, this selection runs
        // onItemSelected for position 0. That copies the custom set back into deviceData and saves
        // it again.
        sp_profile.setSelection(0);

    }


    /**
     * Detaches everything Listners and setUpSeekBarListners attached, except the click listeners,
     * which are simply replaced on the next Listners call.
     */
    private void removeListners() {
        removeSeekbarListners();
        sp_profile.setOnItemSelectedListener(null);

    }

    private void removeSeekbarListners() {
        sb_bass.setOnSeekArcChangeListener(null);
        sb_loudness.setOnSeekArcChangeListener(null);
        // The knobs are cleared as well, so setting their progress during a reload cannot push
        // values into the arcs.
        kc_bass.setOnProgressChangedListener(null);
        kc_loudness.setOnProgressChangedListener(null);

        for (int i = 0; i < sb_freq.length; i++) {
            sb_freq[i].setOnSeekBarChangeListener(null);
        }

    }
}
