package com.peltara.wx.host;

import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media player (Robolectric's plays only what it was told of), set up by AppHost.launch for the
 * launcher and the tests: every sound the app plays lasts a second, and the players the app creates are kept, so
 * that a test sees which sound was played (a raw resource) and on which audio stream.
 */
public class HostSounds {

	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** From now on (for the current test) every player the app creates is recorded. */
	public static HostSounds listen() {
		final HostSounds sounds = new HostSounds();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				synchronized (sounds.players) {
					sounds.players.add(shadow);
				}
			}
		});
		return sounds;
	}

	/** How many times the raw resource was started. */
	public int played(int rawId) {
		DataSource sound = raw(rawId);
		int count = 0;
		for (ShadowMediaPlayer player : players()) {
			if (sound.equals(player.getDataSource()) && wasStarted(player)) {
				count++;
			}
		}
		return count;
	}

	/** How many players were started so far. */
	public int started() {
		int count = 0;
		for (ShadowMediaPlayer player : players()) {
			if (wasStarted(player)) {
				count++;
			}
		}
		return count;
	}

	private static boolean wasStarted(ShadowMediaPlayer player) {
		ShadowMediaPlayer.State state = player.getState();
		return state != ShadowMediaPlayer.State.IDLE && state != ShadowMediaPlayer.State.INITIALIZED
				&& state != ShadowMediaPlayer.State.PREPARED && state != ShadowMediaPlayer.State.ERROR;
	}

	/** The player of the latest sound, or null. */
	public ShadowMediaPlayer latest() {
		List<ShadowMediaPlayer> all = players();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private List<ShadowMediaPlayer> players() {
		synchronized (players) {
			return new ArrayList<ShadowMediaPlayer>(players);
		}
	}

	private static DataSource raw(int rawId) {
		// MediaPlayer.create(context, resId) plays the resource's Uri
		return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
				+ "/" + rawId);
	}
}
