import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 背景音乐播放器：用 javax.microedition.media 播放一个资源中的乐曲。
 * <p>
 * Every media call is caught: a track that cannot be created or played leaves the game silent
 * and running.
 */
public final class MidiPlayer {
	/**
	 * Music volume 0 to 100, shared by every player; 0 means the music is off.
	 */
	static int volume;
	/**
	 * True while the music is meant to be playing.
	 */
	static boolean musicPlaying;
	/**
	 * Holds the stage music back while true.
	 */
	static boolean pause;
	Player player;

	public MidiPlayer(String path, String type) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
			player.realize();
			player.prefetch();
		} catch (Exception e) {
		}
	}

	public final void play() {
		try {
			player.start();
		} catch (Exception e) {
		}
	}

	public final void stop() {
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public final void close() {
		try {
			player.close();
		} catch (Exception e) {
		}
	}

	/**
	 * -1 loops without end, as the JSR-135 Player defines it.
	 */
	public final void setLoopCount(int count) {
		try {
			player.setLoopCount(count);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets this player's level (0 to 100); the shared volume is left as it is.
	 */
	public final void setVolume(int level) {
		try {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
		} catch (Exception e) {
		}
	}

	/**
	 * Raises the shared volume by step, at most to 100, and applies it.
	 */
	public final void volumeUp(int step) {
		volume += step;
		if (volume > 100)
			volume = 100;
		setVolume(volume);
	}

	/**
	 * Lowers the shared volume by step, at least to 0, and applies it.
	 */
	public final void volumeDown(int step) {
		volume -= step;
		if (volume < 0)
			volume = 0;
		setVolume(volume);
	}
}
