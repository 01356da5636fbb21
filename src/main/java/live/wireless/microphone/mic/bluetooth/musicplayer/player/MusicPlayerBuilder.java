/*
 * Binds to and starts the music playback service as soon as it is constructed. When the system
 * reports the connection, it takes the player manager from the service's local binder and hands it
 * the listener, if one was given. Binding completes asynchronously, so the manager is unavailable
 * until that callback has run. unBindService detaches the manager if one has arrived, then
 * releases the binding.
 */
package live.wireless.microphone.mic.bluetooth.musicplayer.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MusicPlayerBuilder {

	private final Context context;
	private MusicPlayerManager musicPlayerManager;
	private MusicPlayerService musicPlayerService;
	private final MusicPlayerListener musicPlayerListener;

	public MusicPlayerBuilder(Context context, MusicPlayerListener musicPlayerListener) {
		this.context = context;
		this.musicPlayerListener = musicPlayerListener;
		bindService();
	}

	public MusicPlayerManager getPlayerManager() {
		// Returns null until onServiceConnected has run.
		return musicPlayerManager;
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicPlayerService.LocalBinder binder = (MusicPlayerService.LocalBinder) service;
			musicPlayerService = binder.getInstance();
			musicPlayerManager = musicPlayerService.getPlayerManager();
			if (musicPlayerListener != null) {
				musicPlayerManager.setPlayerListener(musicPlayerListener);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicPlayerService = null;
		}
	};

	public void bindService() {
		Intent startIntent = new Intent(context, MusicPlayerService.class);
		context.bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		// Starting the service as well as binding keeps it alive after unBindService releases the
		// binding.
		context.startService(new Intent(context, MusicPlayerService.class));
	}

	public void unBindService() {
		// The binding is released even before a connection has delivered a manager.
		if (musicPlayerManager != null) {
			musicPlayerManager.detachService();
		}
		context.unbindService(serviceConnection);
	}
}
