/*
 * Shows a full-screen table of five high-score names and values. load fetches the ScoreStore
 * through ImageCache.getSettings and picks a small system font, so it must run before paint, which
 * uses both. The progress value moves to 30 and then 95 during load. paint clears to black,
 * centres a heading, and draws names right-aligned left of the centre line in white and values
 * left-aligned right of it in red. Any key press opens the menu scene.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lormefen.Main;

/**
 * Displays current high scores.
 *
 */
public final class HighScoreCanvas extends Canvas implements Scene, Runnable {

	/**
	 * Reference to main application.
	 */
	public Main app;
	
	/**
	 * Screen width.
	 */
	private int screenWidth = 0;
	
	/**
	 * Screen height;
	 */
	private int screenHeight = 0;
	
	/**
	 * Loading indicator.
	 */
	public int progress = 0;
	
	/**
	 * Current high scores.
	 */
	private ScoreStore scores;
	
	public HighScoreCanvas(Main app) {
		super();
		this.app = app;
		setFullScreenMode(true);
		// Read once, after switching to full-screen mode; paint positions everything from these
		// values.
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	public final int getProgress() {
		return progress;
	}
	
	public void run() {
		
	}
	
	public final void load(int state) {
		progress = 30;
		scores = ImageCache.getSettings();
		progress = 95;		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public final void keyPressed(int keycode) {
		// Every key, whatever its code, leaves this screen for the menu scene with argument 1.
		app.openScene(Scene.SCENE_MENU, 1);
	}

	public final void keyRepeated(int keycode) { }

	public final void keyReleased(int keycode) { }

	/**
	 * Font to use.
	 */
	private Font font;
	
	private void drawScores(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		final String s = "High Scores";		
		
		/* draw scores */
		g.setFont(font);
		g.setColor(0xFFFFFF);
		final int strWidth = font.stringWidth(s);
		final int startX = (screenWidth - strWidth) >> 1;
		// Centres a block six lines tall, the heading plus five rows; for a 208-pixel screen and a
		// 13-pixel font, (208 - 78) / 2 = 65.
		int startY = (screenHeight - font.getHeight() * 6) >> 1; 
		final int cy = startY;
		/* heading */		
		g.drawString(s, startX, startY, Graphics.TOP | Graphics.LEFT);
		
		/* names */
		final int nx = (screenWidth >> 1) - 6;
		// Reads exactly five entries, so scoreNames and scores must hold at least five; a null
		// name is shown as "--".
		for (int y = 0; y < 5; y++) {
			startY += font.getHeight();
			String name = scores.scoreNames[y];
			if (name == null) {
				name = "--";
			}
			g.drawString(name, nx, startY, Graphics.TOP | Graphics.RIGHT);
		}
		g.setColor(0xFF0000);
		/* values */
		startY = cy;
		int ix = (screenWidth >> 1) + 6;
		for (int y = 0; y < 5; y++) {
			startY += font.getHeight();
			g.drawString(scores.scores[y] + "", ix, startY, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public final void paint(Graphics g) {
		drawScores(g);
	}

	public final void release() { }

	public final void pause() { }

}
