/*
 * Shows nearby and connected Bluetooth devices ranked by signal strength, giving each a level from
 * 1 (strongest) to 5 by RSSI band. A refresh clears the shared device list and starts classic
 * discovery. It also asks the headset, A2DP and health profiles and the GATT manager for connected
 * devices, and opens a GATT client to each one to read its RSSI. Discovery results come in through
 * a broadcast receiver and GATT readings are posted to the main thread; both add to the same list,
 * skipping any name already present. After the configured number of seconds a countdown timer
 * cancels discovery, sorts the list strongest first and attaches a new adapter.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter.SignalStrengthListAdapter;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.model.DispositivoRecyclerView;
import live.wireless.microphone.mic.bluetooth.CustomToast;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;

public class ActivityBluetoothStrength extends AppCompatActivity implements View.OnClickListener {
    FrameLayout adContainerView;
    SharedPreferences spref;
    /**
     * Default adapter, null on hardware without Bluetooth; encenderBluetooth and onDestroy check
     * for that, while actualizarDispositivos relies on its outer catch.
     */
    public BluetoothAdapter BTAdapter;
    /**
     * Rows shown in the list: filled by the receiver and by GATT callbacks on the main thread,
     * cleared at each refresh, and kept unique by device name, not address.
     */
    public ArrayList<DispositivoRecyclerView> listaDispositivos;
    public RecyclerView recyclerView;
    SignalStrengthListAdapter signalStrengthListAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LottieAnimationView animacionActualizar;
    boolean comproAnuncios = false;

    /**
     * Timer of the running scan, kept so onDestroy can cancel it; each refresh creates a new one.
     */
    CountDownTimer countDownTimer = null;
    private SharedPreferences preferencias;
    public SharedPreferences preferenciasCompartidas;
    /**
     * Devices the system reports as connected over GATT or GATT server, deduplicated before each
     * gets its own GATT client.
     */
    public ArrayList<BluetoothDevice> listaDispositivosConectadosGatt;
    /**
     * Devices in the connected or connecting state on the headset, A2DP or health profiles.
     */
    public ArrayList<BluetoothDevice> listaDispositivosConectadosAudio;
    /**
     * Handles discovery results and bond changes. It is registered in onCreate, unregistered in
     * onDestroy and runs on the main thread, so it writes to listaDispositivos directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These defaults stand if reading the device throws; the row is then named Unknown
            // with RSSI -1000 and level 0.
            short RSSI = -1000;
            int NivelSenal = 0;
            String Nombre = "Unknown", Direccion = "Unknown";

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                try {
                    BluetoothDevice BTDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String nombreDispositivo = BTDevice.getName();

                    Direccion = BTDevice.getAddress();
                    // Short.MIN_VALUE is the fallback when the intent carries no RSSI, and it
                    // lands in level 5.
                    RSSI = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // Bands, strongest first: -71 and above is 1, -72 to -87 is 2, -88 to -97 is
                    // 3, -98 to -111 is 4, below -111 is 5; for example -80 gives level 2 and -100
                    // gives level 4.
                    if (RSSI >= -71) {
                        NivelSenal = 1;
                    } else if (RSSI < -71 && RSSI >= -87) {
                        NivelSenal = 2;
                    } else if (RSSI < -87 && RSSI >= -97) {
                        NivelSenal = 3;
                    } else if (RSSI < -97 && RSSI >= -111) {
                        NivelSenal = 4;
                    } else if (RSSI < -111) {
                        NivelSenal = 5;
                    }
                    // A device with no name gives null here, and such devices are left out below.
                    Nombre = nombreDispositivo;

                } catch (Exception ignored) {
                }
                if (Nombre != null && !Nombre.isEmpty()) {

                    // Only the first device seen with a given name is kept, so a second device
                    // with the same name but a different address is not added.
                    if (!contieneElemento(Nombre, listaDispositivos)) {
                        listaDispositivos.add(new DispositivoRecyclerView
                                (Nombre, Direccion, NivelSenal, RSSI));
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        new CustomToast(getApplicationContext(), "Pairing completed");
                        break;

                    case BluetoothDevice.BOND_NONE:
                        new CustomToast(getApplicationContext(), "Not paired");
                        break;

                }
            }
        }
    };
    /**
     * Search length in seconds, read again from preferences at each refresh.
     */
    private int tiempoBusqueda = 0;
    Activity _context = this;

    ImageView toolbar_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_strength);

        // Banner loading is wrapped so a failure there does not stop the screen from being built.
        try {
            FrameLayout ad_container_view = findViewById(R.id.ad_view_container);
            MIt_Ads_Class.loadBanner(ActivityBluetoothStrength.this, ad_container_view);
        } catch (Exception e) {


        }

        BTAdapter = BluetoothAdapter.getDefaultAdapter();
        adContainerView = findViewById(R.id.ad_view_container);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Obtenemos el estado de la compra de anuncios
        preferenciasCompartidas = PreferenceManager.getDefaultSharedPreferences(this);
        comproAnuncios = preferenciasCompartidas.getBoolean("anuncios", false);

        // The result comes back later through onRequestPermissionsResult, which turns Bluetooth on
        // or closes the screen on denial.
        solicitarPermisos();
        // The lists are built before the receiver is registered and before the first refresh,
        // because both write to them.
        listaDispositivos = new ArrayList<>();
        listaDispositivosConectadosGatt = new ArrayList<>();
        listaDispositivosConectadosAudio = new ArrayList<>();
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.rvDispositivos);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        animacionActualizar = findViewById(R.id.animacionActualizar);
        animacionActualizar.setOnClickListener(this);
        // Pulling to refresh and tapping the animation both start the same scan.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                actualizarDispositivos();
            }
        });

        TooltipCompat.setTooltipText(animacionActualizar, "Press update");


        //Preferencias
        preferencias = PreferenceManager.getDefaultSharedPreferences(this);

        new CustomToast(this.getApplicationContext(), "To start, press update");

        // Registered after the lists exist so that discovery results always have a list to go
        // into.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.registerReceiver(receiver, filter);

        // Starts a first scan right away if Bluetooth is on; otherwise it asks for Bluetooth to be
        // enabled.
        actualizarDispositivos();

    }//Fin onCreate

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.animacionActualizar) {
            actualizarDispositivos();
        }
    }//Fin onClick

    //Obtener otros dispositivos conectados no necesariamente por protocolo GATT
    @SuppressLint("MissingPermission")
    public void obtenerDispositivosConectadosAudio() {

        // Clearing first means each refresh starts from the current state of the profiles.
        listaDispositivosConectadosAudio.clear();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or with Bluetooth off, the enable request replaces the lookup.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            encenderBluetooth();
            return;
        }
        // Devices that are still connecting are included as well as connected ones.
        int[] estadoConexion = new int[]{BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING};

        // getProfileProxy answers asynchronously, once per requested profile, through this
        // listener.
        BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // Each profile adds its devices and then reloads the whole list, so devices added
                // by an earlier profile get another GATT client. Repeated rows are filtered by
                // name when added, and the proxy is closed once read.
                if (profile == BluetoothProfile.HEADSET) {
                    //Obtenermos los dispositivos conectados a travez del Listener al Profile
                    listaDispositivosConectadosAudio.addAll(proxy.getDevicesMatchingConnectionStates(estadoConexion));
                    cargarDispositivosConectadosAudio();
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);

                } else if (profile == BluetoothProfile.A2DP) {
                    listaDispositivosConectadosAudio.addAll(proxy.getDevicesMatchingConnectionStates(estadoConexion));
                    cargarDispositivosConectadosAudio();
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                } else if (profile == BluetoothProfile.HEALTH) {
                    listaDispositivosConectadosAudio.addAll(proxy.getDevicesMatchingConnectionStates(estadoConexion));
                    cargarDispositivosConectadosAudio();
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEALTH, proxy);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        };
        //Llamamos al Listener de cada uno de los Perfiles
        mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.A2DP);
        mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEADSET);
        mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEALTH);
        // recurrir a HashSet para no tener elementos repetidos
        HashSet<BluetoothDevice> hashSetConectados = new HashSet<BluetoothDevice>();
        // BluetoothDevice equality compares addresses, so the set keeps one entry per address and
        // the list is refilled from it.
        hashSetConectados.addAll(listaDispositivosConectadosAudio);
        listaDispositivosConectadosAudio.clear();
        listaDispositivosConectadosAudio.addAll(hashSetConectados);//Agregamos los elementos unicos a la lista
    }//Fin obtenerDispositivosConectadosAudio


    //Énlistar los dispositivos Audio conectados los cuales fueron descubiertos por el protocolo GATT usando el método connectGatt
    @SuppressLint("MissingPermission")
    public void cargarDispositivosConectadosAudio() {

        //Obtenemos el dispositivo conectado
        for (int i = 0; i < listaDispositivosConectadosAudio.size(); i++) {

            try {
                // With autoConnect set to true, the client connects whenever the device becomes
                // reachable; the callbacks below release it after one RSSI read, when a read
                // cannot start, or when a read fails.
                listaDispositivosConectadosAudio.get(i).connectGatt(this, true, new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                        super.onConnectionStateChange(gatt, status, newState);

                        // An RSSI read is requested on every state change, whatever newState is;
                        // one that cannot start, as after the link drops, releases the client.
                        if (!gatt.readRemoteRssi()) gatt.close();//Leer potencia de señal remota
                    }

                    @Override
                    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                        super.onReadRemoteRssi(gatt, rssi, status);
                        // Only a successful read produces a row.
                        if (status == BluetoothGatt.GATT_SUCCESS) {

                            String Nombre = "", Direccion = "";
                            int NivelSenal = 0;

                            // Name and address come from the callback's own device; if the list
                            // has been emptied meanwhile, the empty name keeps the row out.
                            if (listaDispositivosConectadosAudio.size() > 0) {
                                Nombre = gatt.getDevice().getName();
                                Direccion = gatt.getDevice().getAddress();
                            }

                            //Ajuste fijo de 62 a la potencia de señal (RSSI) de los dispositivos de audio
                            rssi -= 62;

                            // Worked example: a raw reading of -30 becomes -92 after the offset
                            // and falls in level 3.
                            if (rssi >= -71) {
                                NivelSenal = 1;
                            } else if (rssi < -71 && rssi >= -87) {
                                NivelSenal = 2;
                            } else if (rssi < -87 && rssi >= -97) {
                                NivelSenal = 3;
                            } else if (rssi < -97 && rssi >= -111) {
                                NivelSenal = 4;
                            } else if (rssi < -111) {
                                NivelSenal = 5;
                            }

                            if (Nombre != null && !Nombre.isEmpty()) {

                                // Posted to the main thread, where the name check and the insert
                                // take place.
                                agregarDispositivoGatt(new DispositivoRecyclerView
                                        (Nombre, Direccion, NivelSenal, rssi));
                            }
                            if (gatt != null) {
                                try {
                                    gatt.close();
                                    gatt.disconnect();

                                } catch (Exception ignored) {
                                }
                            }

                        } else {
                            // A failed read releases the client, which autoConnect would keep
                            // reconnecting.
                            gatt.close();
                        }
                    }
                });


            } catch (NullPointerException ignored) {

            }
        }
    }//Fin cargarDispositivosConectadosAudio

    //Énlistar los dispositivos conectados los cuales fueron descubiertos por el protocolo GATT usando el método connectGatt
    @SuppressLint("MissingPermission")
    public void cargarDispositivosConectadosGatt() {

        // Rebuilt on every refresh from what the system reports as connected at that moment.
        listaDispositivosConectadosGatt.clear();
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        //Obtenemos los dispositivos conectados por GATT para ser mostrarlos también a los BluetoothClass.Service.AUDIO que mostramos
        listaDispositivosConectadosGatt.addAll(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
        // GATT_SERVER can report devices that are already in the GATT list; the set below merges
        // them.
        listaDispositivosConectadosGatt.addAll(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));
        // recurrir a HashSet para no tener elementos repetidos
        HashSet<BluetoothDevice> hashSetConectadosGatt = new HashSet<BluetoothDevice>();
        // Address equality of BluetoothDevice collapses repeats to one entry per device.
        hashSetConectadosGatt.addAll(listaDispositivosConectadosGatt);
        listaDispositivosConectadosGatt.clear();
        listaDispositivosConectadosGatt.addAll(hashSetConectadosGatt);//Agregamos los elementos unicos a la lista

        //Obtenemos los dispositivos conectado
        for (int i = 0; i < listaDispositivosConectadosGatt.size(); i++) {


            try {
                // Each device gets its own autoConnect client, used for a single RSSI read.
                listaDispositivosConectadosGatt.get(i).connectGatt(this, true, new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                        super.onConnectionStateChange(gatt, status, newState);

                        // Unlike the audio path, the read is requested only once the device is
                        // connected, and a disconnect releases the client.
                        if (BluetoothProfile.STATE_CONNECTED == newState)
                            gatt.readRemoteRssi();

                        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            // Si el estado es desconectado:
                            if (gatt != null) {
                                try {
                                    gatt.close();
                                    gatt.disconnect();

                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                        super.onReadRemoteRssi(gatt, rssi, status);
                        if (status == BluetoothGatt.GATT_SUCCESS) {

                            String Nombre = "", Direccion = "";
                            int NivelSenal = 0;

                            // An emptied list leaves the name blank, which keeps the row out.
                            if (listaDispositivosConectadosGatt.size() > 0) {
                                Nombre = gatt.getDevice().getName();
                                Direccion = gatt.getDevice().getAddress();
                            }

                            //Si es un perfil de audio restamos 62 a la potencia de señal (RSSI)
                            if (esPerfilAudio(gatt.getDevice().getBluetoothClass().getDeviceClass()))
                                rssi -= 62;

                            // Example: a headphone-class device reading -40 becomes -102 and falls
                            // in level 4, while a non-audio device reading -40 stays at -40 and
                            // gets level 1.
                            if (rssi >= -71) {
                                NivelSenal = 1;
                            } else if (rssi < -71 && rssi >= -87) {
                                NivelSenal = 2;
                            } else if (rssi < -87 && rssi >= -97) {
                                NivelSenal = 3;
                            } else if (rssi < -97 && rssi >= -111) {
                                NivelSenal = 4;
                            } else if (rssi < -111) {
                                NivelSenal = 5;
                            }

                            if (Nombre != null && !Nombre.isEmpty()) {

                                agregarDispositivoGatt(new DispositivoRecyclerView
                                        (Nombre, Direccion, NivelSenal, rssi));
                            }
                            if (gatt != null) {
                                try {
                                    gatt.close();
                                    gatt.disconnect();

                                } catch (Exception ignored) {
                                }
                            }

                        } else {
                            // A failed read releases the client, which autoConnect would keep
                            // reconnecting.
                            gatt.close();
                        }
                    }
                });


            } catch (NullPointerException ignored) {

            }
        }
    }


    // GATT callbacks run on a binder thread, so their rows are added on the main thread, where the
    // list is sorted and shown.
    private void agregarDispositivoGatt(final DispositivoRecyclerView dispositivo) {
        // The name check also runs on the main thread, so it cannot interleave with the inserts
        // made by the receiver.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!contieneElemento(dispositivo.getNombreDispositivo(), listaDispositivos)) {
                    listaDispositivos.add(dispositivo);
                }
            }
        });
    }

    //Método para detectar si el perfil es de audio
    public boolean esPerfilAudio(int deviceClass) {

        // True only for an exact match with one of these audio/video device classes; this decides
        // whether the GATT path subtracts 62 from the RSSI.
        return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VCR ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET;
    }


    //Establecer el adaptador de la lista de dispositivos encontrados
    public void iniciarAdaptador() {
        try {

            // Strongest first: a higher RSSI sorts earlier, so -50 comes before -90. Equal values
            // keep their relative order because Collections.sort is stable.
            Collections.sort(listaDispositivos, new Comparator<DispositivoRecyclerView>() {
                @Override
                public int compare(DispositivoRecyclerView v1, DispositivoRecyclerView v2) {

                    if (v1.getRssi() < v2.getRssi()) {
                        return 1;
                    } else if (v1.getRssi() > v2.getRssi()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (NullPointerException ignored) {
        }
        // A fresh adapter over the same list replaces the old one, which also picks up rows added
        // while the list was hidden.
        signalStrengthListAdapter = new SignalStrengthListAdapter(listaDispositivos, this);
        recyclerView.setAdapter(signalStrengthListAdapter);
    }//Fin iniciarAdaptador

    //Método para no repetir elementos de la lista, comprobando el nombre el dispositivo
    public boolean contieneElemento(String nombre, ArrayList<DispositivoRecyclerView> listaDispositivos) {
        // Linear scan by name. A null nombre throws on every element, and the catch turns that
        // into a result of false.
        for (DispositivoRecyclerView b : listaDispositivos) {
            try {
                if (nombre.equals(b.getNombreDispositivo())) {
                    return true;
                }
            } catch (NullPointerException ignored) {
            }
        }
        return false;
    }//Fin del método contieneElemento


    //Solicitar permisos de localizacion
    private void solicitarPermisos() {
        // Request code 1 is the code that onRequestPermissionsResult matches.
        final int RequestPermissionCode = 1;
        ActivityCompat.requestPermissions(ActivityBluetoothStrength.this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION}, RequestPermissionCode);
    }//Fin de permisos de localizacion

    //Encender bluetooth
    public void encenderBluetooth() {
        //Encender el bluetooth
        if (BTAdapter == null) {
            new CustomToast(this.getApplicationContext(), "Bluetooth not supported");
        } else {
            // Request code 0 pairs this with onActivityResult; nothing happens if Bluetooth is
            // already on.
            if (!BTAdapter.isEnabled()) {
                Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(turnOn, 0);
            }
        }
    }//Fin del Bluetooth


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only reports the user's choice; the scan is not restarted here, so the user refreshes
        // once Bluetooth is on.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {

                    new CustomToast(this.getApplicationContext(), "Activating bluetooth, please wait...");

                } else {

                    new CustomToast(this.getApplicationContext(), "You must activate the bluetooth");
                }
                break;
        }

    }//Fin de onActivityResult

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:

                // An empty result array, as when the request is interrupted, counts as a denial
                // and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    encenderBluetooth();
                } else {

                    new CustomToast(this.getApplicationContext(), "Approximate location permission is necessary to be able to access the scan results of bluetooth devices");
                    finish();
                }
                break;

            default:
                break;
        }
    }//Fin de onRequestPermissionsResult


    //Actualizar los dispositivos
    public void actualizarDispositivos() {
        try {
            // The outer catch swallows any failure, including a null adapter or an unparsable
            // search time; in either case discovery is not started.
            if (BTAdapter.isEnabled()) {
                // Clearing and re-binding empties the visible list before new results arrive.
                listaDispositivos.clear();
                iniciarAdaptador();
                animacionActualizar.cancelAnimation();
                animacionActualizar.setProgress(0f);
                animacionActualizar.setAnimation("find_bluetooth_device.json");
                animacionActualizar.setVisibility(View.VISIBLE);
                animacionActualizar.playAnimation();
                animacionActualizar.setRepeatCount(ValueAnimator.INFINITE);


                new CustomToast(this.getApplicationContext(), "Searching...");
                // Stored as a string preference; the default "10" gives a 10-second scan, which is
                // 10000 ms for the timer below.
                tiempoBusqueda = Integer.parseInt(preferencias.getString("opcionTiempoBusqueda", "10"));
                BTAdapter.startDiscovery();
                animacionActualizar.setEnabled(false);
                // The list and swipe gesture stay hidden and disabled, and the animation
                // unclickable, until the timer ends, so a second scan cannot start on top of this
                // one.
                recyclerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                // Connected devices are queried while discovery runs; their rows land in the same
                // list through agregarDispositivoGatt.
                obtenerDispositivosConectadosAudio();
                cargarDispositivosConectadosGatt();

                // Ticks are ignored; all the work happens in onFinish, after tiempoBusqueda
                // seconds.
                countDownTimer = new CountDownTimer(tiempoBusqueda * 1000, 333) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        animacionActualizar.setVisibility(View.GONE);
                        animacionActualizar.cancelAnimation();
                        animacionActualizar.setProgress(0f);
                        // Discovery is stopped here instead of being left to run its own course.
                        BTAdapter.cancelDiscovery();
                        animacionActualizar.setEnabled(true);
                        recyclerView.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setEnabled(true);
                        // When nothing is found, the animation switches to a tap prompt that
                        // invites another refresh.
                        if (listaDispositivos.size() == 0) {

                            animacionActualizar.setAnimation("tap.json");
                            animacionActualizar.setVisibility(View.VISIBLE);
                            animacionActualizar.playAnimation();
                            animacionActualizar.setRepeatCount(ValueAnimator.INFINITE);

                            new CustomToast(getApplicationContext(), "No devices found.");

                        } else {

                            animacionActualizar.setVisibility(View.GONE);
                        }
                        // Sorts and binds everything gathered during the scan. GATT rows posted
                        // after this point are added to the list but not sorted until the next
                        // refresh.
                        iniciarAdaptador();
                    }
                }.start();
            } else {
                encenderBluetooth();
            }
        } catch (Exception ignored) {
        }
    }//Fin de actualizarDispositivos

    @Override
    public void onDestroy() {
        // A running scan ends with the screen, so onFinish never runs on a destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();
        // Discovery is system-wide, so it is cancelled here so that it does not outlive the
        // screen.
        if (BTAdapter != null) BTAdapter.cancelDiscovery();
        // Wrapped because unregisterReceiver throws if the receiver is not registered.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen.
        finish();
    }

}
