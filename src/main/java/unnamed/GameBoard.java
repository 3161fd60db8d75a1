/*
 * Holds one round of play: lives, score, bonus and per-lane arrays of chickens, cups, candies and
 * balls, laid out from the level's row positions. draw both advances and renders the board each
 * frame, spawning cups, candies and balls at random with odds set by difficulty. It tests every
 * object's rectangle against both players' rectangles. Results go back to the GameCanvas as
 * setState(2) when no chicken is left alive and setState(3) when lives reach zero. Most Actor
 * methods here do nothing or return 0, false or null.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

final public class GameBoard implements Actor {

    public int lives;
    public int bonus;
    public int score;
    public int[] laneY;
    /**
     * Per lane and slot: {alive flag, stomped flag, y while falling, fall step}; nine slots per
     * lane.
     */
    public int[][][] chickens;
    /**
     * Per lane: {x, y, fall speed}; x of -1 means no cup.
     */
    public int[][] cups;
    /**
     * {x, y} per candy; x of -1 means none. reloadLevel sizes it 1 + difficulty / 4, e.g.
     * difficulty 8 gives 3 slots.
     */
    public int[][] candies;
    /**
     * Per lane: {x, y, x direction, y direction}; x of -1 means the ball is idle.
     */
    public int[][] balls;
    public GameCanvas game;
    /**
     * Pixels a candy drops per frame.
     */
    private int fallSpeed = 4;
    public LevelBackground level;
    public Image chickenImage;
    public Image cupImage;
    public Image ballImage;
    public Image candyImage;
    private int difficulty;
    public Random random;

    public GameBoard(GameCanvas game, LevelBackground level) {
        this.score = 0;
        this.bonus = 0;
        this.lives = 5;
        this.game = game;
        this.level = level;
        laneY = level.getRows();
        //为什么这里要减一
        chickens = new int[laneY.length - 1][9][4];
        cups = new int[laneY.length - 1][3];
        // Only one candy slot until reloadLevel resizes it by difficulty.
        candies = new int[1][2];
        balls = new int[laneY.length - 1][4];
        this.chickenImage = ImageCache.getImage("ch");
        this.cupImage = ImageCache.getImage("cup");
        this.ballImage = ImageCache.getImage("ball");
        this.candyImage = ImageCache.getImage("candy");
        random = new Random();
        resetChickens();
        resetCups();
        resetCandies();
        resetBalls();
    }

    public final int getX() {
        return 0;
    }

    public final int getState() {
        return 0;
    }

    public final int getEvent() {
        return 0;
    }

    public final void setStep(int x, int y) {
    }

    public final void setEvent(int event) {
    }

    public final int getStepX() {
        return 0;
    }

    public final int getStepY() {
        return 0;
    }

    public final void setPosition(int x, int y) {
    }

    public final void setDirection(int direction) {
    }

    public final int getY() {
        return 0;
    }

    public final void setState(int s) {
    }

    /**
     * Clears cups and balls only; chickens, candies, lives and score are kept.
     */
    public final void resetItems() {
        resetCups();
        resetBalls();
    }

    /**
     * Rebuilds every array from the level's current rows; the candy count uses the difficulty
     * stored now, so setDifficulty must come first for it to apply.
     */
    public final void reloadLevel() {
        laneY = level.getRows();
        chickens = new int[laneY.length - 1][9][4];
        balls = new int[laneY.length - 1][4];
        cups = new int[laneY.length - 1][3];
        candies = new int[1 + difficulty / 4][2];
        resetChickens();
        resetCups();
        resetCandies();
        resetBalls();
    }

    /**
     * Each ball starts idle at its lane's y, with both directions +1.
     */
    private void resetBalls() {
        for (int i = 0; i < balls.length; i++) {
            //水平位置, y, x移动方向, y移动方向
            balls[i][0] = -1;
            balls[i][1] = laneY[i];
            balls[i][2] = 1;
            balls[i][3] = 1;

        }
    }

    /**
     * Only position is cleared; the speed is set again when a cup spawns.
     */
    private void resetCups() {
        for (int i = 0; i < cups.length; i++) {
            cups[i][0] = -1;
            cups[i][1] = -1;
        }
    }

    private void resetCandies() {
        for (int i = 0; i < candies.length; i++) {
            candies[i][0] = -1;
            candies[i][1] = -1;
        }
    }

    public final boolean isStanding() {
        return false;
    }

    /**
     * Before a stomp a chicken is drawn at laneY - 5; its stored y starts at laneY and is used
     * only once it falls.
     */
    private void resetChickens() {
        for (int i = 0; i < chickens.length; i++) {
            for (int j = 0; j < chickens[i].length; j++) {
                chickens[i][j][0] = 1; //1=alive, 0=要消失
                chickens[i][j][1] = 0; //0=死前, 1=死后
                chickens[i][j][2] = laneY[i];
                chickens[i][j][3] = 2; //y轴每次移动像素数
            }
        }
    }

    public final void draw(ClippedGraphics g) {
        drawChickens(g);
        drawCups(g);
        drawCandies(g);
        drawBalls(g);
    }

    /**
     * A moving ball steps 3 px in x and 2 px in y per frame, bouncing between its lane y and 35 px
     * above it. An idle slot may launch when fewer than difficulty - 1 balls earlier in this
     * frame's loop were moving, with a 3 * difficulty in 1000 chance. For example, difficulty 3
     * allows launches while count < 2, at 9/1000 per frame.
     */
    private void drawBalls(ClippedGraphics g) {
        int imgw = ballImage.getWidth();
        int imgh = ballImage.getHeight();
        int count = 0;
        // balls only appear when difficulty > 1
        if (difficulty >1) {
            for (int i = 0; i < balls.length; i++) {
                // on screen, still moving
                if ((balls[i][0] >= 0) && (balls[i][0] <= game.mapWidth)) {
                    count ++;
                    //increase x
                    balls[i][0] += 3 * balls[i][2];
                    //adjust y
                    balls[i][1] += 2 * balls[i][3];
                    // Moving down and reaching the lane turns it up; moving up past lane - 35
                    // turns it down.
                    if ((balls[i][3] > 0) && (balls[i][1] >= laneY[i])) {
                        //decrease y movement
                        balls[i][3] = -1;
                    } else if ((balls[i][3] < 0) && (balls[i][1] < laneY[i] -35)) {
                        //increase y movement
                        balls[i][3] = 1;
                    }
                    if (intersects(game.player1.getRect(), new int[]{balls[i][0], balls[i][1], imgw, imgh})) {
                        hitPlayer(game.player1);
                    }
                    if (intersects(game.player2.getRect(), new int[]{balls[i][0], balls[i][1], imgw, imgh})) {
                        hitPlayer(game.player2);
                    }
                    g.drawImage(this.ballImage, balls[i][0], balls[i][1], 20);
                } else if ((count < difficulty -1)
                        && (Math.abs(random.nextInt() % 1000) < 3 * difficulty)) {
                    //dropping or does not exist yet
                    if (balls[i][0] < 0) {
                        //start moving from left to right
                        balls[i][0] = 0;
                        balls[i][2] = 1;
                    } else if (balls[i][0] > game.mapWidth) {
                        //start moving from right to left
                        balls[i][0] = game.mapWidth;
                        balls[i][2] = -1;
                    }
                }
            }
        }
    }

    /**
     * An empty slot spawns a candy with a difficulty in 1500 chance per frame, at a random x in
     * 0..mapWidth-1. y is still -1 from the reset, so it starts at the top and falls 4 px per
     * frame. Player 1 is tested first, so only one player collects a candy in a frame.
     */
    private void drawCandies(ClippedGraphics g) {
        int imgw = candyImage.getWidth();
        int imgh = candyImage.getHeight();
        for (int i = 0; i < candies.length; i++) {
            if (candies[i][0] == -1) {
                //candy not yet created, difficulty/1500 chance to generate candy
                if (Math.abs(random.nextInt() % 1500) < difficulty) {
                    int w = Math.abs(random.nextInt() % game.mapWidth);
                    candies[i][0] = w;
                }
            } else {
                //alive
                g.drawImage(this.candyImage, candies[i][0], candies[i][1], 20);
                candies[i][1] += fallSpeed;

                if (candies[i][1] > game.mapHeight) {
                    //candy dead
                    candies[i][0] = -1;
                    candies[i][1] = -1;
                }
                //检测是否与玩家碰撞
                if (intersects(game.player1.getRect(), new int[]{candies[i][0], candies[i][1], imgw, imgh})) {
                    ImageCache.getSoundManager().playSfx(0);
                    gainReward();
                    candies[i][0] = -1;
                    candies[i][1] = -1;
                } else if (intersects(game.player2.getRect(), new int[]{candies[i][0], candies[i][1], imgw, imgh})) {
                    ImageCache.getSoundManager().playSfx(0);
                    gainReward();
                    candies[i][0] = -1;
                    candies[i][1] = -1;
                }
            }
        }
    }

    /**
     * alive counts only cups met earlier in this loop, so a new cup may spawn while fewer than
     * difficulty + 1 precede it. The chance is 2 * difficulty in 500 per frame, e.g. 10/500 at
     * difficulty 5. A spawned cup gets a speed of 2 to 5 px per frame.
     */
    private void drawCups(ClippedGraphics g) {
        int alive = 0;
        int w = cupImage.getWidth();
        int h = cupImage.getHeight();

        for (int i = 0; i < cups.length; i++) {
            //如果还没有碟子，则生成１个．
            if (cups[i][0] == -1) {
                if (alive < difficulty + 1) {
                    if (Math.abs(random.nextInt() % 500) < difficulty * 2) {
                        int x = Math.abs(random.nextInt() % game.mapWidth);
                        cups[i][0] = x;
                        cups[i][2] = 2 + Math.abs(random.nextInt() % 4);
                    }
                }
            } else {
                alive++;
                cups[i][1] += cups[i][2];
                //检测是否与玩家碰撞
                if (intersects(game.player1.getRect(), new int[]{cups[i][0], cups[i][1], w, h})) {
                    hitPlayer(game.player1);
                }
                if (intersects(game.player2.getRect(), new int[]{cups[i][0], cups[i][1], w, h})) {
                    hitPlayer(game.player2);
                }

                //画碟子
                g.drawImage(this.cupImage, cups[i][0], cups[i][1], 20);
                //如果碟子掉出了屏幕，则清除
                if (cups[i][1] > game.mapHeight) {
                    cups[i][0] = -1;
                    cups[i][1] = -1;
                }
            }
        }
    }

    /**
     * Chicken j sits at x = 10 + 19 * j, so slot 8 is at 170. A stomped chicken falls from its
     * lane y by 2, 3, 4 px and so on, growing one pixel each frame. It is dropped without scoring
     * once below mapHeight. The hit box is 2 px larger on every side.
     */
    private void drawChickens(ClippedGraphics g) {
        //其中一张图片的大小，假定所有图片相同．
        int w = chickenImage.getWidth();
        int h = chickenImage.getHeight();
        boolean noAlive = true;

        //假定所有行的怪的数目是相同的
        for (int i = 0; i < chickens.length; i++) {
            for (int j = 0; j < chickens[i].length; j++) {
                if (chickens[i][j][0] == 1) {
                    int py = laneY[i] - 5;
                    int px = 10 + 19 * j;

                    //已被踩过，往下掉
                    if (chickens[i][j][1] == 1) {
                        //当前y位置＋移动像素数
                        chickens[i][j][2] += chickens[i][j][3];

                        //加速下落
                        chickens[i][j][3] += 1;

                        //如果掉出屏幕
                        if (chickens[i][j][2] > game.mapHeight) {
                            chickens[i][j][0] = 0;
                        }
                        py = chickens[i][j][2];
                    }
                    //是否与玩家碰撞
                    if (intersects(game.player1.getRect(), new int[]{px - 2, py - 2, w + 4, h + 4})
                            //允许比实际碰撞范围大一点点
                            || intersects(game.player2.getRect(), new int[]{px - 2, py - 2, w + 4, h + 4})) {
                        //玩家踩对了
                        if (chickens[i][j][1] == 0) {
                            chickens[i][j][1] = 1;
                        } else if (chickens[i][j][1] == 1) {
                            chickens[i][j][0] = 0;

                            score++;
                            bonus++;
                        }
                    }
                    noAlive = false;
                    g.drawImage(chickenImage, px, py, 20);
                }
            }
        }

        // True only when every chicken's alive flag is 0; the level-clear state is set again on
        // each frame this holds.
        if (noAlive) {
            showLevelClear();
        }
    }

    private void showLevelClear() {
        game.setState(2);
    }

    /**
     * Restores a life up to the cap of 5; at the cap it gives 10 points to score and bonus
     * instead.
     */
    private void gainReward() {
        if (lives < 5) {
            lives++;
        } else {
            score += 10;
            bonus += 10;
        }
    }

    /**
     * Blinking players are not hurt. When lives reach 0, the game state is set to 3.
     */
    private void hitPlayer(Actor player) {
        // Whether a second hit in the same frame also costs a life depends on isBlinking after
        // setEvent(-8); once lives are at or below 0, each further hit sets state 3 again.
        if (!player.isBlinking()) {
            player.setEvent(-8);
            lives--;
            if (lives <= 0) {
                game.setState(3);
            }
        }
    }

    public final int[] getRect() {
        return null;
    }

    public final boolean isBlinking() {
        return false;
    }

    public final boolean isReady() {
        return false;
    }

    /**
     * Rectangles are {x, y, w, h}; touching edges do not count, e.g. {0,0,10,10} and {10,0,5,5}
     * give false because 0 + 10 <= 10.
     */
    private static boolean intersects(int[] one, int[] another) {
        if (one[0] + one[2] <= another[0]) {
            return false;
        }
        if (one[0] >= another[0] + another[2]) {
            return false;
        }
        if (one[1] + one[3] <= another[1]) {
            return false;
        }
        if (one[1] >= another[1] + another[3]) {
            return false;
        }
        return true;
    }

    public final void releaseImages() {
        ImageCache.releaseImage("ch");
        ImageCache.releaseImage("cup");
        ImageCache.releaseImage("ball");
        ImageCache.releaseImage("candy");
        // Candies are kept, but draw would fail on the nulled arrays, so the board must not be
        // drawn after this.
        cups = null;
        balls = null;
        chickens = null;
    }

    /**
     * Difficulty drives every spawn rate; at 0 no cups, candies or balls ever appear.
     */
    public final void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
        //reset bonus after difficulty changed
        bonus = 0;
    }
}
