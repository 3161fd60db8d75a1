package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Costum graphics class, provides clipping
 * and offset in addition to the default behavior.
 *
 */
public final class ClippedGraphics {
	
	/**
	 * Every bound at -1 means no clip has been stored yet, so isVisible skips its clipping rule.
	 */
	public ClippedGraphics(int width, int height, Graphics g)
	{
		this.width 	 = width;
		this.height  = height;
		this.g 		 = g;
        this.bounds  = new int[4];
        for (int i = 0; i < this.bounds.length; i++) {
            this.bounds[i] = -1;
        }
	}
	

	/** Width of wrappered image. */
	public int width;
	
	/** Height of wrappered image. */
	public int height;
	
	/** X-offset for wrappered image. */
	public int offsetX;
	
	/** Y-offset for wrappered image. */
	public int offsetY;
	
	/** Wrappered graphics context. */
	public Graphics g;
	
	/** Overall clipping bounds. */
	public int bounds[];
	
	
	public final void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}
	
	
	/**********************************************************
	 * Drawing context.
	 */
	
	private boolean isVisible(int x, int y, int width, int height)
	{		
		// Tests in unshifted coordinates against the wrapped size less the offset. Only wholly
		// outside items are rejected. With width 176 and offsetX 10, x > 166 is skipped.
		if (x > this.width - offsetX)
			return false;
		if (y > this.height - offsetY)
			return false;
		if (x + width < -offsetX)
			return false;
		if (y + height < -offsetY)
			return false;
				
		/* general clipping rule */
		if ((bounds[2] > -1) && (bounds[3] > -1))
		{
			if (bounds[2] <= 0)
				return false;
			if (bounds[3] <= 0)
				return false;
			if (bounds[0] > this.width - offsetX)
				return false;
			if (bounds[1] > this.height - offsetY)
				return false;
			if (bounds[0] + bounds[2] < -offsetX)
				return false;
			if (bounds[1] + bounds[3] < -offsetY)
				return false;
		}	
		
		return true;
	}	
	
	/**
	 * The stored bounds are not narrowed here. Width or height is zeroed only when the new
	 * rectangle lies wholly outside them, which hides later draws. Before any setClip there are
	 * no bounds to test against, so they stay as they are.
	 */
	public final void clipRect(int x, int y, int width, int height)
	{
		if ((bounds[2] > -1) && (bounds[3] > -1))
		{
			if (x + width < bounds[0])
				bounds[2] = 0;
			if (x > bounds[0] + bounds[2])
				bounds[2] = 0;
			if (y + height < bounds[1])
				bounds[3] = 0;
			if (y > bounds[1] + bounds[3])
				bounds[3] = 0;
		}
		
		x += offsetX;
		y += offsetY;
		g.clipRect(x, y, width, height);
	}
	
	public final void drawChars(char[] data, int offset, int length, int x, int y, int anchor)
	{
		Font f = currentFont();
		// Tests as if x, y were the top-left corner. The anchor is only passed on to the platform
		// call.
		if (isVisible(x, y, f.charsWidth(data, offset, length), f.getHeight()))
		{
			x += offsetX;
			y += offsetY;
			g.drawChars(data, offset, length, x, y, anchor);
		}
	}

	public final void drawImage(Image image, int x, int y, int anchor)
	{
		if (isVisible(x, y, image.getWidth(), image.getHeight()))
		{
			x += offsetX;
			y += offsetY;
			g.drawImage(image, x, y, anchor);
		}
	}

	public final void drawString(String text, int x, int y, int anchor)
	{
		char[] chars = text.toCharArray();
		drawChars(chars, 0, chars.length, x, y, anchor);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		if (isVisible(x, y, width, height))
		{
			x += offsetX;
			y += offsetY;
			g.fillRect(x, y, width, height);
		}
	}
	
	private Font currentFont()
	{
		return g.getFont();
	}

	/**
	 * Bounds are kept unshifted, but the platform clip gets the offset.
	 */
	public final void setClip(int x, int y, int width, int height)
	{
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = width;
		bounds[3] = height;
		x += offsetX;
		y += offsetY;
		g.setClip(x, y, width, height);
	}

	public final void setColor(int color)
	{
		g.setColor(color);
	}

	public final void setFont(Font font)
	{
		g.setFont(font);
	}
	
}
