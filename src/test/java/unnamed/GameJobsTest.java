/*
 * Every test runs in the one MIDlet that Phone starts per JVM, so each reaches a known scene
 * through menu() or newGame(), whatever the previous test left. Keys go in through Phone's press
 * and key, which return only after the host has handled them. To force a situation, a test writes
 * GameCanvas and GameBoard fields such as cheese, cups and lives, and lets the running ticker
 * react. The states read back are MenuCanvas 0 opening, 1 menu, 2 settings and 3 help, and
 * GameCanvas 1 playing, 2 level cleared, 3 game over and 4 pause. clearLevel and loseLastLife also
 * serve BillingTest.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** One test a job of the running game, each begun from the main menu. */
public class GameJobsTest {

    @Test
    public void menuHighlightWrapsAndOpensTheItem() throws Exception {
        MenuCanvas menu = menu();
        menu.select = 0;
        // The menu has six items, 0 to 5. UP from the first wraps to the last, and DOWN from the
        // last wraps back to the first.
        press(Canvas.UP);
        assertEquals(5, menu.select);
        press(Canvas.DOWN);
        assertEquals(0, menu.select);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        // The pound key opens the highlighted item just as FIRE does; item 2 is the settings,
        // state 2.
        key(Canvas.KEY_POUND);
        assertEquals(2, menu.state);
    }

    @Test
    public void newGameRunsTheMiceAndScoresCaughtCheese() throws Exception {
        GameCanvas game = newGame();
        assertEquals(1, game.level);
        assertEquals(1, game.state);
        assertEquals(0, game.board.score);
        // Screen y grows downward, so climbing a row lowers getY.
        int bottom = game.player1.getY();
        press(Canvas.UP);
        waitFor("mouse 1 to climb a row", () -> game.player1.getY() < bottom);
        waitFor("a caught cheese", () -> game.board.score > 0);
        int x = game.player1.getX();
        // RIGHT stays held rather than pressed and released, so the mouse keeps running over many
        // ticks. The 20-pixel margin tells a run from a single step.
        keypad().keyPressed(code(Canvas.RIGHT));
        waitFor("mouse 1 to run right", () -> game.player1.getX() > x + 20);
        waitFor("mouse 2 to follow", () -> game.player2.getX() > x);
        // Releasing it leaves no held key behind for the next test.
        keypad().keyReleased(code(Canvas.RIGHT));
    }

    @Test
    public void clearedLevelLeadsToALargerNextLevel() throws Exception {
        GameCanvas game = newGame();
        clearLevel(game);
        press(Canvas.FIRE);
        assertEquals(2, game.level);
        assertEquals(1, game.state);
        // Level 2 is built with five rows and four cheese lanes.
        assertEquals(5, game.stage.getRows().length);
        assertEquals(4, game.board.chickens.length);
    }

    @Test
    public void gameOverRestartsAndItsRechargeAnswersUnpaid() throws Exception {
        GameCanvas game = newGame();
        loseLastLife(game);
        // The first game over restarts on FIRE, back to level 1 with five lives.
        press(Canvas.FIRE);
        assertEquals(1, game.state);
        assertEquals(1, game.level);
        assertEquals(5, game.board.lives);
        loseLastLife(game);
        // The second time, DOWN then FIRE take the recharge and open its prompt, state 5. No
        // gateway is registered, so sending ends on the unpaid answer, state 10, and no life is
        // given.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(5, game.state);
        press(Canvas.FIRE);
        waitFor("the billing answer", () -> game.state == 10);
        assertTrue(game.board.lives <= 0);
        // UP then FIRE leave to the menu.
        press(Canvas.UP);
        press(Canvas.FIRE);
        scene(MenuCanvas.class);
    }

    @Test
    public void pauseResumesAndLeavingSavesProgress() throws Exception {
        GameCanvas game = newGame();
        // The raw key code -6 opens the pause screen, state 4, and FIRE on it resumes.
        key(-6);
        assertEquals(4, game.state);
        press(Canvas.FIRE);
        assertEquals(1, game.state);
        press(Canvas.FIRE);
        // Lives are set to 3 rather than the default 5, so the saved s-lif value can come only
        // from this game.
        game.board.lives = 3;
        press(Canvas.UP);
        press(Canvas.FIRE);
        scene(MenuCanvas.class);
        // The level is read from the shared settings, and the lives through a fresh ScoreStore,
        // which shows that they reached the record store.
        assertEquals(1, ImageCache.getSettings().getConfigInt("s-lvl"));
        assertEquals(3, new ScoreStore().getConfigInt("s-lif"));
    }

    @Test
    public void continueBringsBackASavedLevelOnce() throws Exception {
        GameCanvas game = newGame();
        clearLevel(game);
        press(Canvas.FIRE);
        // Odd lives and score on level 2 make the continued game's values traceable.
        game.board.lives = 2;
        game.board.score = 9;
        press(Canvas.FIRE);
        press(Canvas.UP);
        press(Canvas.FIRE);
        // Menu item 1 continues the saved game.
        choose(scene(MenuCanvas.class), 1);
        GameCanvas continued = scene(GameCanvas.class);
        assertEquals(2, continued.level);
        assertEquals(2, continued.board.lives);
        assertEquals(9, continued.board.score);
        // menu() returns through openScene rather than through the keys that saved above. This
        // second continue therefore starts at level 1, because the first continue used up the
        // save.
        choose(menu(), 1);
        assertEquals(1, scene(GameCanvas.class).level);
    }

    @Test
    public void settingsLevelsExcludeEachOtherAndLeavingStartsTheMusic() throws Exception {
        // Effects at level 2, at ten volume per level, give 20.
        MenuCanvas menu = effectsLevel(2);
        SoundManager sound = ImageCache.getSoundManager();
        assertTrue(sound.playerReady);
        assertEquals(2, menu.effectLevel);
        assertEquals(20, sound.getSfxVolume());
        assertTrue(sound.soundEffectEnabled);
        assertEquals(0, menu.musicLevel);
        assertFalse(sound.bgmEnabled);
        // UP moves to the music row above effects. RIGHT raises music to 1, volume 10, and turns
        // the effects off and to 0, because the two exclude each other.
        press(Canvas.UP);
        press(Canvas.RIGHT);
        assertEquals(1, menu.musicLevel);
        assertEquals(10, sound.getMusicVolume());
        assertEquals(0, menu.effectLevel);
        assertFalse(sound.soundEffectEnabled);
        // FIRE leaves the settings for the menu, whose track, index 0, starts then.
        press(Canvas.FIRE);
        assertEquals(1, menu.state);
        assertEquals(0, ((AudioManager) sound.player).musicIndex);
    }

    @Test
    public void settingsComeBackFromTheRecordStoreAfterARestart() throws Exception {
        effectsLevel(3);
        // By the time the menu is back, the effects level is in the record store, which the
        // rebuild below reads.
        press(Canvas.FIRE);
        // A restart: the settings and the sound are built anew from the phone's record stores.
        ImageCache.settings = null;
        SoundManager restarted = new SoundManager();
        assertTrue(restarted.soundEffectEnabled);
        assertEquals(30, restarted.getSfxVolume());
        assertFalse(restarted.bgmEnabled);
        assertEquals(0, restarted.getMusicVolume());
    }

    @Test
    public void highScoresShowAndAnyKeyGoesBack() throws Exception {
        highlight(menu(), 3);
        // Only the press is sent here, so that the release can be checked on its own below.
        keypad().keyPressed(code(Canvas.FIRE));
        HighScoreCanvas scores = scene(HighScoreCanvas.class);
        // The release of the key that opened the list keeps it shown.
        keypad().keyReleased(code(Canvas.FIRE));
        handled();
        // The pause gives a wrongly handled release time to switch the scene before the check.
        Thread.sleep(300);
        assertSame(scores, main.screen);
        // Painting onto a 176×220 off-screen image runs the list's drawing, and any throw there
        // fails the test.
        scores.paint(Image.createImage(176, 220).getGraphics());
        press(Canvas.LEFT);
        scene(MenuCanvas.class);
    }

    @Test
    public void helpIsWrappedAndPaged() throws Exception {
        MenuCanvas menu = menu();
        // Leaving the settings can leave updataScreen cleared; opening the help still paints it.
        menu.updataScreen = false;
        choose(menu, 4);
        assertEquals(3, menu.state);
        waitFor("the help's first paint", () -> menu.aboutStr != null);
        // One DOWN at a time, each read after its repaint, until DOWN no longer turns a page.
        int last = -1;
        // The loop is capped at 20 turns, so a help that never stops paging fails the assert
        // instead of looping.
        for (int i = 0; i < 20 && menu.seite > last; i++) {
            last = menu.seite;
            press(Canvas.DOWN);
            painted(menu);
        }
        assertEquals("DOWN stops at the last page", last, menu.seite);
        // More than one page, so the text ran past a single screen.
        assertTrue(last > 0);
        press(Canvas.UP);
        painted(menu);
        assertEquals(last - 1, menu.seite);
        // FIRE closes the help back to the menu, state 1.
        press(Canvas.FIRE);
        assertEquals(1, menu.state);
    }

    @Test
    public void nameEntryStoresTheHighScore() throws Exception {
        GameCanvas game = newGame();
        game.board.score = 40;
        loseLastLife(game);
        assertTrue(game.highScoreUnlocked);
        // With the high score unlocked, the same DOWN and FIRE that reach the recharge after a
        // plain game over open the name form.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        NameInputForm form = scene(NameInputForm.class);
        assertEquals("40", form.scoreItem.getText());
        form.nameField.setString("Mimi");
        // OK reaches the form through the host's command action, as if its soft key were pressed.
        MIDletBridge.getMIDletAccess(main).getDisplayAccess().commandAction(form.okCommand, form);
        scene(HighScoreCanvas.class);
        ScoreStore stored = new ScoreStore();
        // A fresh ScoreStore reads the record store, so the name and score were saved, at the top.
        assertEquals("Mimi", stored.scoreNames[0]);
        assertEquals(40, stored.scores[0]);
    }

    @Test
    public void musicFollowsTheScenesAndTheJumpEffectReachesThePlayer() throws Exception {
        SoundManager sound = ImageCache.getSoundManager();
        AudioManager player = (AudioManager) sound.player;
        // Effects off and music on, so the track index follows the scenes: 1 in play, 2 after game
        // over and 0 in the menu.
        sound.setSoundEffectEnabled(false);
        sound.setBgmEnabled(true);
        GameCanvas game = newGame();
        assertEquals(1, player.musicIndex);
        loseLastLife(game);
        waitFor("the game-over track", () -> player.musicIndex == 2);
        press(Canvas.UP);
        press(Canvas.FIRE);
        scene(MenuCanvas.class);
        assertEquals(0, player.musicIndex);

        sound.setBgmEnabled(false);
        sound.setSoundEffectEnabled(true);
        newGame();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is swapped only after newGame, so it catches just what the jump prints.
        System.setErr(new PrintStream(log, true));
        try {
            press(Canvas.UP);
            // The host makes no AMR player, so AudioManager.playSfx fails on the dispatcher's
            // thread, which prints where it was.
            waitFor("the jump effect", () -> log.toString().contains("at unnamed.AudioManager.playSfx"));
            assertTrue(log.toString().contains("at unnamed.CommandDispatcher.run"));
        } finally {
            System.setErr(err);
            // Effects go back off so that later tests print no such traces.
            sound.setSoundEffectEnabled(false);
        }
    }

    @Test
    public void withoutAnAudioPlayerTheSoundIsBuiltOffAndSilent() throws Exception {
        // Called first so that the emulator is running before this copy of SoundManager is built.
        menu();
        // A SoundManager of its own class loader, which cannot find the audio player's class.
        Class<?> type = new ClassLoader(SoundManager.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.equals("unnamed.AudioManager")) {
                    throw new ClassNotFoundException(name);
                }
                // Every other class comes from the parent, so the copy shares them with the test.
                if (!name.equals("unnamed.SoundManager")) {
                    return super.loadClass(name, resolve);
                }
                // SoundManager is defined here from its own .class bytes, so its reference to
                // AudioManager resolves through this loader and meets the refusal above. Loaded by
                // the parent instead, it would find the player.
                try {
                    byte[] code = Files.readAllBytes(Paths.get(SoundManager.class.getResource("SoundManager.class").toURI()));
                    return defineClass(name, code, 0, code.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }.loadClass("unnamed.SoundManager");
        // The copy is a different class from the test's SoundManager, so it can be reached only by
        // reflection.
        Object sound = type.newInstance();
        assertFalse(type.getField("playerReady").getBoolean(sound));
        assertEquals(0, type.getMethod("getMusicVolume").invoke(sound));
        assertEquals(0, type.getMethod("getSfxVolume").invoke(sound));
        // With no player, playMusic still returns normally; a throw would surface here as
        // InvocationTargetException.
        type.getMethod("playMusic", int.class).invoke(sound, 0);
    }

    @Test
    public void hostPauseShowsThePauseScreenAndKeepsTheScene() throws Exception {
        GameCanvas game = newGame();
        // pauseApp is called as the host calls it, not through a key, and the game drops into its
        // pause state.
        MIDletBridge.getMIDletAccess(main).pauseApp();
        assertEquals(4, game.state);
        MIDletBridge.getMIDletAccess(main).startApp();
        // Half a second for any scene change that startApp might make, before checking that none
        // happened.
        Thread.sleep(500);
        assertSame(game, main.screen);
        assertSame(game, main.display.getCurrent());
    }

    /** Waits until the menu has asked for the repaint that a key press wants, and it is served. */
    static void painted(MenuCanvas menu) {
        waitFor("the repaint", () -> !menu.updataScreen);
        // handled then lets the events left from that paint finish before the page is read.
        handled();
    }

    /** Opens the settings and sets the effect level, from off upwards. */
    static MenuCanvas effectsLevel(int level) throws Exception {
        choose(menu(), 2);
        MenuCanvas menu = scene(MenuCanvas.class);
        assertEquals(2, menu.state);
        // Row 1 is the effects row.
        while (menu.setting != 1) {
            press(Canvas.DOWN);
        }
        // Eleven LEFT presses bring any level up to 11 down to off, so the RIGHT presses count
        // from 0.
        for (int i = 0; i < 11; i++) {
            press(Canvas.LEFT);
        }
        for (int i = 0; i < level; i++) {
            press(Canvas.RIGHT);
        }
        return menu;
    }

    static void clearLevel(GameCanvas game) {
        // Zeroing the first field of every cheese leaves none standing. The running ticker then
        // notices this and ends the level on its own.
        for (int[][] lane : game.board.chickens) {
            for (int[] cheese : lane) {
                cheese[0] = 0;
            }
        }
        waitFor("the level to clear", () -> game.state == 2);
    }

    /** Drops a cup on mouse 1 with one life left. */
    static void loseLastLife(GameCanvas game) {
        // One life left, so the hit ends the game.
        game.board.lives = 1;
        // Cup 0 is moved 8 pixels into mouse 1 on both axes, with its third field 0, the spot
        // where RulesTest shows that a cup costs a life.
        int[] cup = game.board.cups[0];
        cup[2] = 0;
        cup[1] = game.player1.getY() + 8;
        cup[0] = game.player1.getX() + 8;
        waitFor("game over", () -> game.state == 3);
    }
}
