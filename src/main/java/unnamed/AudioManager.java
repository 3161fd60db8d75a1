/*
 * Plays short effects and looping background music through the MIDP media API. loadSamples reads
 * each effect resource into memory, and playSfx builds an AMR player from those bytes on first
 * use, caching one player per effect id. Changing the effect volume discards those players so the
 * next play applies the new level. playMusic picks one track from the requested group, streams it
 * as MIDI with endless looping and keeps both player and stream until another id is requested or
 * stopMusic runs. playSfx does nothing for an effect whose samples were not loaded, so loadSamples
 * has to run first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Produces audio effects and music.
 * 	
 */
public class AudioManager implements AudioControl {

	/* Samples. */
	
	public String[][] musicTracks = {	{ "/res/sound/op1.mid", 
										  "/res/sound/op2.mid" },

										{ "/res/sound/bm1.mid", 
										  "/res/sound/bm2.mid" }, 									
										
										{ "/res/sound/ed1.mid" }
								   };
	
	/* Sound effect track names, indexed by effect id. */
	public String[] sfxTrackNames = { "/res/sound/ecandy.amr",
									   "/res/sound/jump.amr",
									  };
		
	/**
	 * Indexed like sfxTrackNames; an entry stays null until playSfx first plays that effect, and
	 * becomes null again after a volume change.
	 */
	public Player[] sfxPlayers = new Player[sfxTrackNames.length];
	
	/**
	 * A null entry, whether never loaded, missing or released, makes playSfx return without
	 * playing.
	 */
	public byte[][] sfxSamples  = new byte[sfxTrackNames.length][];
	
	/* sound playback */
	public Player musicPlayer  = null;
	
	/* current music id */
	public int    musicIndex   = -1;
	
	/* current music stream */
	public InputStream currentStream  = null;
		
	/* sfx volume settings */
	public int sfxVolume = 0;
	
	/* music volume settings */
	public int musicVolume = 0;
	
	/* Audio player events. */
	public PlayerListener playerListener = new PlayerListener() {
		
		// Only effect players register this listener; a finished effect is stopped but stays
		// cached in sfxPlayers for the next playSfx.
		public final void playerUpdate(final Player player, final String event, final Object eventData) {
			if (event.equals(PlayerListener.END_OF_MEDIA)) {
				try {
					player.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}; 

	
	/* Sound effects */
	
	public final void setSfxVolume(int volume) {
		// Volume is applied only when playSfx creates a player, so every cached player is closed
		// and dropped; the next play of each effect rebuilds it at the new level. An unchanged
		// value keeps them.
		if (sfxVolume != volume) {
			sfxVolume = volume;
			for (int i = 0; i < sfxPlayers.length; i++) {
				if (sfxPlayers[i] != null) {
					try {
						sfxPlayers[i].close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					sfxPlayers[i] = null;
				}
			}
		}
	}
	
	public final void setMusicVolume(int volume) {
		// Only stored: the running music player keeps its level until playMusic creates a new
		// player, which happens only for a different music id.
		musicVolume = volume;
	}

	public final void releaseSamples() {
		// The array is public and may have been replaced with null, so it is recreated before its
		// entries are cleared.
		if (sfxSamples == null) {
			sfxSamples = new byte[sfxTrackNames.length][];
		}
		for (int i = 0; i < sfxSamples.length; i++) {
			sfxSamples[i] = null;
		}
		// Asks the VM to reclaim the dropped sample arrays right away.
		System.gc();
	}

	public final void loadSamples() {
		for (int i = 0; i < sfxTrackNames.length; i++) {
			// try-with-resources closes each stream; an error on one effect is printed and the
			// loop goes on to the next.
			try (InputStream is = getClass().getResourceAsStream(sfxTrackNames[i])) {
				if (is != null) {
					ByteArrayOutputStream b = new ByteArrayOutputStream(1500);
					byte[] buff = new byte[200];
					int read = 0;
					// Copies in 200-byte chunks into a buffer that starts at 1500 bytes and grows
					// as needed, stopping once read returns -1 at end of stream.
					while ((read = is.read(buff)) > 0) {
						b.write(buff, 0, read);
					}
					sfxSamples[i] = b.toByteArray(); 
				} else {
					sfxSamples[i] = null;
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Play sound effect.
	 * @param sfx index of the sound effect
	 */
	public final void playSfx(int sfx)
	{
		// The id must be a valid index into sfxTrackNames, otherwise the array access throws.
		byte[] sfxData = sfxSamples[sfx];
		if (sfxData == null) { return; }
		
		/* reuse last played track */
		Player p = sfxPlayers[sfx];
		// A cached player is restarted without reapplying the volume, which is why setSfxVolume
		// drops the cache.
		if (p != null) {
			try {
				p.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		try {
			ByteArrayInputStream soundStream = new ByteArrayInputStream(sfxData);
			Player sfxPlayer = Manager.createPlayer(soundStream, "audio/amr");
			sfxPlayer.realize();
			sfxPlayer.setLoopCount(1);
			sfxPlayer.addPlayerListener(playerListener);
			
			// The level is set only when the platform exposes a volume control for this player.
			VolumeControl volume = (VolumeControl) ((Controllable) sfxPlayer).getControl("VolumeControl");
			if (null != volume)  {
				volume.setLevel(sfxVolume);
			}
			sfxPlayer.start();
			// Cached only after a successful start; if creation throws, nothing is stored and the
			// next call tries again.
			sfxPlayers[sfx] = sfxPlayer;
		} catch (IOException | MediaException e) {
			e.printStackTrace();
		}		
	}
	
	public final void playMusic(int music) {
		String[] trackList = musicTracks[music];
		if (trackList == null || trackList.length <= 0) { return; }
		
		// A track is drawn even when the group is already playing and the result goes unused.
		int trackNo = randomIndex(trackList.length);
		
		/* change only if track is different */
		if (musicIndex != music) {
			try {
				if (musicPlayer != null) {
					musicPlayer.stop();
					musicPlayer.close();
					musicPlayer = null;
				}
				if (currentStream != null) {
					currentStream.close();
					currentStream = null;
				}
				// The stream stays open in currentStream while the player reads it, and is closed
				// on the next change or in stopMusic.
				currentStream = getClass().getResourceAsStream(trackList[trackNo]);
				if (currentStream != null) {
					musicPlayer = Manager.createPlayer(currentStream, "audio/midi");
					musicPlayer.realize();
					// A loop count of -1 repeats the track until the player is stopped.
					musicPlayer.setLoopCount(-1);
					
					VolumeControl volume = (VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl");
					if (null != volume)  {
						volume.setLevel(musicVolume);
					}
					
					musicPlayer.start();
				}
				// Recorded even when the resource was not found, so later calls with this id do
				// nothing until stopMusic resets it.
				musicIndex = music;	
			} catch (IOException | MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pick a random track form given list.
	 * @param tracks number of tracks
	 * @return index of the chosen track
	 */
	private static int randomIndex(int tracks)
	{
		// Example: at 123456 ms, 456 * 13 = 5928, and 5928 % 2 = 0 picks the first of two tracks.
		if (tracks == 1) { return 0; }
		
		long t = System.currentTimeMillis();
		int randNo = (int)(t % 1000);
		randNo = randNo * 13;
		
		return randNo % tracks;
	}

	
	public final void stopMusic()
	{
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.close();
				musicPlayer = null;
			}
			if (currentStream != null) {
				currentStream.close();
				currentStream = null;
			}
			// Reset so the next playMusic starts a track even for the id that was just playing.
			musicIndex = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public final int getMusicVolume() {
		return musicVolume;
	}
	
	public final int getSfxVolume() {
		return sfxVolume;
	}
	
}
