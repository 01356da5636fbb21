/*
 * Screen for creating or editing a named sound profile made of five band sliders plus bass and
 * loudness arcs, each arc driven by a knob. onCreate binds the views, fills the controls with
 * defaults or with the stored profile named by the MODENAME extra, pushes the current values to
 * the shared Utils.handler equalizer, and only then registers the listeners. User changes reach
 * the equalizer live only while music is active; otherwise a snackbar asks the user to play music.
 * Saving validates the name, writes a ModelDBProfile to the database and a ModelDeviceData for the
 * device address to SharedPref, and returns the final name to the caller.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers.EqualizerHandler;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDBProfile;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDeviceData;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.SharedPref;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.viewss.KnobController;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.viewss.SeekArc;

public class CreateCustomEqualizerActivity extends AppCompatActivity {

    SeekArc sb_bass, sb_loudness;
    ImageView iv_bass, iv_loudness;
    TextView tv_name, iv_done;
    KnobController kc_bass, kc_loudness;
    Toolbar toolbar;
    /**
     * Index 0 to 4 maps to freq1 to freq5 in the saved profile and to the order of the array
     * passed to setBandLevel.
     */
    VerticalSeekBar[] vs_audiofaze = new VerticalSeekBar[5];
    /**
     * Holds only the starting slider values for a new profile; nothing reads it back when saving.
     */
    int[] bands = new int[5];
    EditText et_name;
    EqualizerHandler eqHandler;
    String name;
    private FrameLayout adContainerView;

    String TAG = getClass().getSimpleName();
    AudioManager am;
    /**
     * True when opened with a MODENAME extra; name then holds the profile's original name, which
     * is passed as the key when the edited profile is written back.
     */
    boolean edit = false;
    LinearLayout ll;
    /**
     * Non-null while a snackbar is showing, so repeated slider moves without music don't stack
     * messages.
     */
    Snackbar snackbar;
    String deviceAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_custom_equalizer);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Views must be bound before anything below touches them, including the toolbar setup and
        // the controls' starting values.
        inits();

        // A banner failure is swallowed so the editor still opens without an ad.
        try {
            adContainerView = findViewById(R.id.ad_view_container);
            MIt_Ads_Class.loadBanner(this, adContainerView);
        }catch (Exception e)
        {

        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ripple_backbutton);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Key for the per-device settings saved below; getStringExtra gives null if the caller
        // passed no such extra.
        deviceAddress = getIntent().getStringExtra(Utils.INTENTEXTRASTRING);

        sb_bass.setSweepAngle(300);
        sb_loudness.setSweepAngle(300);
        
        // Without MODENAME this is a new profile: each of the five sliders starts at 1500 and both
        // arcs at 0; with it, the stored profile of that name fills every control and edit mode is
        // on.
        if (!getIntent().hasExtra("MODENAME")) {
            for (int i = 0; i < vs_audiofaze.length; i++) {
                bands[i] = 1500;
                vs_audiofaze[i].setProgress(bands[i]);
            }
            sb_bass.setProgress(0);
            sb_loudness.setProgress(0);
            tv_name.setText("Create sound profile");
        }else {
            name = getIntent().getStringExtra("MODENAME");
            // setSeekBarData runs before Listners registers any change listener, so loading these
            // values applies nothing to the equalizer by itself; setupEqualizer does that further
            // down.
            setSeekBarData(Utils.createDBInstance(this).getSingleProfileData(name));
            edit = true;
            tv_name.setText("Edit sound profile");
        }

        // name is only set in edit mode, so the name field is prefilled only when editing.
        if (name != null) {
            et_name.setText(name);
        }

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and the first failing one shows a toast and stops the save:
                // empty name, then the reserved name in exactly the spellings Default or default
                // (DEFAULT passes this check), then a name the database rejects.
                if(et_name.getText().toString().isEmpty())
                {
                    Toast.makeText(CreateCustomEqualizerActivity.this, "Enter Name", Toast.LENGTH_SHORT).show();

                }else if (et_name.getText().toString().equals("Default") || et_name.getText().toString().equals("default")){
                    Toast.makeText(CreateCustomEqualizerActivity.this, "File name is already exist, please try another name" , Toast.LENGTH_SHORT).show();
                }else if (!Utils.createDBInstance(CreateCustomEqualizerActivity.this).isNameValid(et_name.getText().toString()) && !(edit && et_name.getText().toString().equals(name))){
                    Toast.makeText(CreateCustomEqualizerActivity.this, "New name cannot be same as old one!", Toast.LENGTH_SHORT).show();
                }
                else {

                    // Every value is read from the widgets at save time, so what is stored is
                    // exactly what the screen shows.
                    ModelDBProfile profile = new ModelDBProfile();
                    profile.setName(et_name.getText().toString());
                    profile.setFreq1(vs_audiofaze[0].getProgress());
                    profile.setFreq2(vs_audiofaze[1].getProgress());
                    profile.setFreq3(vs_audiofaze[2].getProgress());
                    profile.setFreq4(vs_audiofaze[3].getProgress());
                    profile.setFreq5(vs_audiofaze[4].getProgress());
                    profile.setBass(sb_bass.getProgress());
                    profile.setLoudness(sb_loudness.getProgress());

                    Utils.log(TAG, "deviceaddress:"+deviceAddress);

                    // The same values are also stored per device in SharedPref; this relies on
                    // SharedPref.prefClass already existing, since this screen never calls
                    // createInstance.
                    ModelDeviceData deviceData = new ModelDeviceData();
                    deviceData.setDeviceAddress(deviceAddress);
                    deviceData.setProfileName(et_name.getText().toString());
                    deviceData.setFreq(new int[]{
                            vs_audiofaze[0].getProgress(),
                    vs_audiofaze[1].getProgress(),
                    vs_audiofaze[2].getProgress(),
                    vs_audiofaze[3].getProgress(),
                    vs_audiofaze[4].getProgress()
                    });
                    deviceData.setBass(sb_bass.getProgress());
                    deviceData.setLoudness(sb_loudness.getProgress());

                    SharedPref.prefClass.setDeviceData(deviceData);

                    Utils.log(TAG, "LoadDeviceData:"+SharedPref.prefClass.getDeviceData(deviceAddress).getProfileName());

                    // In edit mode the original name is passed along with the new data, so the
                    // stored entry is located by the name it had when the screen opened, even if
                    // the user typed a new one.
                    if (edit) {
                        Utils.createDBInstance(CreateCustomEqualizerActivity.this).editProfileName(name, profile);
                    } else {
                        Utils.createDBInstance(CreateCustomEqualizerActivity.this).createProfile(profile);
                    }

                    Utils.log(TAG, "createlist size:" + Utils.createDBInstance(CreateCustomEqualizerActivity.this).getProfileList().size());
                    // The caller gets the final name back under MODENAME with RESULT_OK; leaving
                    // by the back arrow sets no result here.
                    Intent intent = new Intent();
                    intent.putExtra("MODENAME", et_name.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();


                }
            }
        });

        // Runs after the controls hold their starting values so the equalizer matches the screen;
        // showSnackbar is false, so opening the screen without music shows no prompt.
        setupEqualizer();
        // Listeners are attached last, so none of the setProgress calls above trigger them.
        Listners();

    }

    private void inits() {
        sb_bass = findViewById(R.id.sb_bass);
        sb_loudness = findViewById(R.id.sb_loudness);
        iv_bass = findViewById(R.id.iv_bass);
        iv_loudness = findViewById(R.id.iv_loudness);
        kc_bass = findViewById(R.id.kc_bass);
        kc_loudness = findViewById(R.id.kc_loudness);
        toolbar = findViewById(R.id.toolbar);
        iv_done = findViewById(R.id.iv_done);
        vs_audiofaze[0] = findViewById(R.id.mySeekBar0);
        vs_audiofaze[1] = findViewById(R.id.mySeekBar1);
        vs_audiofaze[2] = findViewById(R.id.mySeekBar2);
        vs_audiofaze[3] = findViewById(R.id.mySeekBar3);
        vs_audiofaze[4] = findViewById(R.id.mySeekBar4);
        et_name = findViewById(R.id.et_presetname);
        tv_name = findViewById(R.id.tv_name);
        ll = findViewById(R.id.ll);
    }

    private void setupEqualizer() {
        //apply frequency bands to the equalizer
        setUpFrequencyIntoEqualizer(false);
        //apply bass to the equalizer
        setUpBassIntoEqualizer(sb_bass.getProgress(), false);
        //apply loudness to the equalizer
        setUpLoudnessIntoEqualizer(sb_loudness.getProgress(), false);
    }

    /**
     * Copies a stored profile into the widgets; both the arcs and the knobs are set because
     * nothing links them until Listners runs, and the icon rotation is refreshed by hand for the
     * same reason.
     */
    private void setSeekBarData(ModelDBProfile profile) {
        vs_audiofaze[0].setProgress(profile.getFreq1());
        vs_audiofaze[1].setProgress(profile.getFreq2());
        vs_audiofaze[2].setProgress(profile.getFreq3());
        vs_audiofaze[3].setProgress(profile.getFreq4());
        vs_audiofaze[4].setProgress(profile.getFreq5());

        Utils.log(TAG, "prf:bass:" + profile.getBass());
        sb_bass.setProgress(profile.getBass());
        sb_loudness.setProgress(profile.getLoudness());
        kc_bass.setProgress(profile.getBass());
        kc_loudness.setProgress(profile.getLoudness());
        setupImageRotation();
    }

    private void Listners() {

        // Only user drags push the bands, and each push sends all five slider values together, not
        // just the moved one.
        for (int i = 0; i < vs_audiofaze.length; i++) {
            vs_audiofaze[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        setUpFrequencyIntoEqualizer(true);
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

        sb_bass.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                //use the primary colour once progress is at least 1
                if (progress < 1) {
                    sb_bass.setProgressColor(getResources().getColor(R.color.transparent));
                } else {
                    sb_bass.setProgressColor(getResources().getColor(R.color.colorPrimary));
                }

                // fromUser is true for a direct drag and also for a user knob turn forwarded
                // below, so either path applies bass; programmatic loads pass false and apply
                // nothing.
                if (fromUser) {
                    setUpBassIntoEqualizer(progress, true);
                }

                // Rotation follows every change, user or not, so the icon always tracks the arc.
                setupImageRotation();
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }
        });

        //on Loudnness changed listner for loudness
        sb_loudness.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                if (progress < 1) {
                    sb_loudness.setProgressColor(getResources().getColor(R.color.transparent));
                } else {
                    sb_loudness.setProgressColor(getResources().getColor(R.color.colorPrimary));
                }
                if (fromUser) {
                    setUpLoudnessIntoEqualizer(progress, true);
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

        //On knob progress changed listner for bass
        kc_bass.setOnProgressChangedListener(new KnobController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                Utils.log(TAG, "kc bass:" + progress);
                // The knob never touches the equalizer itself; it moves the arc and passes
                // fromUser on, so the arc's listener decides whether to apply the value.
                sb_bass.setProgress(progress, fromUser);
            }
        });

        //On knob progress changed listner for loudness
        kc_loudness.setOnProgressChangedListener(new KnobController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                sb_loudness.setProgress(progress, fromUser);
            }
        });


    }

    /**
     * Icon angles are derived from the arc values through Utils.getRotationAngle, so they must be
     * refreshed whenever an arc changes.
     */
    public void setupImageRotation() {
        iv_bass.setRotation(Utils.getRotationAngle(sb_bass.getProgress()));
        iv_loudness.setRotation(Utils.getRotationAngle(sb_loudness.getProgress()));
    }

    //apply frequency bands to the equalizer
    public void setUpFrequencyIntoEqualizer(boolean showSnackbar) {
        // Nothing is applied while no music is active; the value stays in the widget and is still
        // saved with the profile.
        if (am.isMusicActive()) {
            if (Utils.handler == null) {
                // With no shared handler yet, transient focus is requested and released 100 ms
                // later, and the handler is created only inside that delayed run.
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        am.abandonAudioFocus(null);
                        // The screen's three set-ups each wait here; the first one makes the shared
                        // handler and the others apply their value to it.
                        if (Utils.handler == null) {
                            Utils.handler = new EqualizerHandler();
                            Utils.handler.createInstance();
                        }
                        // The band values are read when the runnable runs, not when it was posted,
                        // so a slider moved within those 100 ms is picked up.
                        Utils.handler.setBandLevel(new int[]{vs_audiofaze[0].getProgress(), vs_audiofaze[1].getProgress(), vs_audiofaze[2].getProgress(), vs_audiofaze[3].getProgress(), vs_audiofaze[4].getProgress()});
                    }
                }, 100);
            } else {
                // Once the handler exists, changes apply at once with no focus request.
                Utils.handler.setBandLevel(new int[]{vs_audiofaze[0].getProgress(), vs_audiofaze[1].getProgress(), vs_audiofaze[2].getProgress(), vs_audiofaze[3].getProgress(), vs_audiofaze[4].getProgress()});
            }
        } else {
            if(showSnackbar)
                showSnackBar();

        }

    }

    //apply bass to the equalizer
    public void setUpBassIntoEqualizer(int value, boolean showSnackbar) {
        if (am.isMusicActive()) {
            if (Utils.handler == null) {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        am.abandonAudioFocus(null);
                        // The screen's three set-ups each wait here; the first one makes the shared
                        // handler and the others apply their value to it.
                        if (Utils.handler == null) {
                            Utils.handler = new EqualizerHandler();
                            Utils.handler.createInstance();
                        }
                        // Unlike the bands, value was captured at call time, so this run applies
                        // the bass as it was when posted; a later change in the delay window
                        // applies or posts its own value.
                        Utils.handler.setBassBoost(value);
                    }
                }, 100);
            } else {
                Utils.handler.setBassBoost(value);
            }
        } else {
            if(showSnackbar)
                showSnackBar();
        }
    }

    //apply loudness to the equalizer
    public void setUpLoudnessIntoEqualizer(int value, boolean showSnackbar) {
        if (am.isMusicActive()) {
            if (Utils.handler == null) {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        am.abandonAudioFocus(null);
                        // The screen's three set-ups each wait here; the first one makes the shared
                        // handler and the others apply their value to it.
                        if (Utils.handler == null) {
                            Utils.handler = new EqualizerHandler();
                            Utils.handler.createInstance();
                        }
                        // Loudness, like bass, uses the value captured when the call was made.
                        Utils.handler.setLodnessEnhace(value);
                    }
                }, 100);
            } else {
                Utils.handler.setLodnessEnhace(value);
            }
        } else {
            if(showSnackbar)
                showSnackBar();
        }
    }

    private void showSnackBar() {
        try {
            // Returns while one is showing; the onDismissed callback below clears the field so the
            // next change without music can show it again.
            if(snackbar!=null) return;
            snackbar = Snackbar.make(ll,
                    "Please play music to see the effects!", Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            view.setBackgroundColor(getResources().getColor(R.color.edittext_background));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Adds a 50 dp top margin, converted to pixels for this screen's density.
            layoutParams.setMargins(0, (int) Utils.convertDpToPixel(50, this), 0, 0);
            view.setLayoutParams(layoutParams);
            snackbar.show();
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    CreateCustomEqualizerActivity.this.snackbar = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
