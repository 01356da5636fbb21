/*
 * Stores equalizer profiles in the PROFILE table of a database that SQLiteAssetHelper opens from
 * the app's assets. Each method first fetches the writable database, then inserts, looks up,
 * lists, updates or deletes rows matched on the PROFILENAME column. It maps the name, five band
 * values, bass and loudness to and from ModelDBProfile. Name matching is exact and uses bound
 * arguments. Names are not kept unique by the insert or update methods, so isNameValid is the
 * check that tells whether a name is already taken.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDBProfile;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;

public class DatabaseHelper extends SQLiteAssetHelper {
    String TAG;
    public static final String DATABASENAME = "DBSTSPEAKER.db";
    public static final int DATABASEVERSION = 1;

    /**
     * Reassigned at the start of every method, so it holds whatever getWritableDatabase() last
     * returned.
     */
    private SQLiteDatabase db;

    /**
     * Table and column names that every query builds its selection from; they must match the
     * schema of the database shipped in assets.
     */
    private String TB_PROFILE = "PROFILE";
    private String CM_ID = "ID";
    private String CM_PROFILENAME = "PROFILENAME";
    private String CM_FREQ1 = "FREQ1";
    private String CM_FREQ2 = "FREQ2";
    private String CM_FREQ3 = "FREQ3";
    private String CM_FREQ4 = "FREQ4";
    private String CM_FREQ5 = "FREQ5";
    private String CM_BASS = "BASS";
    private String CM_LOUDNESS = "LOUDNESS";


    public DatabaseHelper(Context context) {
        super(context, DATABASENAME, null, DATABASEVERSION);
        // Opens the database once at construction, so the asset copy and any open errors happen
        // here rather than at the first query.
        getWritableDatabase();
    }


    /**
     * Left empty, so raising DATABASEVERSION runs no migration here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void createProfile(ModelDBProfile profile) {

        db = getWritableDatabase();
        ContentValues profileValues = new ContentValues();
        profileValues.put(CM_PROFILENAME, profile.getName());
        profileValues.put(CM_FREQ1, profile.getFreq1());
        profileValues.put(CM_FREQ2, profile.getFreq2());
        profileValues.put(CM_FREQ3, profile.getFreq3());
        profileValues.put(CM_FREQ4, profile.getFreq4());
        profileValues.put(CM_FREQ5, profile.getFreq5());
        profileValues.put(CM_BASS, profile.getBass());
        profileValues.put(CM_LOUDNESS, profile.getLoudness());

        // ID is not put, so its value comes from the table. insert returns the new row id, or -1
        // on failure, and that value is only logged.
        long ret = db.insert(TB_PROFILE, null, profileValues);
        Utils.log(TAG, "ret id:" + ret);
    }


    /**
     * Returns true when no row has exactly this name and false when one or more do. A null cursor
     * also counts as valid.
     */
    public boolean isNameValid(String name) {
        boolean isValid = false;
        db = getWritableDatabase();
        String selectCondition = CM_PROFILENAME + "=?";
        String[] selectionArgs = {name};
        Cursor data = db.query(TB_PROFILE, null, selectCondition, selectionArgs, null, null, null);
        if (data != null) {
            if (data.getCount() >= 1) {
                isValid = false;
            } else {
                isValid = true;
            }
            data.close();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Reads every row, in whatever order the query yields since no ORDER BY is given, into a new
     * list. An empty table gives an empty list, never null. ID is not copied into the model.
     */
    public ArrayList<ModelDBProfile> getProfileList() {
        db = getWritableDatabase();
        ArrayList<ModelDBProfile> list = new ArrayList<>();
        Cursor data = db.query(TB_PROFILE, null, null, null, null, null, null);
        // getCount() > 0 guards the do-while, whose body would otherwise read from an empty cursor
        // before moveToNext is ever checked.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            do {
                ModelDBProfile profile = new ModelDBProfile();
                profile.setName(data.getString(data.getColumnIndex(CM_PROFILENAME)));
                profile.setFreq1(data.getInt(data.getColumnIndex(CM_FREQ1)));
                profile.setFreq2(data.getInt(data.getColumnIndex(CM_FREQ2)));
                profile.setFreq3(data.getInt(data.getColumnIndex(CM_FREQ3)));
                profile.setFreq4(data.getInt(data.getColumnIndex(CM_FREQ4)));
                profile.setFreq5(data.getInt(data.getColumnIndex(CM_FREQ5)));
                profile.setBass(data.getInt(data.getColumnIndex(CM_BASS)));
                profile.setLoudness(data.getInt(data.getColumnIndex(CM_LOUDNESS)));

                list.add(profile);
            } while (data.moveToNext());
        }
        if (data != null) data.close();
        return list;
    }

    /**
     * Returns null when no row matches. With duplicate names, moveToLast picks the last matching
     * row in cursor order.
     */
    public ModelDBProfile getSingleProfileData(String name) {
        db = getWritableDatabase();

        String selectCondition = CM_PROFILENAME + "=?";
        String[] selectionArgs = {name};
        Cursor data = db.query(TB_PROFILE, null, selectCondition, selectionArgs, null, null, null);
        if (data != null && data.moveToLast()) {
            ModelDBProfile profile = new ModelDBProfile();

            profile.setName(data.getString(data.getColumnIndex(CM_PROFILENAME)));
            profile.setFreq1(data.getInt(data.getColumnIndex(CM_FREQ1)));
            profile.setFreq2(data.getInt(data.getColumnIndex(CM_FREQ2)));
            profile.setFreq3(data.getInt(data.getColumnIndex(CM_FREQ3)));
            profile.setFreq4(data.getInt(data.getColumnIndex(CM_FREQ4)));
            profile.setFreq5(data.getInt(data.getColumnIndex(CM_FREQ5)));
            profile.setBass(data.getInt(data.getColumnIndex(CM_BASS)));
            profile.setLoudness(data.getInt(data.getColumnIndex(CM_LOUDNESS)));
            data.close();
            return profile;
        }

        if (data != null) data.close();
        return null;
    }

    /**
     * Overwrites every column except ID, including the name itself, in every row whose name equals
     * oldName. This renames and updates the values in one call; with no match, nothing changes.
     */
    public void editProfileName(String oldName, ModelDBProfile profile) {
        db = getWritableDatabase();

        ContentValues profileValues = new ContentValues();
        profileValues.put(CM_PROFILENAME, profile.getName());
        profileValues.put(CM_FREQ1, profile.getFreq1());
        profileValues.put(CM_FREQ2, profile.getFreq2());
        profileValues.put(CM_FREQ3, profile.getFreq3());
        profileValues.put(CM_FREQ4, profile.getFreq4());
        profileValues.put(CM_FREQ5, profile.getFreq5());
        profileValues.put(CM_BASS, profile.getBass());
        profileValues.put(CM_LOUDNESS, profile.getLoudness());
        String selectCondition = CM_PROFILENAME + "=?";
        String[] selectionArgs = {oldName};
        db.update(TB_PROFILE, profileValues, selectCondition, selectionArgs);
    }

    /**
     * Deletes every row with this exact name; finding no matching row is not an error.
     */
    public void removeProfile(String name) {
        db = getWritableDatabase();
        String selectCondition = CM_PROFILENAME + "=?";
        String[] selectionArgs = {name};
        db.delete(TB_PROFILE, selectCondition, selectionArgs);
    }
}
