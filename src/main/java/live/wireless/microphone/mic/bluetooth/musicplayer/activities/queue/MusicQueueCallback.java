/*
 * Turns ItemTouchHelper gestures on queue rows into calls on a MusicQueueItemInterface, which
 * QueueDialog supplies in the form of the queue adapter. A row starts dragging on long press and
 * can move only up or down. Each move reports its source and target adapter positions to
 * onRowMoved. onRowSelected fires when a row is picked up and onRowClear when the helper lets it
 * go, both only for the adapter's own view holder type.
 */
package live.wireless.microphone.mic.bluetooth.musicplayer.activities.queue;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import live.wireless.microphone.mic.bluetooth.musicplayer.adapter.MusicMusicQueueAdapter;

public class MusicQueueCallback extends ItemTouchHelper.Callback {

    private final MusicQueueItemInterface musicQueueItemInterface;

    public MusicQueueCallback(MusicQueueItemInterface musicQueueItemInterface) {
        this.musicQueueItemInterface = musicQueueItemInterface;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NotNull RecyclerView recyclerView,
                                @NotNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags allow no swipe direction, so even with swiping switched on above, rows
        // can only be dragged, and onSwiped does nothing.
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public boolean onMove(@NotNull RecyclerView recyclerView,
                          @NotNull RecyclerView.ViewHolder source,
                          @NotNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the row was moved, so the drag carries on from the
        // target's position.
        musicQueueItemInterface.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The type check also skips the null holder passed when the drag ends, so onRowSelected
        // only sees a row being picked up.
        if (viewHolder instanceof MusicMusicQueueAdapter.MyViewHolder) {
            MusicMusicQueueAdapter.MyViewHolder myViewHolder =
                    (MusicMusicQueueAdapter.MyViewHolder) viewHolder;
            musicQueueItemInterface.onRowSelected(myViewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          @NotNull RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the row's view first; clearView runs once the user's interaction
        // with the row and its animation are over.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof MusicMusicQueueAdapter.MyViewHolder) {
            MusicMusicQueueAdapter.MyViewHolder myViewHolder = (MusicMusicQueueAdapter.MyViewHolder) viewHolder;
            musicQueueItemInterface.onRowClear(myViewHolder);
        }
    }

    public interface MusicQueueItemInterface {
        void onRowMoved(int fromPosition, int toPosition);
        void onRowSelected(MusicMusicQueueAdapter.MyViewHolder myViewHolder);
        void onRowClear(MusicMusicQueueAdapter.MyViewHolder myViewHolder);
    }
}
