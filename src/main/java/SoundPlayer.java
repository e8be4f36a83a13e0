/*
 * Wraps a MIDI Player loaded from a resource path and tracks its run state through player events.
 * The started flag is set only by the STARTED event and cleared on end of media, stop, error,
 * device loss or close, so play and stopPlayback act on the last reported state. When looping is
 * set, the end-of-media handler starts the track again.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.microemu.MIDletBridge;


public class SoundPlayer
		implements PlayerListener {

	private Player player;
	
	public boolean started = false;
	private boolean looping = false;
	
	
	public SoundPlayer(String path) {
		try {
			player = Manager.createPlayer(MIDletBridge.getResourceAsStream(getClass(), path), "audio/midi");
			player.addPlayerListener(this);
			player.realize();
		} catch (Exception ex) {
			GameUtil.logMessage("sound : " + path + " create fail.");
		}
	}
	
	public void stopPlayback() {
		if (started)
			try {
				player.stop();
			} catch (Exception ex) {
			}
	}

	public void play(boolean loop) {
		looping = loop;
		
		try {
			// While the track is already playing, a looped request does nothing, and a one-shot
			// request restarts it from time zero.
			if (started) {
				if (!loop) {
					player.setMediaTime(0);
					player.start();
				}
			} else
				player.start();
		} catch (Exception ex) {
		}
	}

	public void rewind() {
		try {
			if (started) player.stop();
			player.setMediaTime(0);
		} catch (Exception ex) {
		}
	}

	public void playerUpdate(Player player, String event, Object data) {
		try {
			if (event == PlayerListener.STARTED)
				started = true;
			else if (event == PlayerListener.END_OF_MEDIA){
				started = false;
				this.player.stop();
				if (looping) this.player.start();
			} else if (event == PlayerListener.STOPPED
					|| event == PlayerListener.ERROR
					|| event == PlayerListener.DEVICE_UNAVAILABLE
					|| event == PlayerListener.CLOSED)
				{started = false; this.player.stop();}
			} catch (Exception ex) {
		}
	}

}
