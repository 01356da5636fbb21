package live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.moos.library.CircleProgressView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.model.DispositivoRecyclerView;
import live.wireless.microphone.mic.bluetooth.CustomToast;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;

/**
 * Detail screen for one scanned device: shows the name, MAC, RSSI and signal text passed in the
 * launch extras, and animates a ring to a 0–100 level derived from that RSSI.
 */
public class ActivityBluetoothStrengthDetail extends AppCompatActivity{
    /**
     * RSSI window used by calculateSignalLevel: -111 dBm or weaker maps to level 0, -71 dBm or
     * stronger maps to the top level. The same two bounds are the outer thresholds in the
     * receiver's nivel buckets.
     */
    private static final int MIN_RSSI = -111;
    private static final int MAX_RSSI = -71;

    String dispositivo;
    public String mac;
    private String rssi;
    public String signal;
    private TextView txtDispositivo,txtMAC;
    public TextView txtRSSI,txtIntensidadSignal;
    public CircleProgressView circleProgress;
    public ArrayList<DispositivoRecyclerView> listaDispositivos;
    public ArrayList<BluetoothDevice> listaDispositivosConectadosAudio;
    public ArrayList<BluetoothDevice> listaDispositivosConectadosGatt;
    public int nivelRssi;
    public CountDownTimer countDownTimer;
    CountDownTimer countDownTimerIntensidad;
    public BluetoothAdapter BTAdapter;
    IntentFilter filter;
    Activity _context;
    Bundle bundle;
    ImageView toolbar_back;

    public ActivityBluetoothStrengthDetail() {
        _context = this;
    }

    //Método que se ejecuta al ingresar en la vista
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_strngth_details);

        try {
            FrameLayout adContainerView = findViewById(R.id.ad_view_container);
            MIt_Ads_Class.loadBanner(this, adContainerView);
        }catch (Exception e){}

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        circleProgress = findViewById(R.id.circleProgress);
        circleProgress.setStartProgress(0);//Progreso donde iniciara el círculo cuando se muestre por primera vez
        circleProgress.setStartColor(getResources().getColor(R.color.colorPrimary));//Color del progreso
        circleProgress.setEndColor(getResources().getColor(R.color.colorPrimary));
        circleProgress.setCircleBroken(false);//No mostrar el gap
        circleProgress.setTrackWidth(15);
        circleProgress.setProgressDuration(1000);//Duración de la animación
        circleProgress.setTrackEnabled(true);
        circleProgress.setFillEnabled(false);//No rellenar el círculo

        //Inicializar los TextView
        txtDispositivo = findViewById(R.id.txtDispositivo);
        txtMAC = findViewById(R.id.txtMAC);
        txtRSSI = findViewById(R.id.txtRSSI);
        txtIntensidadSignal = findViewById(R.id.txtIntensidadSignal);

        //Inicializar adaptadores de bluetooth
        BTAdapter = BluetoothAdapter.getDefaultAdapter();

        //Inicializar las listas de dispositivos vinculantes, conectados a GATT y conectados a audio
        listaDispositivos = new ArrayList<>();
        listaDispositivosConectadosGatt = new ArrayList<>();
        listaDispositivosConectadosAudio = new ArrayList<>();

        // When there are no extras, rssi stays null and the parse below throws a
        // NullPointerException, so this screen must always be launched with a "rssi" extra.
        bundle = getIntent().getExtras();//Obtener las extras o los datos del dispositivo
        if(bundle != null){//Si es diferente de nulo
            dispositivo = bundle.getString("dispositivo", "");//Obtener el Nombre del dispositivo
            mac = bundle.getString("mac", "");//Obtener la MAC del dispositivo
            rssi = bundle.getString("rssi","");//Obtener el RSSI en dBm del dispositivo
            signal = bundle.getString("signal", "");//Obtener la INTENSIDAD de señal del dispositivo
            txtDispositivo.setText(dispositivo);//Mostrar el dispositivo en el textview correspondiente
            txtMAC.setText(mac);//Mostrar la MAC en el textview correspondiente
            txtRSSI.setText(rssi);//Mostrar el RSSI en el textview correspondiente
            txtIntensidadSignal.setText(signal);//Mostrar la señal en el textview correspondiente
        }

        //Definir el intentFilter para encontrar un bluetooth y para los cambios de vinculación
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Discovery results are collected into listaDispositivos, but nothing on this screen
        // displays that list.
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        //Registro para nuevas acciones----------------------------------
        registerReceiver(receiver, filter);
        //---------------------------------------------------------------

        nivelRssi = calculateSignalLevel(Integer.parseInt(rssi.substring(0,rssi.length()-4)),101);//Hallar el nivel de la intensidad del Signal

        circleProgress.setEndProgress(nivelRssi);
        circleProgress.startProgressAnimation();
        // The parse expects the rssi extra to end in exactly four extra characters after the
        // number. For example, "-80 dBm" becomes "-80", which gives level (int)(31 * 100 / 40) =
        // 77. Any other format makes substring or parseInt throw.
        Log.e("HHHH", "First value " + nivelRssi);
    }


    /**
     * Returns true when some entry's device name equals buscado, so devices are de-duplicated by
     * name rather than by MAC. Null names are skipped through the NullPointerException catch. A
     * concurrent modification ends the search early with the result found so far.
     */
    public boolean contieneElemento(String buscado, ArrayList<DispositivoRecyclerView> listaDispositivos){
        boolean devolver = false;
        try{
            for(DispositivoRecyclerView item : listaDispositivos){//Ciclo for para recorrer la lista de elementos en busca del elemento deseado
                try {
                    if(buscado.equals(item.getNombreDispositivo())) {//preguntar si el valor a buscar es igual al nombre del elemento del arraylist
                        devolver = true;//En caso de ser encontrado cambiar el valor de devolver a True
                    }
                }catch (NullPointerException n){}
            }
        }catch (ConcurrentModificationException c){}

        return devolver;//Devolver el valor contenido en devolver
    }

    //Función para hacer la petición de encender el bluetooth
    public void encenderBluetooth(){
        try{
            if(!BTAdapter.isEnabled()){
                //Petición de encender el bluetooth mediante un Intent
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 0 is the value onActivityResult switches on; the two must stay in
                // step.
                startActivityForResult(enableIntent, 0);//Activar el ActivityForResult
            }
        }catch (IllegalArgumentException i){}
    }

    //ActivityForResult del bluetooth -------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    //Confirmación de que se ha podido encender el bluetooth-----------------------------
                    new CustomToast(getApplicationContext(), "Activating bluetooth, please wait...");
                    //-----------------------------------------------------------------------------------

                } else {
                    //El usuario no aceptó encender el bluetooth----------------------------------------
                    new CustomToast(getApplicationContext(), "You must activate the bluetooth");
                    //---------------------------------------------------------------------------------

                }
        }

    }
    //---------------------------------------------------------------------------------------

    //Función para cuando se destruya la vista
    @Override
    public void onDestroy() {
        // The receiver is registered in onCreate; unregistering it a second time throws, which is
        // why the call is guarded.
        try{
            if (receiver != null){
                unregisterReceiver(receiver);
            }
        }catch (Exception e){}

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancels the timers after super.onBackPressed; finish() is then called again even though
        // super has normally finished the activity already.
        super.onBackPressed();
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        if(countDownTimerIntensidad != null){
            countDownTimerIntensidad.cancel();
        }
        finish();
    }

    //Receptor para dispositivos encontrados y cambios de vinculación
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //Encontrar un dispositivo -------------------------------------------------------------------------
            if (BluetoothDevice.ACTION_FOUND.equals(action)){
                String name = "Unknown";
                String address = "Unknown";
                // Starting values remain in place if reading the device throws. In that case name
                // stays "Unknown" and the entry is still added with rssi -1000 and nivel 0.
                short rssi = -1000;
                int nivel = 0;
                try{
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    name = device.getName();
                    address = device.getAddress();
                    // Short.MIN_VALUE stands in for a missing RSSI extra and falls into bucket 5.
                    rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // Buckets from 1 (strongest, -71 dBm or above) to 5 (weaker than -111 dBm).
                    // Each lower bound is inclusive.
                    if(rssi >= -71 ){
                        nivel = 1;
                    } else if(rssi < -71 && rssi >= -87) {
                        nivel = 2;
                    } else if(rssi < -87 && rssi >= -97){
                        nivel = 3;
                    } else if(rssi < -97 && rssi >= -111){
                        nivel = 4;
                    } else if(rssi < - 111){
                        nivel = 5;
                    }
                }catch (Exception e){}

                // Devices that report a null or empty name are never listed.
                if(name != null){
                    if (!(name.equals(""))) {//Validar que contengan datos con sentido
                        if(!(contieneElemento(name, listaDispositivos))){
                            listaDispositivos.add(new DispositivoRecyclerView(name, address, nivel, rssi));
                        }
                    }
                }
            }
            //Estados de vinculación a algún dispositivo bluetooth-------------------------------------------------------------
            else if(action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only BONDED and NONE show a toast; BOND_BONDING is ignored.
                switch (device.getBondState()) {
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
     * Linear map of rssi from the range [MIN_RSSI, MAX_RSSI] onto 0..numLevels-1, truncated toward
     * zero. For example, with 101 levels, -91 dBm gives (20 * 100 / 40) = 50. numLevels must be at
     * least 1, or the top clamp returns a negative value.
     */
    public int calculateSignalLevel(int rssi, int numLevels) {
        if(rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        } else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (numLevels - 1);
            return (int)((float)(rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }

    /**
     * True only for the listed AUDIO_VIDEO device classes; codigo is expected to be a
     * BluetoothClass device class value.
     */
    public boolean esPerfilAudio( int codigo){
        boolean audio = false;
        if((codigo == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)
                || (codigo == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER)
                || (codigo == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX)
                || (codigo == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_VCR) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA)
                || (codigo == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY)
                || (codigo == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR) || (codigo == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)){

            audio = true;
        }

        return audio;
    }

}
