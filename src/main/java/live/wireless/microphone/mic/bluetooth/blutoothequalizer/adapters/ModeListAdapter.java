/*
 * Supplies the rows of a Spinner listing saved profiles by name. The collapsed view shows only the
 * name; drop-down rows also highlight the spinner's selected row and, after the first row, show
 * edit and delete buttons that report the profile name to the registered onEditClicklistner.
 * setNewProfileList swaps the backing list, and the overridden getCount and getItem make the
 * spinner follow it.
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
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDBProfile;

public class ModeListAdapter extends ArrayAdapter<ModelDBProfile> {

  Context c;
  /**
   * Starts as the constructor's list, which ArrayAdapter also keeps; after setNewProfileList the
   * two differ, and only this field supplies rows.
   */
  ArrayList<ModelDBProfile> arl_data = new ArrayList<>();

  /*on edit click listner*/
  onEditClicklistner lst;
  /**
   * Its selected position decides which drop-down row is highlighted.
   */
  Spinner sp;

  /*flag is enabled*/
  boolean isEnable = true;
  int modeSelected = 0;

  /**
   * sp must be the spinner this adapter serves, because the highlight compares each row against
   * its selection.
   */
  public ModeListAdapter(Context c, ArrayList<ModelDBProfile> arl_data, Spinner sp) {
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
      convertView =
          LayoutInflater.from(getContext()).inflate(R.layout.singlemodeitem, parent, false);
    }
    // final so the click listeners below can capture it; because the listeners are set again on
    // every call, a recycled row always reports the profile it now shows.
    final ModelDBProfile model = arl_data.get(position);

    ViewHolder holder = new ViewHolder(convertView);

    holder.setData(position, model.getName());

    // Stored profiles, every row after the Default entry, can be edited or deleted; the layout
    // hides both buttons everywhere else.
    View edit = convertView.findViewById(R.id.setting_btn);
    View delete = convertView.findViewById(R.id.delete_btn);
    edit.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    delete.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    // Clicks call lst directly, so onEditClickListner must be set before the drop-down opens; the
    // profile name is what gets passed as the key.
    edit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lst.onEdit(model.getName());
      }
    });
    delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lst.onDelete(model.getName());
      }
    });

    return convertView;
  }

  private View onselectedview(View convertView, int position, ViewGroup parent) {
    if (convertView == null) {
      convertView =
          LayoutInflater.from(getContext()).inflate(R.layout.singlemodeitem, parent, false);
    }
    ModelDBProfile model = arl_data.get(position);

    onselecetdview holder = new onselecetdview(convertView);

    holder.setData(model.getName());

    return convertView;
  }

  /**
   * Only keeps view references; with no RecyclerView behind it, getAdapterPosition in the log
   * gives NO_POSITION (-1).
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

      // A recycled drop-down row loses the highlight unless it is the selected one.
      if (position == sp.getSelectedItemPosition()) {
        ll_back.setBackground(c.getResources().getDrawable(R.drawable.modeselected));
      } else {
        ll_back.setBackground(null);
      }
    }
  }

  public class onselecetdview extends RecyclerView.ViewHolder {

    TextView tv_name;
    LinearLayout ll_base;

    public onselecetdview(View itemView) {
      super(itemView);
      tv_name = itemView.findViewById(R.id.tv_name);
      ll_base = itemView.findViewById(R.id.ll_base);
    }

    public void setData(String title) {

      tv_name.setText(title);
    }
  }

  /**
   * Redraws every row after the flag changes.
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

  /**
   * Swaps the list; getCount and getItem read arl_data, so the spinner redraws with the new rows.
   */
  public void setNewProfileList(ArrayList<ModelDBProfile> allProfile) {

    this.arl_data = allProfile;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // ArrayAdapter still holds the constructor's list after setNewProfileList, so reading arl_data
    // keeps the count in step: swapping a list of 4 profiles for one of 2 makes the spinner show 2
    // rows.
    return arl_data.size();
  }

  @Override
  public ModelDBProfile getItem(int position) {
    // Reads the same list as getCount, so positions 0 through getCount() - 1 are valid.
    return arl_data.get(position);
  }
}
