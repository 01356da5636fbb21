/*
 * Wraps one private SharedPreferences file that holds per-device equalizer records and three
 * boolean flags, reached through the static prefClass singleton. createInstance and then
 * createSharedPref must be called before any other method, since each one reads preferances. A
 * device record is stored under its address as one string: the profile name, five band levels,
 * bass and loudness, joined by "!!!". setDeviceData writes this form, and getDeviceData splits it
 * back.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDeviceData;

public class SharedPref {

    public SharedPreferences preferances;
	String TAG = getClass().getSimpleName();
	public String PREFNAME = "BTSPEAKERPREF";
	/**
	 * Default record for an address with no entry: Utils.PROFILENONE, five bands at 1500 (0 mB
	 * once the service subtracts 1500), and zero bass and loudness.
	 */
	public String SAMPLEDATA = Utils.PROFILENONE + "!!!1500!!!1500!!!1500!!!1500!!!1500!!!0!!!0";

    private String PREF_AUTOSTART = "AUTOSTART";
    private String PREF_TURNOFFBT = "TURNOFFBT";
    private String PREF_MUSICHINT = "MUSICHINT";

    public static SharedPref prefClass;

    public static void createInstance() {
        prefClass = new SharedPref();
    }
	
	public void createSharedPref(Context context){
		preferances = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
	}
	
	public Boolean hasDevice(String deviceAddress){
		return preferances.contains(deviceAddress);
	}
	
	public ModelDeviceData getDeviceData(String deviceAddress){
		// The split must yield eight fields, and fields 1 to 7 must parse as integers; otherwise
		// an exception leaves this method.
		String data[] = preferances.getString(deviceAddress, SAMPLEDATA).split("!!!");
		Utils.log(TAG, "sharedpred data:address"+deviceAddress);
		Utils.log(TAG, "sharedpred data:data:"+preferances.getString(deviceAddress, SAMPLEDATA));
		ModelDeviceData deviceData = new ModelDeviceData();
		deviceData.setDeviceAddress(deviceAddress);
		deviceData.setProfileName(data[0]);
		deviceData.setFreq(new int[] {Integer.parseInt(data[1]),Integer.parseInt(data[2]),Integer.parseInt(data[3]),Integer.parseInt(data[4]),Integer.parseInt(data[5])});
		deviceData.setBass(Integer.parseInt(data[6]));
		deviceData.setLoudness(Integer.parseInt(data[7]));
		return deviceData;
	}
	
	public void setDeviceData(ModelDeviceData deviceData){
		// Writes the same eight-field layout that getDeviceData reads back; commit writes
		// synchronously before returning.
		preferances.edit().putString(deviceData.getDeviceAddress(),deviceData.getProfileName()+"!!!"+deviceData.getFreq()[0]+"!!!"+deviceData.getFreq()[1]+"!!!"+deviceData.getFreq()[2]+"!!!"+deviceData.getFreq()[3]+"!!!"+deviceData.getFreq()[4]+"!!!"+deviceData.getBass()+"!!!"+deviceData.getLoudness()).commit();
	
	}

    public boolean getAutoStart() {
        // A missing flag is written as false, so after the first call the key exists and only
        // setAutostart changes it.
        if (preferances.contains(PREF_AUTOSTART)) {
            return preferances.getBoolean(PREF_AUTOSTART, false);
        } else {
            preferances.edit().putBoolean(PREF_AUTOSTART, false).commit();
            return false;
        }
    }

    public boolean getTurnOffBt() {
        if (preferances.contains(PREF_TURNOFFBT)) {
            return preferances.getBoolean(PREF_TURNOFFBT, false);
        } else {
            preferances.edit().putBoolean(PREF_TURNOFFBT, false).commit();
            return false;
        }
    }

    public void setAutostart(boolean autoStart) {
        preferances.edit().putBoolean(PREF_AUTOSTART, autoStart).commit();
    }

    public void setTurnOffbt(boolean turnOffBt) {
        preferances.edit().putBoolean(PREF_TURNOFFBT, turnOffBt).commit();
    }

    /**
     * Only the key's presence is tested; createMusicHint stores true, and this class never removes
     * the key.
     */
    public boolean hasMusicPlayerDetails() {

        return preferances.contains(PREF_MUSICHINT);
    }

    public void createMusicHint() {
        preferances.edit().putBoolean(PREF_MUSICHINT, true).commit();
    }
}
