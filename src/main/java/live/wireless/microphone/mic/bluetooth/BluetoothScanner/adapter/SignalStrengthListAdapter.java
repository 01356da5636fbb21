/*
 * Lists Bluetooth devices found by a scan, showing name, MAC, RSSI in dBm and a strength label.
 * The label is chosen from a numeric strength code on each item. Tapping a row opens
 * ActivityBluetoothStrengthDetail. The adapter puts the name, MAC, RSSI text and the chosen
 * strength label in a Bundle for that screen, so the label worked out during binding is what the
 * detail screen receives.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.ActivityBluetoothStrengthDetail;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.model.DispositivoRecyclerView;
import live.wireless.microphone.mic.bluetooth.R;

public class SignalStrengthListAdapter extends RecyclerView.Adapter<SignalStrengthListAdapter.DevicesViewHolder> {
    /**
     * An Activity rather than a plain Context, because the row click calls startActivity on it and
     * binding reads drawables from its resources.
     */
    Activity context;
    /**
     * Public and held by reference; the scanning code can add to it directly but must notify the
     * adapter for rows to change.
     */
    public ArrayList<DispositivoRecyclerView> listaNombresDispositivos;

    public SignalStrengthListAdapter(ArrayList<DispositivoRecyclerView> listaNombresDispositivos, Activity context) {
        this.listaNombresDispositivos = listaNombresDispositivos;
        this.context = context;
    }


    @NonNull
    @Override
    public SignalStrengthListAdapter.DevicesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DevicesViewHolder(LayoutInflater.from(context).inflate(R.layout.strength_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DevicesViewHolder holder, final int position) {

        // Final so the click listener can read the same item when building the detail bundle.
        final DispositivoRecyclerView dispositivoRecyclerView = listaNombresDispositivos.get(position);

        // Any NullPointerException raised while building the name text falls back to "Device:
        // Unknown".
        try {
            holder.nombreDispositivo.setText(
                    "Device: " + listaNombresDispositivos.get(position).getNombreDispositivo());

        } catch (NullPointerException ex) {
            holder.nombreDispositivo.setText("Device: " + "Unknown");


        }

        // Each line is prefixed with its label; for example, an RSSI of -67 shows as "RSSI: -67
        // dBm".
        holder.direccionMac.setText(String.valueOf(
                "MAC: " + listaNombresDispositivos.get(position).getDireccionMac()
        ));
        holder.rssi.setText(String.valueOf(
                "RSSI: " + listaNombresDispositivos.get(position).getRssi() + " dBm"
        ));

        String strSignal = "Without Signal";

        // Codes 0 to 5 map to Unknown, Excellent, Very Good, Good, Low Coverage and Without
        // Signal, each setting the row text, the same scan icon and strSignal; code 3, for
        // instance, yields "Signal strength: Good".
        if (listaNombresDispositivos.get(position).getIntensidadSignal() == 0) {
            holder.intensidadSignal.setText("Signal strength: " + "Unknown");
            holder.imagenIntensidadSignal.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_bluetooth_scan_device));
            strSignal = "Unknown";
        } else if (listaNombresDispositivos.get(position).getIntensidadSignal() == 1) {
            holder.intensidadSignal.setText("Signal strength: " + "Excellent");
            holder.imagenIntensidadSignal.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_bluetooth_scan_device));
            strSignal = "Excellent";
        } else if (listaNombresDispositivos.get(position).getIntensidadSignal() == 2) {
            holder.intensidadSignal.setText("Signal strength: " + "Very Good");
            holder.imagenIntensidadSignal.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_bluetooth_scan_device));
            strSignal = "Very Good";
        } else if (listaNombresDispositivos.get(position).getIntensidadSignal() == 3) {
            holder.intensidadSignal.setText("Signal strength: " + "Good");
            holder.imagenIntensidadSignal.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_bluetooth_scan_device));
            strSignal = "Good";
        } else if (listaNombresDispositivos.get(position).getIntensidadSignal() == 4) {
            holder.intensidadSignal.setText("Signal strength: " + "Low Coverage");
            holder.imagenIntensidadSignal.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_bluetooth_scan_device));
            strSignal = "Low Coverage";
        } else if (listaNombresDispositivos.get(position).getIntensidadSignal() == 5) {
            holder.intensidadSignal.setText("Signal strength: " + "Without Signal");
            holder.imagenIntensidadSignal.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_bluetooth_scan_device));
            strSignal = "Without Signal";
        }else {
            strSignal = "";
        }

        // Copied into a final local because the anonymous click listener below can only capture
        // effectively final variables, and strSignal is reassigned above.
        final String finalStr = strSignal;
        holder.cardClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys "dispositivo", "mac", "rssi" and "signal" are what the detail activity
                // must read; the RSSI is sent as text with " dBm" appended, such as "-67 dBm".
                Bundle bundle = new Bundle();
                bundle.putString("dispositivo", dispositivoRecyclerView.getNombreDispositivo());
                bundle.putString("mac", dispositivoRecyclerView.getDireccionMac());
                bundle.putString("rssi", dispositivoRecyclerView.getRssi() + " dBm");
                bundle.putString("signal", finalStr);
                Intent intBluettoothDetail = new Intent(context, ActivityBluetoothStrengthDetail.class);
                intBluettoothDetail.putExtras(bundle);
                // Starts the detail screen from the held Activity, so no new-task flag is needed.
                context.startActivity(intBluettoothDetail);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the public list directly, so it must not be null.
        return listaNombresDispositivos.size();
    }

    /**
     * Caches the icon, four text views and the clickable card of each inflated row; the card, not
     * the whole item view, receives the click listener.
     */
    public class DevicesViewHolder extends RecyclerView.ViewHolder {
        ImageView imagenIntensidadSignal;
        TextView nombreDispositivo, direccionMac, rssi, intensidadSignal;
        LinearLayout cardClick;

        public DevicesViewHolder(@NonNull View itemView) {
            super(itemView);
            imagenIntensidadSignal = itemView.findViewById(R.id.imgIntensidadSignal);
            nombreDispositivo = itemView.findViewById(R.id.txtNombreDispositivo);
            direccionMac = itemView.findViewById(R.id.txtDireccionMac);
            rssi = itemView.findViewById(R.id.txtRssi);
            intensidadSignal = itemView.findViewById(R.id.txtIntensidadSignal);
            cardClick = itemView.findViewById(R.id.cardClick);

        }
    }

}
