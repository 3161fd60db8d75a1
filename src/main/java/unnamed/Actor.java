/*
 * Declares what a sprite object provides: a direction setter, ready, standing and blinking flags,
 * and state and event codes. It also covers a per-axis step, a position, a bounding rectangle as
 * an int array, drawing through ClippedGraphics and releasing its images.
 */
package unnamed;

/**
 * All sprite-based game objects have to implement
 * this interface.
 *
 */
public interface Actor {

	public abstract void setDirection(int direction);
	
	public abstract boolean isReady();

	public abstract boolean isStanding();

	public abstract boolean isBlinking();

	public abstract void setState(int state);
	
	public abstract int getState();

	public abstract void setEvent(int event);
	
	public abstract int getEvent();

	public abstract void setStep(int stepX, int stepY);

	public abstract int getStepX();

	public abstract int getStepY();
	
	public abstract void setPosition(int x, int y);

	public abstract int getX();

	public abstract int getY();	
	
	public abstract int[] getRect();

	public abstract void draw(final ClippedGraphics g);

	public abstract void releaseImages();	
}
