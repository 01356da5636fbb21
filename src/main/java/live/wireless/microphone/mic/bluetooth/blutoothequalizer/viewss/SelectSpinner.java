package live.wireless.microphone.mic.bluetooth.blutoothequalizer.viewss;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that reports two user actions to one optional listener: an item picked from its dialog,
 * and a tap before the menu opens. With no listener set it behaves as a plain Spinner.
 */
public class SelectSpinner extends Spinner {
    private OnSelectSpinnerListener onSelectSpinnerListener;

    /**
     * An interface for callbacks when an item in this Spinner has been selected or when open menu.
     */
    public interface OnSelectSpinnerListener {

        /**
         * Callback method to be invoked when an item is chosen in the
         * SelectSpinner's dialog.<br/>
         * <br/>
         * It is not called when the selection is changed programmatically,
         * such as by calling setSelection(int) or setSelection(int, boolean).
         * 
         * @param position position of the selected item
         * @param selectedItem the item at that position
         */
        void onItemSelectByUser(int position, Object selectedItem);

        /**
         * Callback method to be invoked when the spinner is clicked, before
         * the selection menu is opened.
         */
        void onOpenSelectMenu();
    }

    public SelectSpinner(Context context) {
        super(context);
    }

    public SelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The superclass applies the selection first, so the listener sees the spinner already set
        // to this position.
        super.onClick(dialog, which);

        if (this.onSelectSpinnerListener != null) {
            // Android calls onClick(DialogInterface, int) only from the dialog-mode popup, so
            // picks made in dropdown mode do not reach this callback.
            this.onSelectSpinnerListener.onItemSelectByUser(which,
                    super.getItemAtPosition(which));
        }
    }

    @Override
    public boolean performClick() {
        // Fires before super opens the menu, so the listener can still change the adapter or its
        // items.
        if (this.onSelectSpinnerListener != null) {
            this.onSelectSpinnerListener.onOpenSelectMenu();
        }
        return super.performClick();
    }

    public OnSelectSpinnerListener getOnSelectSpinnerListener() {
        return onSelectSpinnerListener;
    }

    public void setOnSelectSpinnerListener(
            OnSelectSpinnerListener onSelectSpinnerListener) {

        this.onSelectSpinnerListener = onSelectSpinnerListener;
    }
}
