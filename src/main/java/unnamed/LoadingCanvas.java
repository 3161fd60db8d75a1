/*
 * Shows a progress bar while the next scene is built on a background thread. startLoad records the
 * scene number and index and starts a thread that releases the current scene, asks main to create
 * the next one, loads it and hands it to main, moving progress through 0, 5, 10, 20 and 100. run,
 * meant to be called repeatedly, copies the scene's own progress when it is higher and repaints.
 * paint draws the bar from progress.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import lormefen.Main;

public final class LoadingCanvas extends Canvas implements Runnable
{
    public int progress;
    public int width;
    public int height;
    public Main main;
    public Scene currentScene;
    public Scene nextScene;
    public int scene;
    public int index;

    public LoadingCanvas(Main main)
    {
        progress = 0;
        setFullScreenMode(true);
        this.main = main;
        width = getWidth();
        height = getHeight();
    }

    public final void reset()
    {
        progress = 0;
        currentScene = null;
        nextScene = null;
        scene = 0;
        index = 0;
    }

    public final void startLoad(int scene, int index)
    {
        this.scene = scene;
        this.index = index;
        nextScene = null;
        (new Thread() {
            private final LoadingCanvas canvas = LoadingCanvas.this;

            public final void run()
            {
                canvas.progress = 0;
                if(canvas.currentScene != null)
                    canvas.currentScene.release();
                canvas.progress = 5;
                System.gc();
                canvas.progress = 10;
                canvas.nextScene = canvas.main.createScene(canvas.scene, canvas.index);
                if(canvas.nextScene != null)
                {
                    canvas.progress = 20;
                    // load receives the current progress value, which is 20 at this point.
                    canvas.nextScene.load(canvas.progress);
                    canvas.progress = 100;
                    canvas.main.setScene(canvas.nextScene);
                }
            }
        }).start();
    }

    public final void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        // For a 240 by 320 screen: bar width 180, top 256, left 30. At progress 50 the fill is 90
        // pixels wide and 2 high inside the 4-pixel outline.
        int i = width / 4 * 3;
        int j = height / 5 * 4;
        int k = width / 2 - i / 2;
        g.setColor(0xffffff);
        g.drawRect(k, j, i, 4);
        int l = i * progress / 100;
        g.setColor(0xff6633);
        g.fillRect(k + 1, j + 1, l, 2);
    }

    public final void run()
    {
        if(nextScene != null)
        {
            int i;
            if((i = nextScene.getProgress()) > 100)
                progress = 99;
            // Otherwise progress is only raised here, never lowered.
            else if(progress < i)
                progress = i;
        }
        repaint();
    }
}
