/*
 * Holds shared objects for the whole program: a 30-slot image cache keyed by resource name, a
 * lazily built settings store and one sound manager. getImage looks a name up in the parallel keys
 * and images arrays and, on a miss, loads /res/<name>.png and stores it in a free slot.
 * releaseImage empties that slot so the image can be collected.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    public static Image images[] = new Image[30];
    public static String keys[] = new String[30];
    public static ScoreStore settings;
    /**
     * Built during class initialisation, and its constructor calls getSettings, which creates the
     * store because settings is still null at that point.
     */
    public static SoundManager sound = new SoundManager();

    public static synchronized ScoreStore getSettings()
    {
        if(settings == null)
            settings = new ScoreStore();
        return settings;
    }

    public static synchronized Image getImage(String s)
    {
        int i;
        if((i = indexOf(s)) != -1)
            return images[i];
        try
        {
            Image image;
            if((image = Image.createImage("/res/" + s + ".png")) == null)
                return null;
            cacheImage(s, image);
            return image;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        return null;
    }

    private static int indexOf(String s)
    {
        for(int i = 0; i < keys.length; i++)
            if(keys[i] != null && keys[i].equals(s))
                return i;

        return -1;
    }

    private static void cacheImage( String key, Image image)
    {
        // Takes the last empty slot, since each later match overwrites an earlier one.
        int i = -1;
        for(int j = 0; j < keys.length; j++)
            if(keys[j] == null)
                i = j;

        keys[i] = key;
        images[i] = image;
    }

    public static void releaseImage( String s)
    {
        int i;
        if((i = indexOf(s)) == -1)
        {
            return;
        } else
        {
            keys[i] = null;
            images[i] = null;
            System.gc();
            return;
        }
    }

    public static SoundManager getSoundManager()
    {
        return sound;
    }
}
