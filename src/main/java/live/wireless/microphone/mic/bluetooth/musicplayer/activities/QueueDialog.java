/*
 * Shows the player's queue in a bottom sheet whose rows the user can reorder by long-press drag.
 * The constructor inflates the layout and builds the list from a copy of the current queue. It
 * hands the adapter both that copy and the live queue, and wraps the adapter in a
 * MusicQueueCallback so drag events reach it. Finally the list scrolls to the current queue
 * position.
 */
package live.wireless.microphone.mic.bluetooth.musicplayer.activities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.musicplayer.activities.queue.MusicQueueCallback;
import live.wireless.microphone.mic.bluetooth.musicplayer.adapter.MusicMusicQueueAdapter;
import live.wireless.microphone.mic.bluetooth.musicplayer.player.MusicPlayerQueue;

public class QueueDialog extends BottomSheetDialog {

    public QueueDialog(@NonNull Context context, MusicPlayerQueue musicPlayerQueue) {
        super(context);

        setContentView(R.layout.dialog_queue);

        // Copying into a new ArrayList gives the adapter a list separate from the one
        // getCurrentQueue returns.
        ArrayList currentQueue = new ArrayList<>(musicPlayerQueue.getCurrentQueue());
        RecyclerView mRecyclerView = findViewById(R.id.queue_layout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        MusicMusicQueueAdapter adapter = new MusicMusicQueueAdapter(context, currentQueue, musicPlayerQueue);

        ItemTouchHelper.Callback callback = new MusicQueueCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(adapter);
        // This scroll comes after setAdapter, because before then the list has no items to scroll
        // to.
        mRecyclerView.scrollToPosition(musicPlayerQueue.getCurrentPosition());
    }
}
