/*
 * Runs ticks on its own thread: unless stopped, each pass calls the shared runnable when not
 * paused, then sleeps 120 ms, so ticks come about every 120 ms plus the tick's own time. It starts
 * paused, and other threads steer it by setting the volatile pause and stop flags and by swapping
 * runnable.
 */
package unnamed;

import lormefen.Main;

public final class GameLoopThread extends Thread
{
    public Runnable runnable;
    public Main main;
    public volatile boolean pause;
    public volatile boolean stop;

    public GameLoopThread(Main main)
    {
        pause = true;
        stop = false;
        this.main = main;
    }

    public final void run()
    {
        while(!stop) 
        {
            if(!pause)
                try
                {
                    if(runnable != null)
                        runnable.run();
                    else
                        System.out.println("runnable is null.");
                }
                catch(Exception exception)
                {
                    // Any exception from a tick ends this loop for good after opening the menu.
                    exception.printStackTrace();
                    main.openScene(Scene.SCENE_MENU, 1);
                    break;
                }
            try
            {
                Thread.sleep(120L);
            }
            catch(InterruptedException interruptedexception)
            {
                // An interrupt during the sleep ends the loop the same way a failed tick does,
                // with the menu opened first.
                interruptedexception.printStackTrace();
                main.openScene(Scene.SCENE_MENU, 1);
                break;
            }
        }
    }
}
