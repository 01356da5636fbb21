/*
 * Keeps a history of seen Bluetooth devices, identified by address, as one JSON array in private
 * SharedPreferences. Every change reads the whole list through getHistoryList, edits it in memory
 * and writes it all back with Gson through saveHistoryList. The singleton holds the context in a
 * static field that each getInstance call replaces, so getInstance must be called before any other
 * method.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.BluetoothDevices;

public class HistoryDetailsUtils {

    private final static String HISTORY_LIST = "HISTORY_LIST";
    private final static String HISTORY_KEY = "HISTORY_KEY";

    /**
     * Replaced on each getInstance call; the last caller's context is used for every later read
     * and write.
     */
    private static Context context;

    private static HistoryDetailsUtils instance;

    private HistoryDetailsUtils() {
    }

    public static HistoryDetailsUtils getInstance(Context contexts) {
        if (instance == null) {
            instance = new HistoryDetailsUtils();
        }
        context = contexts;
        return instance;
    }

    public void saveHistoryDevice(BluetoothDevices device) {
        try {
            List<BluetoothDevices> listresult = getHistoryList();

            // -1 means no stored device has this address.
            int index = findDevicePosition(device, listresult);

            // A new device gets both timestamps and goes to the front, so the list runs from most
            // recently first-seen to oldest. A known device only has its last time updated in
            // place, and the other fields of the passed object are not stored.
            if (index == -1) {
                device.setFirstTime(System.currentTimeMillis());
                device.setLastTime(System.currentTimeMillis());
                listresult.add(0, device);
            } else
                (listresult.get(index)).setLastTime(System.currentTimeMillis());

            // Any exception here or above is dropped, and the stored list is then left as it was.
            saveHistoryList(listresult);
        } catch (Exception e) {
        }

    }

    private void saveHistoryList(List<BluetoothDevices> list) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(HISTORY_LIST, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(HISTORY_KEY, (new Gson().toJson(list)));

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getHistoryList already sees the change.
        editor.apply();
    }


    private int findDevicePosition(BluetoothDevices device, List<BluetoothDevices> listDevice) {
        for (int count = 0; count < listDevice.size(); count++) {
            if (listDevice.get(count).getAddress().equals(device.getAddress())) return count;
        }
        //return for distinct =-1
        return -1;
    }

    public List<BluetoothDevices> getHistoryList() {

        SharedPreferences sharedPreferences = context.getSharedPreferences(HISTORY_LIST, Context.MODE_PRIVATE);

        String listStr = sharedPreferences.getString(HISTORY_KEY, "");

        Log.e("TAG", "getHistoryList: " + listStr);

        // With nothing saved yet, the result is an empty, modifiable list.
        if (listStr.isEmpty())
            return new ArrayList<>();
        else {
            // Each call builds a fresh list, so changes to it last only once passed back to
            // saveHistoryList.
            return new Gson().fromJson(listStr, new TypeToken<List<BluetoothDevices>>() {
            }.getType());
        }

    }

    public void deleteDevice(BluetoothDevices device) {
        List<BluetoothDevices> list = getHistoryList();

        Iterator<BluetoothDevices> d = list.iterator();
        while (d.hasNext()) {
            BluetoothDevices item = d.next();
            if (device.getAddress().equals(item.getAddress())) {
                // The break right after is needed: removing through the list rather than the
                // iterator would make another next() throw ConcurrentModificationException.
                list.remove(item);
                break;
            }
        }
        // The list is written back even when no address matched.
        saveHistoryList(list);

    }

}
