/*
 * Plain holder pairing a folder name, passed through ListHelper.ifNull, with the number of songs
 * it holds.
 */
package live.wireless.microphone.mic.bluetooth.musicplayer.model;

import live.wireless.microphone.mic.bluetooth.musicplayer.helper.ListHelper;

public class Folder {

	public String name;
	public int songsCount;

	public Folder(int songsCount, String folderName) {
		this.songsCount = songsCount;
		this.name = ListHelper.ifNull(folderName);
	}
}
