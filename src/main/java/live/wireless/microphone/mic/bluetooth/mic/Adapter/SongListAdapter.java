/*
 * Fills a RecyclerView with one row per SongListModel, showing its display name, artist and
 * duration, and turns a tap on a row into a launch of MusicActivity. The adapter keeps the
 * caller's list and Activity. onCreateViewHolder inflates a row and the holder caches its views,
 * onBindViewHolder writes the texts and installs the click listener, and getItemCount bounds the
 * positions the RecyclerView asks for.
 */
package live.wireless.microphone.mic.bluetooth.mic.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.mic.Activity.MusicActivity;
import live.wireless.microphone.mic.bluetooth.mic.Model.SongListModel;
import live.wireless.microphone.mic.bluetooth.mic.beatsvideo.BluetoothStartLaunchActivity;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.AlbumViewHolder> {
    private Activity context;
    private List<SongListModel> songListModelList;

    public SongListAdapter(Activity context, List<SongListModel> songListModels) {
        this.songListModelList = songListModels;
        this.context = context;
    }

    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list, null, false));
    }

    public void onBindViewHolder(AlbumViewHolder holder, final int position) {
        holder.tvSongName.setText(songListModelList.get(position).getDisplayName());
        holder.tvSongArtist.setText(songListModelList.get(position).getArtist());
        // Duration is shown as the model's raw value, turned into text by joining it to an empty
        // string, with no time formatting.
        holder.tvSongDuration.setText("" + songListModelList.get(position).getDuration());
        holder.cvMusicTap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the song's data string and its adapter position so MusicActivity knows
                // which entry was chosen; the position is the one captured when this row was
                // bound.
                Intent intent = new Intent(context, MusicActivity.class);
                intent.putExtra("SONG_URI", songListModelList.get(position).getData());
                intent.putExtra("SONG_INDEX", position);
                context.startActivity(intent);
                try {
                    // Runs after startActivity, and any exception from the counter is swallowed so
                    // the launch already made still goes ahead.
                    BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(context);
                } catch (Exception e) {
                }
            }
        });
    }

    public int getItemCount() {
        // The list is stored by reference, so the size returned here follows changes the caller
        // makes to it.
        return songListModelList.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView tvSongName;
        TextView tvSongArtist, tvSongDuration;
        RelativeLayout cvMusicTap;

        AlbumViewHolder(View view) {
            super(view);
            tvSongName = view.findViewById(R.id.tvSongName);
            tvSongArtist = view.findViewById(R.id.tvSongArtist);
            tvSongDuration = view.findViewById(R.id.tvSongDuration);
            cvMusicTap = view.findViewById(R.id.cvMusicTap);
        }
    }
}
