/*
 * Turns incoming broadcasts into playback commands on the shared MusicPlayerManager. It acts only
 * when a MusicPlayerQueue was supplied and currently yields a track; otherwise every broadcast is
 * ignored. The custom PLAYPAUSE, PREV and NEXT actions map directly to playPause, playPrev and
 * playNext. Audio-route events pause or resume playback: becoming noisy, a Bluetooth disconnect or
 * a headset unplug pauses, while a Bluetooth connect or a headset plug-in resumes if playback is
 * stopped.
 */
package live.wireless.microphone.mic.bluetooth.musicplayer.player;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import live.wireless.microphone.mic.bluetooth.musicplayer.model.Music;

public class NotificationReceiver extends BroadcastReceiver {
    MusicPlayerQueue musicPlayerQueue;
    MusicPlayerManager musicPlayerManager;

    /**
     * Leaves both fields null, so an instance built this way skips every action in onReceive.
     */
    public NotificationReceiver() {
    }

    public NotificationReceiver(MusicPlayerQueue musicPlayerQueue, MusicPlayerManager musicPlayerManager) {
        this.musicPlayerQueue = musicPlayerQueue;
        this.musicPlayerManager = musicPlayerManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (musicPlayerQueue != null) {
            Music currentMusic = null;
            // getCurrentMusic is asked only when a queue list exists; with no list, currentMusic
            // stays null and the broadcast is dropped.
            if (musicPlayerQueue.getCurrentQueue() != null) {
                currentMusic = musicPlayerQueue.getCurrentMusic();
            }
            if (action != null && currentMusic != null) {
                switch (action) {
                    case "live.wireless.microphone.mic.bluetooth.PLAYPAUSE":
                        musicPlayerManager.playPause();
                        break;
                    case "live.wireless.microphone.mic.bluetooth.PREV":
                        musicPlayerManager.playPrev();
                        break;
                    case "live.wireless.microphone.mic.bluetooth.NEXT":
                        musicPlayerManager.playNext();
                        break;
                    // Pausing is guarded by isPlaying, so a player that is already paused is left
                    // as it is.
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        if (musicPlayerManager.isPlaying()) {
                            musicPlayerManager.pauseMediaPlayer();
                        }
                        break;
                    // Resuming is guarded by isPlaying, so a connect event while music already
                    // plays does not resume it a second time.
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        if (!musicPlayerManager.isPlaying()) {
                            musicPlayerManager.resumeMediaPlayer();
                        }
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        musicPlayerManager.pauseMediaPlayer();
                        break;
                    case Intent.ACTION_HEADSET_PLUG:
                        if (intent.hasExtra("state")) {
                            // 0 = headset unplugged, 1 = headset plugged in
                            final int headSetState = intent.getIntExtra("state", -1);
                            // The -1 fallback and any value other than 0 or 1 reach the default
                            // case and change nothing.
                            switch (headSetState) {
                                case 0:
                                    musicPlayerManager.pauseMediaPlayer();
                                    break;
                                case 1:
                                    if (!musicPlayerManager.isPlaying()) {
                                        musicPlayerManager.resumeMediaPlayer();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    }
}
