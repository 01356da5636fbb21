/*
 * Callbacks to play chosen songs, optionally shuffled, append them to the queue, or refresh the
 * media library.
 */
package live.wireless.microphone.mic.bluetooth.musicplayer.listener;

import java.util.List;

import live.wireless.microphone.mic.bluetooth.musicplayer.model.Music;

public interface MusicSelectListener {

	void playQueue(List<Music> musicList, boolean isShuffle);

	void addToQueue(List<Music> musicList);

	void refreshMediaLibrary();
}
