/*
 * Form shown after a game to enter a name for a score. It shows the score in a string item above a
 * name field and handles its own two commands. OK reads the score back out of the item, adds the
 * entry to the shared settings store and opens the high score scene. The menu command opens the
 * menu scene. It fills the Scene and Runnable roles with empty methods.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import lormefen.Main;

public final class NameInputForm extends Form
    implements CommandListener, Scene, Runnable
{

    public Command okCommand;
    public Command menuCommand;
    public TextField nameField;
    public StringItem scoreItem;
    public Main main;

    public NameInputForm(Main main, String title, int score)
    {
        super(title);
        okCommand = new Command("\u786E\u5B9A", Command.SCREEN, 1);
        menuCommand = new Command("\u4E3B\u83DC\u5355", Command.SCREEN, 2);
        // The name is limited to 10 characters.
        nameField = new TextField("\u8BF7\u586B\u5165\u60A8\u7684\u59D3\u540D", "", 10, TextField.ANY);
        scoreItem = new StringItem("\u60A8\u7684\u5206\u6570", "0");
        this.main = main;
        // The score is kept only as this text, and commandAction parses it back, which succeeds
        // because it is written here from an int.
        scoreItem.setText(score + "");
        append(scoreItem);
        append(nameField);
        addCommand(okCommand);
        addCommand(menuCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand)
        {
            String name = nameField.getString();
            int score = Integer.parseInt(scoreItem.getText());
            // The name is stored as entered, including an empty string, before the high scores open.
            ImageCache.getSettings().addScore(name, score);
            main.openScene(Scene.SCENE_HIGHSCORE, 0);
        }
        else
        if(command == menuCommand)
            main.openScene(Scene.SCENE_MENU, 1);
    }

    public final void run()
    {
    }

    public final void release()
    {
    }

    public final void pause()
    {
    }

    public final void load(int status)
    {
    }

    /**
     * Reporting 0 means a loading canvas never raises its bar from this scene.
     */
    public final int getProgress()
    {
        return 0;
    }
}
