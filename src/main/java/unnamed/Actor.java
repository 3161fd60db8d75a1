package unnamed;

/**
 * All sprite-based game objects have to implement
 * this interface.
 *
 */
public interface Actor {

	public abstract void setSpeed(int i);
	
	public abstract boolean isAlive();

	public abstract boolean isVisible();

	public abstract boolean isOnGround();

	public abstract void setX(int x);
	
	public abstract int getX();

	public abstract void setY(int y);
	
	public abstract int getY();

	public abstract void setPosition(int x, int y);

	public abstract int getWidth();

	public abstract int getHeight();
	
	public abstract void setSize(int w, int h);

	public abstract int getFrame();

	public abstract int getState();	
	
	/**
	 * Callers get an array, not separate getters, for the bounds.
	 */
	public abstract int[] getRect();

	/**
	 * Actors draw through the offset and clipping wrapper, not a raw Graphics, so their
	 * coordinates are unshifted.
	 */
	public abstract void draw(final ClippedGraphics g);

	public abstract void update();	
}
