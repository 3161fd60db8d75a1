package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelBackground
{
	/**
	 * Constructs new level background for given view dimensions.
	 * @param width
	 * @param height
	 */
	public LevelBackground(int width, int height)
	{
		// Must run first: it sets viewWidth and viewHeight, which the offsets below read. Four
		// rows give 176 by 76 + 44 * 4 = 252.
		initRows(4);
		
		/* keep width if larger than view width, else move halfway towards view width */
		int x = (width > viewWidth) ? width : width + (viewWidth - width) / 2;
		// For example, width 128 gives 128 + (176 - 128) / 2 = 152, and height 200 gives 200 +
		// (252 - 200) / 2 = 226.
		offsetX = x;
				
		/* keep height if larger than view height, else move halfway towards view height */
		int y = (height > viewHeight) ? height : height + (viewHeight - height) / 2;
		offsetY = y;
		
		/* row background tile */
		bgTile = ImageCache.getImage("b");

		/* sky based background images */
		headImage 	 = ImageCache.getImage("chead");
		pillarImage  = ImageCache.getImage("cp");
		bottomImage  = ImageCache.getImage("cd");
		ledgeImage   = ImageCache.getImage("cl");
		
		/* planet image */
		planetImage  = ImageCache.getImage("planet");
		
	}	
	
	/** Size of view to be displayed. */
	public int viewWidth;
	
	/** Size of view to be displayed. */
	public int viewHeight;
	
	/** X-offset for background. */
	public int offsetX;
	
	/** Y-offset for background. */
	public int offsetY;
	
	/** Y-positions of the rows from top to bottom. */
	public int rowYs[];
	
	/** Y-position of first row. */
	public int rowStart 	= 89;
	
	/** Space between rows. */
	public int rowSpacing 	= 44;

	/** Row background tile. */
	private Image bgTile;

	/** Top portion of sky background. */
	private Image headImage;
	/** Middle portion of sky background, repeated for each row. */
	private Image pillarImage;
	/** Bottom portion of sky background. */
	private Image bottomImage;
	/** Small, repeating portion of sky background. */
	private Image ledgeImage;
	/** Planet image for background. */
	private Image planetImage;
		
	/**
	 * Initialize row positions.
	 * @param numRows
	 */
	private void initRows(int numRows)
	{
		rowYs = new int[numRows];
		for (int y = 0; y < numRows; y++)
		{
			rowYs[y] = rowStart + rowSpacing * y;
		}
		viewWidth  = 176;
		viewHeight = 76 + rowSpacing * rowYs.length;
	}	
	
	/**
	 * Resize row count for given value.
	 * @param rows
	 */
	public final void resizeRows(int rows)
	{
		// Integer halving means rows 0 and 1 give 4 rows and rows 2 and 3 give 5. offsetX and
		// offsetY are not recomputed.
		int numRows = 4 + rows / 2;
		if (rowYs.length != numRows)
			initRows(numRows);
	}
	
	/**
	 * Get row y-positions.
	 */
	public final int[] getRows()
	{
		return rowYs;
	}
		
	/**
	 * Find row below given y-position.
	 * @return the next lower row y-position.
	 */
	public final int rowBelow(int y)
	{
		// With rows 89, 133, 177, 221: y = 150 gives 133, y = 133 gives 89, y = 50 gives 89, and y
		// = 300 gives 177. Needs at least two rows.
		for (int row = 0; row < rowYs.length; row++)
		{
			if (row == 0 && y <= rowYs[row])
			{
				return rowYs[row];
			}
			if (row > 0 && y <= rowYs[row])
			{
				return rowYs[row - 1];
			}
		}
		return rowYs[rowYs.length - 2];
	}
	
	/**
	 * Find rows above given y-position.
	 * @return the next higher row y-position.
	 */
	public final int rowAbove(int y)
	{
		// Returns the first row strictly greater than y, or else the last. y = 133 gives 177, and
		// y = 300 gives 221.
		for (int row = 0; row < rowYs.length; row++)
		{
			if (row == 0 && y < rowYs[row])
			{
				return rowYs[row];
			}
			if (row > 0 && y < rowYs[row])
			{
				return rowYs[row];
			}
		}
		return rowYs[rowYs.length - 1];
	}	
	
	/**
	 * Draw view backdrop.
	 * @param g graphics object
	 */
	public final void drawBackdrop(ClippedGraphics g)
	{
		/* draw sky first */
		int skyY = 0;
		int headHeight = headImage.getHeight();
		
		g.drawImage(headImage, 0, skyY, Graphics.LEFT | Graphics.TOP);
		skyY += headHeight;
		int width = ledgeImage.getWidth();
		
		for (int x = 0; x < viewWidth; x += width)
		{
			g.drawImage(ledgeImage, x, skyY, Graphics.LEFT | Graphics.TOP);			
		}
		skyY += ledgeImage.getHeight();

		/* sky background */		
		int pillarHeight = pillarImage.getHeight();
		int pillarWidth  = pillarImage.getWidth();
		
		/* repeat background pillar and draw for each row */
		for (int row = 0; row < rowYs.length; row++)
		{
			int y = skyY + pillarHeight * row;
			
			for (int x = 0; x < viewWidth; x += pillarWidth)
			{
				g.drawImage(pillarImage, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}
		
		/* draw planet */
		int planetY = rowYs[rowYs.length - 1];					
		// Planets sit 2 px above the last row. They repeat every width + 10 px while their centre
		// is inside the view. A width of 40 gives x = 0, 50, 100, 150.
		planetY -= 2;
		planetY -= planetImage.getHeight();
		
		int planetX = 0;
		while (planetX + planetImage.getWidth() / 2 < viewWidth)
		{
			g.drawImage(planetImage, planetX, planetY, Graphics.LEFT | Graphics.TOP);
			planetX += (planetImage.getWidth() + 10);
		}
		
		// Pillar strips stack by pillarHeight, not by rowYs. The bottom piece starts under the
		// last strip and is drawn twice, side by side.
		skyY += (pillarHeight * (rowYs.length));
		
		/* draw bottom piece */
		g.drawImage(bottomImage, 0, skyY, Graphics.LEFT | Graphics.TOP);
		g.drawImage(bottomImage, bottomImage.getWidth(), skyY, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Draw background with row tiles.
	 * @param cG graphics object
	 */
	public final void drawTiles(ClippedGraphics cG)
	{
		
		// Rounds up. Offsets 152 by 226 give (152 + 31) / 32 = 5 columns and (226 + 28) / 29 = 8
		// rows. Each cell is clipped to one tile. Shifting the tile left 32 or 64 px shows a
		// different 32 px column of bgTile in middle and last rows. A single row counts as the
		// first.
		int tileHeight = 29;
		int rows 	   = ((offsetY + 28) / tileHeight);
		
		int tileWidth  = 32;
		int cols 	   = ((offsetX + 31) / tileWidth);
		
		/* align to offset */
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				int x = j * tileWidth;
				int y = i * tileHeight;
				
				/* initial clipping */
				cG.setClip(x, y, tileWidth, tileHeight);
				if (i == 0)
				{
					cG.drawImage(bgTile, x, y, Graphics.LEFT | Graphics.TOP);
				}
				else if (i == rows - 1)
				{
					cG.drawImage(bgTile, x - 64, y, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					cG.drawImage(bgTile, x - 32, y, Graphics.LEFT | Graphics.TOP);
				}

				/* clipping for offset */
				cG.setClip(0, 0, offsetX, offsetY);
			}
		}
	}

	/**
	 * Release the sky background images.
	 */
	public static void unloadImages()
	{
		// Only the sky images are released; "b" and "planet" stay cached.
		ImageCache.releaseImage("chead");
		ImageCache.releaseImage("cp");
		ImageCache.releaseImage("cd");
		ImageCache.releaseImage("cl");
	}
	
}
