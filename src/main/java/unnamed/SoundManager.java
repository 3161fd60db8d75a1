/*
 * Front end for game audio that keeps the music and effect switches and volumes in the shared
 * settings store and forwards playback to a player object. The constructor reads the saved
 * switches. Only if the MMAPI Manager class loads does it create the player by reflection, apply
 * the saved switches and volumes, and start a dispatcher thread for effects. Each playback call
 * first checks that a player exists and that its switch is on, and effects are handed to the
 * dispatcher instead of being played directly. The set methods update settings in memory, and
 * saveSettings writes them out.
 */
package unnamed;

public final class SoundManager
    implements AudioControl
{
    public boolean bgmEnabled;
    public boolean soundEffectEnabled;
    public boolean playerReady;
    public int playerType;
    public AudioControl player;
    public CommandDispatcher sfxDispatcher;

    public SoundManager()
    {
        bgmEnabled = false;
        soundEffectEnabled = false;
        playerReady = false;
        playerType = 0;
        sfxDispatcher = null;
        // Missing keys leave both switches false.
        String s = ImageCache.getSettings().getConfig("BGMEnable");
        String s1 = ImageCache.getSettings().getConfig("SoundEffect");
        if(s != null)
            bgmEnabled = s.equals("true");
        if(s1 != null)
            soundEffectEnabled = s1.equals("true");
        try
        {
            playerReady = false;
            if(!playerReady)
            {
                // Only set up audio when the MMAPI is available
                Class.forName("javax.microedition.media.Manager");
                // Both fields must be set before createPlayer runs, since it returns null unless
                // playerReady is true and playerType is 1.
                playerType = 1;
                playerReady = true;
                player = createPlayer();
                // Without a player the sound stays off, and the settings screen shows 无效.
                if(player == null)
                {
                    playerReady = false;
                    return;
                }
                int i = ImageCache.getSettings().getConfigInt("BGMVolume");
                int j = ImageCache.getSettings().getConfigInt("EffectVolume");
                setBgmEnabled(bgmEnabled);
                setSoundEffectEnabled(soundEffectEnabled);
                // A disabled channel gets volume 0, and because the setters write back to
                // settings, its saved volume becomes 0 as well.
                setMusicVolume(bgmEnabled ? i : 0);
                setSfxVolume(soundEffectEnabled ? j : 0);
                // The dispatcher runs on its own thread. playSfx hands it work through
                // sfxId.
                sfxDispatcher = new CommandDispatcher(player);
                (new Thread(sfxDispatcher)).start();
            }
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            classnotfoundexception.printStackTrace();
        }
    }

    private AudioControl createPlayer()
    {
        try
        {
            AudioControl audiocontrol;
            if(playerReady)
                switch(playerType)
                {
                case 1:
                    // The class is loaded by name, so any failure to find or build it is caught
                    // below and yields null, which the constructor treats as having no audio.
                    audiocontrol = (AudioControl)Class.forName("unnamed.AudioManager").newInstance();
                    break;
                default:
                    return null;
                }
            else
                return null;
            return audiocontrol;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }

    public static void saveSettings()
    {
        ImageCache.getSettings().saveConfigs();
    }

    public final void setSoundEffectEnabled(boolean flag)
    {
        soundEffectEnabled = flag;
        ImageCache.getSettings().setConfig("SoundEffect", flag + "");
        // Samples follow the switch: they are loaded when it is on and released when it is off.
        if(soundEffectEnabled)
            player.loadSamples();
        else
            player.releaseSamples();
    }

    public final void setBgmEnabled(boolean flag)
    {
        bgmEnabled = flag;
        ImageCache.getSettings().setConfig("BGMEnable", flag + "");
    }

    public final void stopMusic()
    {
        if(player != null)
            player.stopMusic();
    }

    public final void playMusic( int i)
    {
        if(player == null)
            return;
        if(bgmEnabled)
            player.playMusic(i);
    }

    public final void playSfx( int i)
    {
        if(player == null)
        {
            return;
        } else
        {
            if(!soundEffectEnabled)
                return;
            // Setting sfxId and notifying while holding the player's monitor wakes one thread
            // waiting on that object.
            synchronized(player)
            {
                sfxDispatcher.sfxId = i;
                player.notify();
                return;
            }
        }
    }

    public final void releaseSamples()
    {
        player.releaseSamples();
    }

    public final void loadSamples()
    {
        player.loadSamples();
    }

    public final void setMusicVolume(int i)
    {
        ImageCache.getSettings().setConfig("BGMVolume", i + "");
        player.setMusicVolume(i);
    }

    public final void setSfxVolume(int i)
    {
        ImageCache.getSettings().setConfig("EffectVolume", i + "");
        player.setSfxVolume(i);
    }

    public final int getMusicVolume()
    {
        // Without a player, volumes read as 0.
        return player == null ? 0 : player.getMusicVolume();
    }

    public final int getSfxVolume()
    {
        return player == null ? 0 : player.getSfxVolume();
    }
}
