/*
 * Checks the game's rules one step at a time on a level that quietLevel builds off-screen before
 * each test. Nothing ticks that level, so each board.draw call is one frame the test controls: it
 * moves falling items, tests touches and updates score, lives and state. The ScoreStore tests
 * write through to the phone's record store and prove it by rereading into a new instance. The row
 * and clip tests need no level.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/**
 * The rules the jobs rest on: the top five, the config slots, the rows, the collisions and the
 * clipped drawing.
 */
public class RulesTest {

    GameCanvas game;
    GameBoard board;
    PlayerSprite mouse;

    @Before
    public void quietLevel() throws Exception {
        // menu() makes sure the MIDlet is running, since the level is built on main.
        menu();
        // A level built as the game builds it, but not shown; difficulty 0 spawns nothing.
        game = new GameCanvas(main, 0);
        game.load(0);
        board = game.board;
        board.setDifficulty(0);
        // player1 is cast to PlayerSprite for its posX, posY, timer and isBlinking.
        mouse = (PlayerSprite) game.player1;
        mouse.draw(game.buffer);
        // Mouse 2 is parked at (150, 0), away from where the tests place mouse 1.
        game.player2.setPosition(150, 0);
    }

    @Test
    public void topFiveTakesOnlyHigherScoresShiftsTheRestAndIsReadBack() {
        ScoreStore store = new ScoreStore();
        for (int i = 1; i <= 5; i++) {
            // Scores 10 to 50 go in lowest first, so each new one shifts the earlier ones down.
            store.addScore("p" + i, i * 10);
        }
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, store.scores);
        // A score equal to the lowest one in a full list does not qualify.
        assertFalse(store.isHighScore(10));
        assertFalse(store.addScore("low", 10));
        // 35 lands at index 2, pushing 30 and 20 down and dropping 10.
        store.addScore("new", 35);
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, store.scores);
        assertArrayEquals(new String[] {"p5", "p4", "new", "p3", "p2"}, store.scoreNames);
        ScoreStore reread = new ScoreStore();
        assertArrayEquals(store.scores, reread.scores);
        assertArrayEquals(store.scoreNames, reread.scoreNames);
    }

    @Test
    public void configsKeepTheirSlotDropPastTwelveAndAreReadBack() {
        ScoreStore store = new ScoreStore();
        // Fresh 12-slot arrays, so the keys fill slots 0 to 11 in order and the thirteenth finds
        // no slot.
        store.configKeys = new String[12];
        store.configValues = new String[12];
        for (int i = 0; i < 13; i++) {
            store.setConfig("k" + i, "" + i);
        }
        assertNull(store.getConfig("k12"));
        // Setting an existing key rewrites its own slot, 3, instead of taking a new one.
        store.setConfig("k3", "three");
        assertEquals("k3", store.configKeys[3]);
        // A value that is not a number, and a key that is missing, both read as 0 through
        // getConfigInt.
        assertEquals(0, store.getConfigInt("k3"));
        assertEquals(0, store.getConfigInt("none"));
        // saveConfigs writes the slots out, and the new store reads them back.
        store.saveConfigs();
        ScoreStore reread = new ScoreStore();
        assertEquals("three", reread.getConfig("k3"));
        assertEquals(11, reread.getConfigInt("k11"));
    }

    @Test
    public void rowsAboveAndBelowFollowTheRowList() {
        LevelBackground stage = new LevelBackground(176, 220);
        // The rows lie 44 apart from 89. Out of range the lookups clamp: rowBelow stops at 89 and
        // at 177, one short of the last row, and rowAbove stops at 89 and 221.
        assertArrayEquals(new int[] {89, 133, 177, 221}, stage.getRows());
        assertEquals(133, stage.rowBelow(150));
        assertEquals(89, stage.rowBelow(133));
        assertEquals(89, stage.rowBelow(50));
        assertEquals(177, stage.rowBelow(300));
        assertEquals(177, stage.rowAbove(133));
        assertEquals(89, stage.rowAbove(50));
        assertEquals(221, stage.rowAbove(300));
        // resizeRows(2) gives five rows, the count that level 2 plays on.
        stage.resizeRows(2);
        assertEquals(5, stage.getRows().length);
    }

    @Test
    public void cheeseIsKnockedDownByTheFirstTouchAndScoredByTheSecond() {
        int lane = board.laneY[0];
        // 22 pixels above lane 0 puts mouse 1 on the first cheese. This first touch only knocks it
        // down, setting field 1 to 1, and scores nothing.
        mouse.setPosition(5, lane - 22);
        board.draw(game.buffer);
        assertEquals(1, board.chickens[0][0][1]);
        assertEquals(0, board.score);
        // The mouse moves out of reach for two frames while the cheese falls, and its y in field 2
        // passes the lane.
        mouse.setPosition(5, -100);
        board.draw(game.buffer);
        board.draw(game.buffer);
        int y = board.chickens[0][0][2];
        assertTrue(y > lane);
        assertEquals(0, board.score);
        // 8 pixels above the falling cheese the mouse catches it: field 0 goes to 0, and score and
        // bonus each gain 1.
        mouse.setPosition(5, y - 8);
        board.draw(game.buffer);
        assertEquals(0, board.chickens[0][0][0]);
        assertEquals(1, board.score);
        assertEquals(1, board.bonus);
    }

    @Test
    public void aCupCostsALifeButNotWhileTheMouseBlinksAndTheLastOneEndsTheGame() {
        board.cups[0] = new int[] {mouse.posX + 8, mouse.posY + 8, 0};
        board.draw(game.buffer);
        assertEquals(4, board.lives);
        // The hit starts a blink, and the second draw shows that the same cup costs nothing while
        // the blink lasts.
        assertTrue(mouse.isBlinking());
        board.draw(game.buffer);
        assertEquals(4, board.lives);
        board.lives = 1;
        // A timer of -1 ends the blink, so the cup strikes again, and losing the last life ends
        // the game, state 3.
        mouse.timer = -1;
        board.draw(game.buffer);
        assertEquals(0, board.lives);
        assertEquals(3, game.state);
    }

    @Test
    public void candyGivesALifeOrTenPointsAtFiveLives() {
        board.lives = 4;
        // At 4 of 5 lives the candy adds a life and no points, and its x set to -1 marks it used.
        board.candies[0] = new int[] {mouse.posX + 8, mouse.posY + 4};
        board.draw(game.buffer);
        assertEquals(5, board.lives);
        assertEquals(0, board.score);
        assertEquals(-1, board.candies[0][0]);
        // A second candy at the full five lives gives 10 points, which count towards bonus too.
        board.candies[0] = new int[] {mouse.posX + 8, mouse.posY + 4};
        board.draw(game.buffer);
        assertEquals(5, board.lives);
        assertEquals(10, board.score);
        assertEquals(10, board.bonus);
    }

    @Test
    public void aClipRectBeforeAnySetClipStillLetsDrawsThrough() {
        Image image = Image.createImage(10, 10);
        // clipRect comes before any setClip. getRGB returns ARGB, so opaque red reads 0xffff0000.
        ClippedGraphics g = new ClippedGraphics(10, 10, image.getGraphics());
        g.clipRect(0, 0, 10, 10);
        g.setColor(0xff0000);
        g.fillRect(0, 0, 10, 10);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertEquals(0xffff0000, pixel[0]);
    }
}
