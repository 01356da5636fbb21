/*
 * A single callback that reports the queue option being chosen in the player dialog.
 */
package live.wireless.microphone.mic.bluetooth.musicplayer.listener;

public interface PlayerDialogListener {

	void queueOptionSelect();
}
