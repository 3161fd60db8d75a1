/*
 * Runs one game session on a full-screen canvas. load builds the level, images, score store, both
 * mice and a background SMS thread, raising loadStep as it goes. After that, paint and keyPressed
 * dispatch on the integer state to draw and drive the playing screen and its overlay menus. Every
 * screen is drawn into the off-screen backBuffer through ClippedGraphics and then copied to the
 * display in one drawImage. States 11 and 12 show a waiting screen whose repaint notifies
 * SmsThread, which sends a text message and moves the canvas to a success or failure state.
 * Progress is kept in the settings keys s-lvl, s-lif and s-sco, plus one lve key per gated level.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import lormefen.Main;

/**
 * Implements Scene for the host Main and Runnable so that each run call requests a full repaint.
 * The fields are public: SmsThread reads and writes them directly, and the canvas itself is passed
 * to GameBoard and PlayerSprite through their constructors.
 */
public final class GameCanvas extends Canvas implements Scene, Runnable {

    public Main main;
    public GameBoard board;
    public LevelBackground stage;
    public Actor player1;
    public Actor player2;
    /**
     * Incremented on every game-over paint; its parity picks which of the two angel frames shows.
     */
    public int animFrame = 0;

    public Image backBuffer;
    public ClippedGraphics buffer;

    public Image heartImage;
    public Image gameOverImage;
    public Image angelImage;
    public Image menuImage;
    public Image cursorImage;
    public Image moreIcon;
    public Image introImage;
    /**
     * Highlighted row of whichever menu is showing. It is shared by all menus, and the key
     * handlers wrap it back into range only when UP or DOWN is pressed.
     */
    public int selectedIndex = 0;
    /**
     * Cycles 0 to 3. It advances once per drawButtons call, when the selected row is drawn, and
     * pushes the two cursor arrows outward by that many pixels.
     */
    public int cursorPhase = 0;

    public Font smallFont;
    public Font largeFont;
    public int screenWidth;
    public int screenHeight;
    /**
     * These are defaults only; initLevel, resetLevel and goToNextLevel replace both with the
     * stage's viewWidth and viewHeight.
     */
    public int mapWidth = 176;
    public int mapHeight = 296;
    /**
     * Camera translation applied to the buffer in paintGame. It is 0 or negative when the map is
     * larger than the screen, so a map point at x appears at x + offsetX.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Size of the area that overlay screens centre on the screen, copied from the stage's offsetX
     * and offsetY.
     */
    public int viewWidth;
    public int viewHeight;
    public ScoreStore scores;
    public int level = 1;
    /**
     * Sticky flag: setState sets it once scores.isHighScore accepts board.score, and only
     * resetLevel clears it. When it is set, the pause, level-clear, game-over and purchase-failure
     * menus gain one extra row that opens the name-entry scene.
     */
    public boolean highScoreUnlocked = false;

    /**
     * Raw help paragraphs. On first use wrapText splits each one into screen-width pieces and
     * caches them in rechargeLines and restartLines.
     */
    public String[] rechargeMessage = new String[]{"\u8bf4\u660e\uff1a", "\u5145\u7535\u53ef\u4ee5\u7ed9\u8001\u9f20\u52a0\u6ee1\u8840\uff0c\u7ee7\u7eed\u672c\u5173\u6e38\u620f\uff0c\u5e76\u4fdd\u7559\u5206\u6570\u3002\u6536\u8d391\u5143\u3002"};
    public String[] restartMessage = new String[]{"\u8bf4\u660e\uff1a", "\u60a8\u9700\u8981\u91cd\u65b0\u6fc0\u6d3b\u6e38\u620f\uff0c\u5f00\u542f\u4e0b\u4e00\u5173\uff0c\u6536\u8d391\u5143\u3002"};
    public String[] rechargeLines;
    public String[] restartLines;
    /**
     * Page of the help dialog. DOWN may push it past the last page; drawDialog clamps it back
     * before drawing.
     */
    public int scrollIndex = 0;
    /**
     * The help screens redraw only while this is true, since their content changes only on a key
     * press. The help key handlers set it and the help painters clear it.
     */
    public boolean needsRedraw = true;
    /**
     * Screen selector read by paint and keyPressed: 1 is play, 2 to 6 are menus and help dialogs,
     * 7 to 10 are purchase results, and 11 and 12 wait for the SMS. The value -1 is set while
     * handing over to another scene; it matches no branch, so nothing is drawn or handled.
     */
    public int state = 0;
    /**
     * Loading progress from 0 to 100, exposed through getProgress while load runs.
     */
    public int loadStep = 0;
    /**
     * Set by the constructor; the value 1 makes initLevel try to resume a saved game.
     */
    public int mode = 0;
    public SmsThread smsThread;
    /**
     * Flips on each moveOpponent call while the mice are apart, so the second mouse's step grows
     * by at most one every other frame.
     */
    public boolean opponentToggle = false;

    public GameCanvas(Main gameMain, int gameMode) {
        mode = gameMode;
        setFullScreenMode(true);
        // The state is assigned directly rather than through setState, because setState reads
        // board and scores and neither exists until load.
        state = 1;
        main = gameMain;
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public final int getProgress() {
        return loadStep;
    }

    public final void load(int step) {
        // The step argument only seeds loadStep until initLevel sets it to 20. The order of the
        // calls matters: initSprites needs the stage built by initLevel, and initScores must run
        // before any setState call. The SMS thread starts last and blocks until a waiting screen
        // notifies it.
        loadStep = step;
        ImageCache.getSoundManager().playMusic(1);
        initLevel();
        loadImages();
        initScores();
        initSprites();
        smsThread = new SmsThread();
        smsThread.start();
    }

    private void initLevel() {
        stage = new LevelBackground(screenWidth, screenHeight);
        board = new GameBoard(this, stage);
        board.setStep(3, 3);
        // In resume mode, a saved level above 1 restores the level, row layout, difficulty, lives
        // and score. s-lvl is then written back as 0, so the saved game is used only once.
        if (mode == 1) {
            int savedLevel = ImageCache.getSettings().getConfigInt("s-lvl");
            if (savedLevel > 1) {
                level = savedLevel;
                stage.resizeRows(savedLevel);
                board.setDifficulty(savedLevel);
                int savedLives = ImageCache.getSettings().getConfigInt("s-lif");
                board.lives = savedLives;
                int savedScore = ImageCache.getSettings().getConfigInt("s-sco");
                board.score = savedScore;
                ImageCache.getSettings().setConfig("s-lvl", "0");
                ImageCache.getSettings().saveConfigs();
                board.reloadLevel();
            }
        } else {
            board.setDifficulty(1);
        }

        // The stage dimensions are copied cross-named: the map size comes from
        // viewWidth/viewHeight and the overlay area from offsetX/offsetY. resetLevel and
        // goToNextLevel repeat the same four assignments after resizing.
        mapWidth = stage.viewWidth;
        mapHeight = stage.viewHeight;
        viewWidth = stage.offsetX;
        viewHeight = stage.offsetY;
        loadStep = 20;
    }

    private void loadImages() {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        loadStep = 25;
        heartImage = ImageCache.getImage("heart");
        gameOverImage = ImageCache.getImage("gameover");
        angelImage = ImageCache.getImage("angelmice");
        loadStep = 30;
        cursorImage = ImageCache.getImage("aro");
        menuImage = ImageCache.getImage("menu");
        moreIcon = ImageCache.getImage("iaro");
        introImage = ImageCache.getImage("intro");
        loadStep = 40;
        // The back buffer is screen-sized, and ClippedGraphics wraps its Graphics so every painter
        // draws here before the single copy to the display.
        backBuffer = Image.createImage(screenWidth, screenHeight);
        loadStep = 50;
        buffer = new ClippedGraphics(screenWidth, screenHeight, backBuffer.getGraphics());
        loadStep = 60;
    }

    private void initScores() {
        // Scores and saved settings share the one object returned by ImageCache.getSettings, which
        // setState later queries for high scores.
        scores = ImageCache.getSettings();
        loadStep = 70;
    }

    private void initSprites() {
        // Both mice start on the last row, 22 pixels above its y, at x 10 and x 7. The first gets
        // an x step of 6 and the second 4, which moveOpponent later raises toward the first's.
        player1 = new PlayerSprite("mice1", this, stage);
        player1.setState(21);
        player1.setStep(6, 7);
        player1.setPosition(10, stage.rowYs[stage.rowYs.length - 1] - 22);
        loadStep = 80;
        player2 = new PlayerSprite("mice2", this, stage);
        player2.setState(21);
        player2.setStep(4, 7);
        player2.setPosition(7, stage.rowYs[stage.rowYs.length - 1] - 22);
        loadStep = 85;
        loadStep = 100;
    }

    public final void paint(Graphics g) {
        // States 7 and 9 share the success screen, 8 and 10 share the failure screen, and 11 and
        // 12 share the waiting screen. They differ only in what their key handlers or SmsThread do
        // next.
        switch (state) {
            case 1:
                paintGame(g);
                break;
            case 2:
                paintLevelClear(g);
                break;
            case 3:
                paintGameOver(g);
                break;
            case 4:
                paintPaused(g);
                break;
            case 5:
                paintRechargeHelp(g);
                break;
            case 6:
                paintRestartHelp(g);
                break;
            case 7:
            case 9:
                paintPurchaseOk(g);
                break;
            case 8:
            case 10:
                paintPurchaseFailed(g);
                break;
            case 11:
            case 12:
                paintSending(g);
        }
    }

    private void paintSending(Graphics g) {
        // Centres the overlay area. With a 240-pixel screen and a 176-pixel viewWidth, dx is (240
        // - 176) / 2 = 32; setOffset then shifts later drawing so that overlay coordinates start
        // at 0.
        int dx = (screenWidth - viewWidth) / 2;
        int dy = (screenHeight - viewHeight) / 2;
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setOffset(dx, dy);
        stage.drawTiles(buffer);
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setColor(16737843);
        buffer.setFont(largeFont);
        char[] text = "\u6b63\u5728\u53d1\u9001\uff0c\u8bf7\u7a0d\u5019...".toCharArray();
        int textW = largeFont.charsWidth(text, 0, text.length);
        int x = (viewWidth - textW) / 2;
        int y = viewHeight / 3;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, the anchor used for every draw in this class.
        buffer.drawChars(text, 0, text.length, x, y, 20);
        g.drawImage(backBuffer, 0, 0, 20);
        // Called on every paint of this screen to wake SmsThread. Once the thread moves the state
        // on, this painter stops running. A notify that arrives while the thread is busy sending
        // wakes nobody.
        notifySender();
    }

    private void paintPurchaseFailed(Graphics g) {
        int dx = (screenWidth - viewWidth) / 2;
        int dy = (screenHeight - viewHeight) / 2;
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setOffset(dx, dy);
        stage.drawTiles(buffer);
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setColor(16737843);
        buffer.setFont(largeFont);
        char[] text = "\u8ba1\u8d39\u5931\u8d25\uff01".toCharArray();
        int textW = largeFont.charsWidth(text, 0, text.length);
        int x = (viewWidth - textW) / 2;
        int y = viewHeight / 3;
        buffer.drawChars(text, 0, text.length, x, y, 20);
        y += largeFont.getHeight() + 5;
        int menuX = viewWidth / 2 - menuImage.getWidth() / 2;
        String[] labels;
        // Three or four rows, matching end in handleFailKey, which is 2 or 3 depending on
        // highScoreUnlocked.
        if (highScoreUnlocked) {
            labels = new String[]{"\u91cd   \u8bd5", "\u91cd\u65b0\u5f00\u59cb", "\u9ad8   \u5206", "\u9000   \u51fa"};
        } else {
            labels = new String[]{"\u91cd   \u8bd5", "\u91cd\u65b0\u5f00\u59cb", "\u9000   \u51fa"};
        }
        drawButtons(buffer, labels, menuX, y);
        g.drawImage(backBuffer, 0, 0, 20);
    }

    private void paintPurchaseOk(Graphics g) {
        int dx = (screenWidth - viewWidth) / 2;
        int dy = (screenHeight - viewHeight) / 2;
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setOffset(dx, dy);
        stage.drawTiles(buffer);
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setColor(16737843);
        buffer.setFont(largeFont);
        char[] text = "\u8ba1\u8d39\u6210\u529f\uff01".toCharArray();
        int textW = largeFont.charsWidth(text, 0, text.length);
        int x = (viewWidth - textW) / 2;
        int y = viewHeight / 3;
        buffer.drawChars(text, 0, text.length, x, y, 20);
        y += largeFont.getHeight() + 5;
        int menuX = viewWidth / 2 - menuImage.getWidth() / 2;
        // Two fixed rows, matching the 0 to 1 range that handleResultKey wraps selectedIndex into.
        drawButtons(buffer, new String[]{"\u5f00   \u59cb", "\u9000   \u51fa"}, menuX, y);
        g.drawImage(backBuffer, 0, 0, 20);
    }

    private void paintRestartHelp(Graphics g) {
        // Once a frame is drawn this returns without touching g until a key press sets needsRedraw
        // again. The paragraphs are wrapped only on the first draw.
        if (!needsRedraw) {
            return;
        }
        if (restartLines == null) {
            restartLines = wrapText(restartMessage, smallFont, screenWidth);
        }
        drawTiledBorder(buffer, screenWidth, screenHeight);
        drawDialog(buffer, 16777215, restartLines, screenWidth, screenHeight);
        needsRedraw = false;
        g.drawImage(backBuffer, 0, 0, 20);
    }

    private void paintRechargeHelp(Graphics g) {
        // Same scheme as the restart help, with its own cached wrapping in rechargeLines.
        if (!needsRedraw) {
            return;
        }
        System.out.println("paint recharge board.");
        if (rechargeLines == null) {
            rechargeLines = wrapText(rechargeMessage, smallFont, screenWidth);
        }
        drawTiledBorder(buffer, screenWidth, screenHeight);
        drawDialog(buffer, 16777215, rechargeLines, screenWidth, screenHeight);
        needsRedraw = false;
        g.drawImage(backBuffer, 0, 0, 20);
    }

    private void paintPaused(Graphics g) {
        int dx = (screenWidth - viewWidth) / 2;
        int dy = (screenHeight - viewHeight) / 2;
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setOffset(dx, dy);
        stage.drawTiles(buffer);
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setColor(16737843);
        buffer.setFont(largeFont);
        char[] text = "\u6e38\u620f\u6682\u505c".toCharArray();
        int textW = largeFont.charsWidth(text, 0, text.length);
        int x = (viewWidth - textW) / 2;
        int y = viewHeight / 3;
        buffer.drawChars(text, 0, text.length, x, y, 20);
        y += largeFont.getHeight() + 5;
        int menuX = viewWidth / 2 - menuImage.getWidth() / 2;
        String[] labels;
        // handlePausedKey treats index 0 as resume and the last row as save-and-exit. The middle
        // row exists only when highScoreUnlocked and saves before opening name entry.
        if (highScoreUnlocked) {
            labels = new String[]{"\u7ee7   \u7eed", "\u9ad8   \u5206", "\u9000   \u51fa"};
        } else {
            labels = new String[]{"\u7ee7   \u7eed", "\u9000   \u51fa"};
        }
        drawButtons(buffer, labels, menuX, y);
        g.drawImage(backBuffer, 0, 0, 20);
    }

    private void paintGameOver(Graphics g) {
        ImageCache.getSoundManager().playMusic(2);
        int dx = (screenWidth - viewWidth) / 2;
        int dy = (screenHeight - viewHeight) / 2;
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setOffset(dx, dy);
        stage.drawTiles(buffer);
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.drawImage(gameOverImage, viewWidth / 2 - gameOverImage.getWidth() / 2, viewHeight / 5, 20);
        // The angel image holds two 29x36 frames side by side. The clip exposes one frame-sized
        // window, and odd animFrame values shift the image 29 pixels left to reveal the second
        // frame. With viewWidth 176 the window starts at x 74.
        int angelX = viewWidth / 2 - 14;
        int angelY = viewHeight / 4;
        buffer.setClip(angelX, angelY, 29, 36);
        int frameOffset = angelX;
        if (animFrame % 2 == 1) {
            frameOffset -= 29;
        }
        buffer.drawImage(angelImage, frameOffset, angelY, 20);
        animFrame++;
        // The menu is placed below the full height of the angel image.
        int menuY = angelY + angelImage.getHeight() + 5;
        int menuX = viewWidth / 2 - menuImage.getWidth() / 2;
        String[] labels;
        // The order matches handleGameOverKey: restart first and exit last, with the recharge row
        // just before exit. The name-entry row sits at index 1 only when highScoreUnlocked.
        if (highScoreUnlocked) {
            labels = new String[]{"\u91cd\u65b0\u5f00\u59cb", "\u9ad8   \u5206", "\u5145   \u7535", "\u9000   \u51fa"};
        } else {
            labels = new String[]{"\u91cd\u65b0\u5f00\u59cb", "\u5145   \u7535", "\u9000   \u51fa"};
        }
        drawButtons(buffer, labels, menuX, menuY);
        g.drawImage(backBuffer, 0, 0, 20);
    }

    private void paintLevelClear(Graphics g) {
        int dx = (screenWidth - viewWidth) / 2;
        int dy = (screenHeight - viewHeight) / 2;
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setOffset(dx, dy);
        stage.drawTiles(buffer);
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setColor(16737843);
        buffer.setFont(largeFont);
        char[] text = ("\u7b2c " + level + " \u5173\u5b8c\u6210\uff01").toCharArray();
        int textW = largeFont.charsWidth(text, 0, text.length);
        int x = (viewWidth - textW) / 2;
        int y = viewHeight / 3;
        buffer.drawChars(text, 0, text.length, x, y, 20);
        y += largeFont.getHeight() + 5;
        int menuX = viewWidth / 2 - menuImage.getWidth() / 2;
        String[] labels;
        // Rows map to handleLevelClearKey: index 0 continues and the last row exits. Index 1 opens
        // name entry only when highScoreUnlocked.
        if (highScoreUnlocked) {
            labels = new String[]{"\u4e0b\u4e00\u5173", "\u9ad8   \u5206", "\u9000   \u51fa"};
        } else {
            labels = new String[]{"\u4e0b\u4e00\u5173", "\u9000   \u51fa"};
        }
        drawButtons(buffer, labels, menuX, y);
        g.drawImage(backBuffer, 0, 0, 20);
    }

    /**
     * menuImage stacks two button skins: the top half for normal rows and the bottom half for the
     * selected row. The selected skin is drawn shifted up by half the height into a clip one half
     * tall.
     */
    private void drawButtons(ClippedGraphics g, String[] labels, int x, int y) {
        g.setColor(16777215);
        g.setFont(smallFont);
        int fontHeight = smallFont.getHeight();
        for (int i = 0; i < labels.length; i++) {
            int textWidth = smallFont.stringWidth(labels[i]);
            int textX = x + (menuImage.getWidth() / 2 - textWidth / 2);
            // Centres the label in the visible half. With a 40-pixel-tall image and a 14-pixel
            // font, textY = y + 10 - 7 = y + 3.
            int textY = y + (menuImage.getHeight() / 4 - fontHeight / 2);
            if (selectedIndex == i) {
                cursorPhase++;
                cursorPhase %= 4;
                // The cursor image holds two 10x13 arrows. The first 10 pixels are drawn just left
                // of the button; the next 10, with the image shifted by -10, are drawn just right
                // of it. Both move outward by cursorPhase, so the animation spans 0 to 3 pixels.
                int cursorX = x - 2 - 10 - cursorPhase;
                int cursorXr = x + menuImage.getWidth() + 2 + cursorPhase;
                int cursorY = y - 2;
                g.setClip(cursorX, cursorY, 10, 13);
                g.drawImage(cursorImage, cursorX, cursorY, 20);
                g.setClip(cursorXr, cursorY, 10, 13);
                g.drawImage(cursorImage, cursorXr - 10, cursorY, 20);
                g.setClip(x, y, menuImage.getWidth(), menuImage.getHeight() / 2);
                g.drawImage(menuImage, x, y - menuImage.getHeight() / 2, 20);
            } else {
                g.setClip(x, y, menuImage.getWidth(), menuImage.getHeight() / 2);
                g.drawImage(menuImage, x, y, 20);
            }
            // The label is drawn under the button's half-height clip, so any text wider than the
            // button is cut off.
            g.drawString(labels[i], textX, textY, 20);
            // Rows are spaced half the image height plus 3 pixels.
            y += menuImage.getHeight() / 2 + 3;
        }
    }

    private void paintGame(Graphics g) {
        int playerX = player1.getX();
        int playerY = player1.getY();
        int bgOffsetX = 0;
        int bgOffsetY = 0;
        // When the map is wider than the screen, the camera centres on the first mouse and is
        // clamped to the map; otherwise the map is centred. Example: screen 176, map 240 and mouse
        // at x 200 give 88 - 200 = -112, which clamps to 176 - 240 = -64.
        if (screenWidth < mapWidth) {
            offsetX = -playerX + screenWidth / 2;
            clampOffsetX();
            // The tiled background moves at half the map's offset; it stays at 0 along an axis
            // where the map fits.
            bgOffsetX = offsetX / 2;
        } else {
            offsetX = (screenWidth - mapWidth) / 2;
        }
        if (screenHeight < mapHeight) {
            offsetY = -playerY + screenHeight / 2;
            clampOffsetY();
            bgOffsetY = offsetY / 2;
        } else {
            offsetY = (screenHeight - mapHeight) / 2;
        }
        buffer.setClip(0, 0, viewWidth, viewHeight);
        buffer.setOffset(bgOffsetX, bgOffsetY);
        stage.drawTiles(buffer);
        // Everything after this is drawn in map coordinates under the camera offset, and each
        // layer first resets the clip to the whole map.
        buffer.setOffset(offsetX, offsetY);
        buffer.setClip(0, 0, mapWidth, mapHeight);
        stage.drawBackdrop(buffer);
        buffer.setClip(0, 0, mapWidth, mapHeight);
        board.draw(buffer);
        buffer.setClip(0, 0, mapWidth, mapHeight);
        player1.draw(buffer);
        // The second mouse is steered between the two draws, so it reacts to the first mouse's
        // position in the same frame.
        moveOpponent();
        buffer.setClip(0, 0, mapWidth, mapHeight);
        player2.draw(buffer);
        buffer.setClip(0, 0, mapWidth, mapHeight);
        // The HUD helpers subtract the offset again, so score and hearts stay fixed on screen
        // while the map scrolls.
        drawScore(board.score, offsetX, offsetY, buffer);
        drawLives(board.lives, offsetX, offsetY, buffer);
        g.drawImage(backBuffer, 0, 0, 20);
    }

    private void drawLives(int lives, int dx, int dy, ClippedGraphics g) {
        // Hearts are right-aligned to the screen edge. With 3 lives and 12-pixel hearts, the clip
        // spans screenWidth - 36 to screenWidth and heart i sits at screenWidth - 12(i + 1). Zero
        // lives gives an empty clip and no hearts.
        int heartW = heartImage.getWidth();
        int heartH = heartImage.getHeight();
        int y = -dy + 5;
        g.setClip(-dx + screenWidth - lives * heartW, -dy + 5, heartW * lives, heartH);
        for (int i = 0; i < lives; i++) {
            int x = -dx + screenWidth - (i + 1) * heartW;
            g.drawImage(heartImage, x, y, 20);
        }
    }

    private void drawScore(int score, int dx, int dy, ClippedGraphics g) {
        // The clip allows 15 pixels per character of the score, so a score of 1234 gets 60 pixels;
        // a minus sign counts as a character.
        int width = 15 * (score + "").length();
        int height = smallFont.getHeight();
        g.setClip(-dx, -dy + 5, width, height);
        g.setFont(smallFont);
        g.setColor(16737843);
        g.drawString(score + "", -dx + 5, -dy + 5, 20);
    }

    // The second mouse follows the first one when they drift apart.
    private void moveOpponent() {
        // diff is positive when the first mouse is to the right. Gaps of 4 pixels or less count as
        // together.
        int diff = player1.getX() - player2.getX();
        if (diff > 4) {
            // Every second call while apart, the second mouse's x step rises by one until it
            // equals the first's. Starting at 4 against 6, it catches up after four calls.
            if (opponentToggle && player2.getStepX() < player1.getStepX()) {
                opponentToggle = false;
                player2.setStep(player2.getStepX() + 1, player2.getStepY());
            } else {
                opponentToggle = true;
            }
            // Direction 2 is what the RIGHT key gives the first mouse, and 8 is what LEFT gives.
            // Only the rightward case skips the change while the second mouse is in state 22.
            if (player2.getState() != 22) {
                player2.setDirection(2);
            }
        } else if (diff < -4) {
            if (opponentToggle && player2.getStepX() < player1.getStepX()) {
                opponentToggle = false;
                player2.setStep(player2.getStepX() + 1, player2.getStepY());
            } else {
                opponentToggle = true;
            }
            player2.setDirection(8);
        } else if (player2.getEvent() != -1) {
            player2.setStep(0, player2.getStepY());
            player2.setEvent(-1);
        }
    }

    public final void run() {
        // Each call repaints the whole screen, and paint then picks the painter for the current
        // state.
        repaint(0, 0, screenWidth, screenHeight);
    }

    public final void pause() {
        // Goes through setState so the high-score flag, and with it the pause menu's size, is
        // refreshed first.
        setState(4);
    }

    public final void release() {
        // The SMS thread is stopped before images are released and references dropped. Afterwards
        // paint and the key handlers would dereference the nulled fields, so the canvas must not
        // be used again.
        if (smsThread != null) {
            smsThread.stopThread();
        }
        ImageCache.releaseImage("heart");
        ImageCache.releaseImage("gameover");
        ImageCache.releaseImage("angelmice");
        player1.releaseImages();
        board.releaseImages();
        LevelBackground.unloadImages();
        backBuffer = null;
        player1 = null;
        player2 = null;
        board = null;
        stage = null;
        ImageCache.getSoundManager().stopMusic();
    }

    public final void keyReleased(int key) {
        switch (state) {
            case 1:
                // Releasing any key during play stops the first mouse; LEFT and RIGHT in
                // handleGameKey start it again.
                stopPlayer();
        }
    }

    public final void keyPressed(int key) {
        // States 11 and 12 have no key branch, so keys are ignored while the SMS is pending.
        switch (state) {
            case 1:
                handleGameKey(key);
                break;
            case 2:
                handleLevelClearKey(key);
                break;
            case 3:
                handleGameOverKey(key);
                break;
            case 4:
                handlePausedKey(key);
                break;
            case 5:
                handleRechargeHelpKey(key);
                break;
            case 6:
                handleRestartHelpKey(key);
                break;
            case 7:
            case 9:
                handleResultKey(key);
                break;
            case 8:
            case 10:
                handleFailKey(key);
        }
    }

    private void handleResultKey(int key) {
        // Confirm accepts FIRE, GAME_A, star, pound and the raw codes -6 and -7, the same set the
        // other menus use.
        int action = getGameAction(key);
        if (action == UP) {
            selectedIndex--;
            // With two rows, UP from 0 wraps to 1 and DOWN from 1 wraps to 0. An index left over
            // from a longer menu is also pulled back into range.
            if (selectedIndex < 0 || selectedIndex > 1) {
                selectedIndex = 1;
            }
        } else if (action == DOWN) {
            selectedIndex++;
            if (selectedIndex < 0 || selectedIndex > 1) {
                selectedIndex = 0;
            }
        } else if (action == FIRE || key == -6 || key == -7 || action == GAME_A || key == KEY_STAR || key == KEY_POUND) {
            if (selectedIndex == 0) {
                // In state 7, index 0 moves to the next level and resumes play. In state 9 it
                // restores five lives, calls board.resetItems and resumes.
                if (state == 7) {
                    goToNextLevel();
                    setState(1);
                }
                if (state == 9) {
                    board.lives = 5;
                    board.resetItems();
                    setState(1);
                }
            } else if (selectedIndex == 1) {
                main.openScene(Scene.SCENE_MENU, 1);
            }
        }
    }

    private void handleFailKey(int key) {
        int action = getGameAction(key);
        // end is the last menu index: 2 normally, or 3 when highScoreUnlocked adds the name-entry
        // row.
        int end = 2;
        if (highScoreUnlocked) {
            end = 3;
        }
        if (action == UP) {
            selectedIndex--;
            if (selectedIndex < 0 || selectedIndex > end) {
                selectedIndex = end;
            }
        } else if (action == DOWN) {
            selectedIndex++;
            if (selectedIndex < 0 || selectedIndex > end) {
                selectedIndex = 0;
            }
        } else if (action == FIRE || key == -6 || key == -7 || action == GAME_A || key == KEY_STAR || key == KEY_POUND) {
            if (selectedIndex == 0) {
                // Retry returns to the help dialog that started the purchase. A failed state 8
                // goes back to state 6 and a failed state 10 goes back to state 5; confirming
                // there sends again.
                if (state == 8) {
                    setState(6);
                }
                if (state == 10) {
                    setState(5);
                }
            } else if (selectedIndex == 1) {
                // Restarting shows the bottom of the map, where resetLevel respawns the mice.
                offsetX = 0;
                offsetY = screenHeight - mapHeight;
                resetLevel();
                setState(1);
            } else if (selectedIndex == end) {
                main.openScene(Scene.SCENE_MENU, 1);
            } else if (highScoreUnlocked) {
                main.openScene(Scene.SCENE_ENTERNAME, board.score);
            }
        }
    }

    private void resetLevel() {
        // Returns to level 1 with 5 lives, score 0 and the high-score flag cleared. resizeRows
        // must run first, because the dimensions and rowYs are read from the resized stage.
        stage.resizeRows(1);
        mapWidth = stage.viewWidth;
        mapHeight = stage.viewHeight;
        viewWidth = stage.offsetX;
        viewHeight = stage.offsetY;
        // The event 0 then -1 pair is the same reset sequence that goToNextLevel and handleGameKey
        // apply before giving new orders.
        player1.setEvent(0);
        player1.setEvent(-1);
        player1.setState(21);
        player2.setState(21);
        player1.setPosition(10, stage.rowYs[stage.rowYs.length - 1] - 22);
        player2.setPosition(7, stage.rowYs[stage.rowYs.length - 1] - 22);
        level = 1;
        highScoreUnlocked = false;
        board.reloadLevel();
        board.lives = 5;
        board.score = 0;
        board.setDifficulty(1);
    }

    private void handleRestartHelpKey(int key) {
        // Every key marks the dialog for redraw. UP and DOWN page through the text. Confirm (FIRE
        // or raw code -5) resets selectedIndex and shows the waiting screen in state 11, and any
        // other key falls back to the game-over screen.
        needsRedraw = true;
        int action = getGameAction(key);
        if (action == UP) {
            scrollIndex--;
            if (scrollIndex < 0) {
                scrollIndex = 0;
            }
        } else if (action == DOWN) {
            scrollIndex++;
        } else if (key == -5 || action == FIRE) {
            selectedIndex = 0;
            setState(11);
        } else {
            setState(3);
        }
    }

    private void handleRechargeHelpKey(int key) {
        // Like handleRestartHelpKey, but confirm leads to state 12, and SmsThread resets
        // selectedIndex afterwards.
        needsRedraw = true;
        int action = getGameAction(key);
        if (action == UP) {
            scrollIndex--;
            if (scrollIndex < 0) {
                scrollIndex = 0;
            }
        } else if (action == DOWN) {
            scrollIndex++;
        } else if (key == -5 || action == FIRE) {
            setState(12);
        } else {
            setState(3);
        }
    }

    private void handlePausedKey(int key) {
        int action = getGameAction(key);
        // end is 1, or 2 when the name-entry row is present. Both leaving paths save before
        // setting state -1, so a later start in mode 1 can restore level, lives and score.
        int end = 1;
        if (highScoreUnlocked) {
            end = 2;
        }
        if (action == UP) {
            selectedIndex--;
            if (selectedIndex < 0 || selectedIndex > end) {
                selectedIndex = end;
            }
        } else if (action == DOWN) {
            selectedIndex++;
            if (selectedIndex < 0 || selectedIndex > end) {
                selectedIndex = 0;
            }
        } else if (action == FIRE || key == -6 || key == -7 || action == GAME_A || key == KEY_STAR || key == KEY_POUND) {
            if (selectedIndex == 0) {
                setState(1);
            } else if (selectedIndex == end) {
                saveProgress();
                setState(-1);
                main.openScene(Scene.SCENE_MENU, 1);
            } else if (highScoreUnlocked) {
                saveProgress();
                setState(-1);
                main.openScene(Scene.SCENE_ENTERNAME, board.score);
            }
        }
    }

    private void handleGameOverKey(int key) {
        int action = getGameAction(key);
        // With end 3 the rows are restart, name entry, recharge and exit; with end 2 they are
        // restart, recharge and exit. So end - 1 is always the recharge row.
        int end = 2;
        if (highScoreUnlocked) {
            end = 3;
        }
        if (action == UP) {
            selectedIndex--;
            if (selectedIndex < 0 || selectedIndex > end) {
                selectedIndex = end;
            }
        } else if (action == DOWN) {
            selectedIndex++;
            if (selectedIndex < 0 || selectedIndex > end) {
                selectedIndex = 0;
            }
        } else if (action == FIRE || key == -6 || key == -7 || action == GAME_A || key == KEY_STAR || key == KEY_POUND) {
            if (selectedIndex == 0) {
                offsetX = 0;
                offsetY = screenHeight - mapHeight;
                resetLevel();
                setState(1);
            } else if (selectedIndex == end) {
                // Leaving from game over writes nothing to the settings, unlike the pause and
                // level-clear exits.
                setState(-1);
                main.openScene(Scene.SCENE_MENU, 1);
            } else if (selectedIndex == end - 1) {
                setState(5);
                scrollIndex = 0;
            } else if (highScoreUnlocked) {
                setState(-1);
                main.openScene(Scene.SCENE_ENTERNAME, board.score);
            }
        }
    }

    private void handleLevelClearKey(int key) {
        int action = getGameAction(key);
        int end = 1;
        if (highScoreUnlocked) {
            end = 2;
        }
        if (action == UP) {
            selectedIndex--;
            if (selectedIndex < 0 || selectedIndex > end) {
                selectedIndex = end;
            }
        } else if (action == DOWN) {
            selectedIndex++;
            if (selectedIndex < 0 || selectedIndex > end) {
                selectedIndex = 0;
            }
        } else if (action == FIRE || key == -6 || key == -7 || action == GAME_A || key == KEY_STAR || key == KEY_POUND) {
            if (selectedIndex == 0) {
                // Continuing resets the camera to the map bottom before the gating check runs.
                offsetX = 0;
                offsetY = screenHeight - mapHeight;
                // These levels must be unlocked by a paid activation first.
                if (level == 3 || level == 7 || level == 10 || level == 13) {
                    // The lve key for the cleared level holds "1" only after SmsThread has
                    // recorded a successful send. Otherwise the restart help dialog opens on its
                    // first page and the level does not advance.
                    String status = ImageCache.getSettings().getConfig("lve" + level);
                    if (status == null || !status.equals("1")) {
                        setState(6);
                        scrollIndex = 0;
                        return;
                    }
                }
                goToNextLevel();
                setState(1);
            } else if (selectedIndex == end) {
                // The nested test acts only on level 13: the level counter moves past it and
                // board.bonus is added before saving. Because saveProgress stores the score minus
                // the bonus, the saved score equals the score before this addition.
                if (level != 3 && level != 7 && level != 10) {
                    if (level == 13) {
                        level++;
                        board.score = board.score + board.bonus;
                    }
                }
                saveProgress();
                setState(-1);
                main.openScene(Scene.SCENE_MENU, 1);
            } else if (highScoreUnlocked) {
                if (level != 3 && level != 7 && level != 10) {
                    if (level == 13) {
                        level++;
                        board.score = board.score + board.bonus;
                    }
                }
                saveProgress();
                setState(-1);
                main.openScene(Scene.SCENE_ENTERNAME, board.score);
            }
        }
    }

    private void saveProgress() {
        // Writes the keys that initLevel reads on a resume, with the score stored as board.score
        // minus board.bonus. A score of 500 with a bonus of 50 is saved as 450.
        ImageCache.getSettings().setConfig("s-lvl", level + "");
        ImageCache.getSettings().setConfig("s-lif", board.lives + "");
        ImageCache.getSettings().setConfig("s-sco", (board.score - board.bonus) + "");
        ImageCache.getSettings().saveConfigs();
    }

    private void handleGameKey(int key) {
        int action = getGameAction(key);
        // The pause keys always work during play; the movement keys act only when both mice report
        // ready.
        if (action == FIRE || key == -6 || key == -7 || key == KEY_STAR || key == KEY_POUND) {
            setState(4);
        } else {
            if (player1.isReady() && player2.isReady()) {
                // DOWN first resets both mice, then gives event -6 to the mouse with the smaller
                // y. That is the first mouse when it is smaller, and the second mouse otherwise,
                // including when both are level.
                if (action == DOWN) {
                    player1.setEvent(0);
                    player1.setEvent(-1);
                    player2.setEvent(0);
                    player2.setEvent(-1);
                    int diff = player1.getY() - player2.getY();
                    if (diff >= 0) {
                        player2.setEvent(-6);
                    }
                    if (diff < 0) {
                        player1.setEvent(-6);
                    }
                }
                if (action == UP) {
                    // UP requires both mice to be standing. At equal y it plays sound 1 and gives
                    // the first mouse event -5; otherwise the mouse with the larger y gets -7 and
                    // the other gets -3.
                    if (player1.isStanding() && player2.isStanding()) {
                        player1.setEvent(0);
                        player2.setEvent(0);
                        player1.setEvent(-1);
                        player2.setEvent(-1);
                        int diff = player1.getY() - player2.getY();
                        if (diff == 0) {
                            ImageCache.getSoundManager().playSfx(1);
                            player1.setEvent(-5);
                        } else if (diff > 0) {
                            player2.setEvent(-3);
                            player1.setEvent(-7);
                        } else if (diff < 0) {
                            player1.setEvent(-3);
                            player2.setEvent(-7);
                        }
                    }
                }
                // LEFT and RIGHT steer only the first mouse; the second follows through
                // moveOpponent.
                if (action == LEFT) {
                    player1.setDirection(8);
                }
                if (action == RIGHT) {
                    player1.setDirection(2);
                }
            }
        }
    }

    public final void setState(int newState) {
        // Every state change refreshes the flag before switching, so the next menu is already
        // sized for it. board and scores must both exist by this point.
        if (!highScoreUnlocked) {
            highScoreUnlocked = scores.isHighScore(board.score);
        }
        state = newState;
    }

    private void stopPlayer() {
        if (player1.isReady() && player2.isReady()) {
            player1.setEvent(-1);
        }
    }

    private void clampOffsetX() {
        // Keeps offsetX between screenWidth - mapWidth and 0, so no space beyond either map edge
        // is shown. It is called only when the map is wider than the screen, so the lower bound is
        // negative.
        if (offsetX > 0) {
            offsetX = 0;
        } else {
            if (screenWidth - offsetX <= mapWidth) {
                return;
            }
            offsetX = screenWidth - mapWidth;
        }
    }

    private void clampOffsetY() {
        // Same clamp on the vertical axis, with screenHeight - mapHeight as the lower bound.
        if (offsetY > 0) {
            offsetY = 0;
        } else {
            if (screenHeight - offsetY <= mapHeight) {
                return;
            }
            offsetY = screenHeight - mapHeight;
        }
    }

    private void notifySender() {
        try {
            // Holds the thread object's monitor, as notify requires; SmsThread.run waits on the
            // same object. A null smsThread throws inside the try and is only printed.
            synchronized (smsThread) {
                smsThread.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Frame built from the intro image: 28px corners, 12px edge pieces, 22px rows.
    private void drawTiledBorder(ClippedGraphics g, int width, int height) {
        // cols = 2 + ceil((width - 56) / 12). With width 176 that is 2 + 131 / 12 = 12: corners at
        // 0 and 148, and ten 12-pixel pieces covering 28 to 148.
        int cols = 2 + (width - 56 + 11) / 12;
        // rows = 2 + ceil((height - 59) / 22), starting 15 pixels down; height 208 gives 2 + 170 /
        // 22 = 9 rows. The last row is pinned to height - 22, so it may overlap the middle rows.
        int rows = 2 + (height - 15 - 44 + 21) / 22;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int py;
                int srcY;
                // srcY and shift select the tile from the intro image. Rows 0, 22 and 44 give top,
                // middle and bottom; columns 0, 28 and 40 give left corner, edge piece and right
                // corner. The image therefore spans at least 68 by 66 pixels.
                if (r == 0) {
                    py = 15;
                    srcY = 0;
                } else if (r == rows - 1) {
                    py = height - 22;
                    srcY = -44;
                } else {
                    py = 15 + 22 * r;
                    srcY = -22;
                }
                int px;
                int shift;
                int w;
                if (c == 0) {
                    px = 0;
                    shift = 0;
                    w = 28;
                } else if (c == cols - 1) {
                    px = width - 28;
                    shift = -40;
                    w = 28;
                } else {
                    px = 28 + (c - 1) * 12;
                    shift = -28;
                    w = 12;
                }
                // Clipping to the cell makes the shifted image show only the chosen tile.
                g.setClip(px, py, w, 22);
                g.drawImage(introImage, px + shift, py + srcY, 20);
            }
        }
    }

    private void drawDialog(ClippedGraphics g, int color, String[] items, int width, int height) {
        g.setClip(0, 0, width, height);
        // Lines per page fill what is left after 10 + 22 + 22 pixels of margin. With height 208
        // and a 16-pixel font that is 154 / 16 = 9 lines, so 20 lines make 3 pages.
        int totalH = height - 10 - 22 - 22;
        int lineH = smallFont.getHeight();
        int perPage = totalH / lineH;
        // The paging and drawing sit in a try; any exception is printed and the rest of the dialog
        // is skipped.
        try {
            int pages = (items.length + perPage - 1) / perPage;
            if (scrollIndex < 0) {
                scrollIndex = 0;
            }
            // This clamp is what bounds DOWN presses past the last page.
            if (scrollIndex >= pages) {
                scrollIndex = pages - 1;
            }
            int start = scrollIndex * perPage;
            int end = start + perPage;
            if (end > items.length) {
                end = items.length;
            }
            String[] visible = new String[end - start];
            for (int i = start; i < end; i++) {
                visible[i - start] = items[i];
            }
            // Text starts at x 28, the same inset wrapText allows for, and y 32.
            drawLines(g, smallFont, color, visible, 28, 32, lineH);
            // The more icon is drawn only while later pages exist.
            if (scrollIndex < pages - 1) {
                g.drawImage(moreIcon, width / 2 - moreIcon.getWidth() / 2, height - 11, 20);
            }
            // The two footer labels sit lineH + 10 pixels above the bottom: one near the centre
            // and one right-aligned 22 pixels from the edge.
            g.setColor(16776192);
            g.drawString("\u786e\u5b9a", width / 2 - smallFont.stringWidth("\u8fd4\u56de") / 2, height - lineH - 10, 20);
            g.drawString("\u8fd4\u56de", width - smallFont.stringWidth("\u8fd4\u56de") - 22, height - lineH - 10, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String[] wrapText(String[] lines, Font font, int width) {
        // Splits by character count, assuming every character is as wide as the line's first one.
        // With width 176 the usable width is 120; at 12 pixels per character that is 10 per row,
        // so a 35-character line becomes pieces of 10, 10, 10 and 5.
        int left = 28;
        int right = 28;
        int lineW = width - left - right;
        String[] wrapped = new String[0];
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int charW = font.charWidth(line.charAt(0));
            int lineCount = (lineW / charW);
            // Ceiling division gives the number of pieces for this input line.
            String[] tmp = new String[(line.length() + lineCount - 1) / lineCount];
            for (int j = 0; j < tmp.length; j++) {
                int begin = j * lineCount;
                int finish = begin + lineCount;
                if (finish > line.length()) {
                    finish = line.length();
                }
                tmp[j] = line.substring(begin, finish);
            }
            // The pieces of each input line are appended in order by copying into a new, larger
            // array.
            String[] merged = new String[wrapped.length + tmp.length];
            System.arraycopy(wrapped, 0, merged, 0, wrapped.length);
            System.arraycopy(tmp, 0, merged, wrapped.length, tmp.length);
            wrapped = merged;
        }
        return wrapped;
    }

    private static void drawLines(ClippedGraphics g, Font font, int color, String[] lines, int x, int startY, int lineHeight) {
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, startY + i * lineHeight, 20);
        }
    }

    public static void advanceLevel(GameCanvas canvas) {
        // Static entry that SmsThread uses to run goToNextLevel on its owner.
        canvas.goToNextLevel();
    }

    private void goToNextLevel() {
        // resizeRows must run before the new dimensions and bottom row are read. Both mice get the
        // event reset and respawn at their start positions before the board reloads at the new
        // difficulty.
        level++;
        stage.resizeRows(level);
        mapWidth = stage.viewWidth;
        mapHeight = stage.viewHeight;
        viewWidth = stage.offsetX;
        viewHeight = stage.offsetY;
        player1.setEvent(0);
        player1.setEvent(-1);
        player2.setEvent(0);
        player2.setEvent(-1);
        player1.setState(21);
        player2.setState(21);
        player1.setPosition(10, stage.rowYs[stage.rowYs.length - 1] - 22);
        player2.setPosition(7, stage.rowYs[stage.rowYs.length - 1] - 22);
        board.setDifficulty(level);
        board.reloadLevel();
    }

    // Waits until notified, sends the billing SMS and shows the matching result screen.
    public class SmsThread extends Thread {

        /**
         * The enclosing canvas, whose state, level, board and selectedIndex the thread reads and
         * writes.
         */
        private final GameCanvas owner = GameCanvas.this;
        /**
         * Opened on the first send and reused for every later one.
         */
        public MessageConnection connection = null;
        /**
         * Set by stopThread; run checks it at the loop head and after every wake-up.
         */
        public boolean stopped = false;

        public final void run() {
            while (!stopped) {
                boolean sent = false;
                try {
                    // Waits on the outer smsThread field, the same object notifySender locks, so
                    // one wake-up leads to one send.
                    synchronized (smsThread) {
                        smsThread.wait();
                    }
                    if (stopped) {
                        return;
                    }
                    if (connection == null) {
                        connection = (MessageConnection) Connector.open("sms://+0000000000");
                    }
                    TextMessage message = (TextMessage) connection.newMessage("text");
                    message.setPayloadText("BILLING_CODE");
                    connection.send(message);
                    // sent becomes true only if send returns; any exception from open, newMessage
                    // or send leaves it false.
                    sent = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The outcome is applied only while the canvas is still waiting: state 11 for a
                // level purchase, state 12 for a recharge.
                if (owner.state == 11) {
                    if (sent) {
                        // The lve key is written before advanceLevel increments level, so it names
                        // the level whose clear screen checks it.
                        ImageCache.getSettings().setConfig("lve" + owner.level, "1");
                        ImageCache.getSettings().saveConfigs();
                        advanceLevel(owner);
                        owner.setState(7);
                    } else {
                        owner.setState(8);
                    }
                } else if (owner.state == 12) {
                    // The result menus then start on their first row. A successful recharge
                    // restores five lives and shows state 9, whose key handler resets items before
                    // play resumes.
                    owner.selectedIndex = 0;
                    if (sent) {
                        owner.board.lives = 5;
                        owner.setState(9);
                    } else {
                        owner.setState(10);
                    }
                }
            }
        }

        public final void stopThread() {
            // Sets the flag. When a connection has been opened, it is closed and the waiting
            // thread is woken so run sees the flag and returns.
            stopped = true;
            if (connection != null) {
                try {
                    connection.close();
                    synchronized (smsThread) {
                        smsThread.notify();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
