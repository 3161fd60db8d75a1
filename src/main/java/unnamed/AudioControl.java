/*
 * Declares the audio operations: effect and music volume setters and getters, effect playback by
 * id with sample loading and release, and music playback by id with stop.
 */
package unnamed;

/**
 * Audio playback and volume control.
 *
 */
public interface AudioControl {
	
	public abstract void setSfxVolume(int volume);
	
	public abstract void playSfx(int sfxId);
	
	public abstract void loadSamples();
	
	public abstract void releaseSamples();
	
	public abstract void setMusicVolume(int volume);
	
	public abstract void playMusic(int musicId);
	
	public abstract void stopMusic();
	
	public abstract int getMusicVolume();
	
	public abstract int getSfxVolume();

}
