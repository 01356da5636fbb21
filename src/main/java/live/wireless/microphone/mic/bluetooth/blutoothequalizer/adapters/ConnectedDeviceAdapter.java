/*
 * Supplies the rows of a Spinner listing connected Bluetooth devices by name. getView draws the
 * collapsed spinner with the name only, while getDropDownView draws each list row and highlights
 * the one matching the spinner's current selection. Both inflate singlemodeitem only when no
 * recycled view is passed, and both build a new holder on each call, so nothing is cached on the
 * views.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelConnectedBtDevice;

public class ConnectedDeviceAdapter extends ArrayAdapter<ModelConnectedBtDevice> {

    Context c;
    /**
     * Holds the same list passed to ArrayAdapter, so rows added or removed through the adapter
     * also appear here.
     */
    ArrayList<ModelConnectedBtDevice> arl_data = new ArrayList<>();

    /*on edit click listner*/
    onEditClicklistner lst;
    /**
     * Read at draw time for its selected position, which decides which drop-down row is
     * highlighted.
     */
    Spinner sp;

    /*flag is enabled*/
    boolean isEnable = true;
    int modeSelected = 0;

    /**
     * Passing arl_data to super lets ArrayAdapter count rows from the same list; sp must be the
     * spinner this adapter is attached to, since drop-down rows compare against its selection.
     */
    public ConnectedDeviceAdapter(Context c, ArrayList<ModelConnectedBtDevice> arl_data, Spinner sp) {
        super(c, R.layout.singlemodeitem, arl_data);
        this.c = c;
        this.arl_data = arl_data;
        this.sp = sp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return onselectedview(convertView, position, parent);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowView(convertView, position, parent);
    }

    private View rowView(View convertView, int position, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.singlemodeitem, parent, false);
        }
        // position comes from the spinner and must fall within arl_data, or get throws
        // IndexOutOfBoundsException.
        ModelConnectedBtDevice model = arl_data.get(position);

        // A fresh holder looks the views up again on every call; recycled views get their text and
        // background reset in setData.
        ViewHolder holder = new ViewHolder(convertView);

        holder.setData(position, model.getDevName());

        return convertView;
    }


    private View onselectedview(View convertView, int position, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.singlemodeitem, parent, false);
        }
        ModelConnectedBtDevice model = arl_data.get(position);

        onselecetdview holder = new onselecetdview(convertView);

        holder.setData(model.getDevName());

        return convertView;
    }

    /**
     * Extends RecyclerView.ViewHolder only to keep view references; no RecyclerView binds it, so
     * getAdapterPosition in the log gives NO_POSITION (-1).
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        LinearLayout ll_back;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_back = itemView.findViewById(R.id.ll_back);
        }

        public void setData(int position, String title) {

            tv_name.setText(title);
            Log.d("TAG", "setData:position: " + getAdapterPosition());

            // A recycled row loses the highlight unless it is the selected one.
            if (position == sp.getSelectedItemPosition()) {
                ll_back.setBackground(c.getResources().getDrawable(R.drawable.modeselected));
            } else {
                ll_back.setBackground(null);
            }


        }
    }

    public class onselecetdview extends RecyclerView.ViewHolder {

        TextView tv_name;

        public onselecetdview(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);

        }

        public void setData(String title) {

            tv_name.setText(title);

        }
    }


    /**
     * notifyDataSetChanged makes the spinner redraw its rows after the flag changes.
     */
    public void IsEnable(boolean enable) {
        this.isEnable = enable;
        notifyDataSetChanged();
    }

    /*on edit click listner*/
    public void onEditClickListner(onEditClicklistner lst) {
        this.lst = lst;
    }


    public interface onEditClicklistner {

        public void onEdit(String primarykey);

        public void onDelete(String primarykey);

    }

}
