/*
 * Splits a screen into tiles and sizes the tile map to match. computeTiles counts columns and
 * rows, adds one for any partial last tile and records that last tile's size. It then gives
 * tileMap two new TaggedDispatcher grids of that many columns and rows. -1 marks an unset width.
 */
package com.quamevio.viewer;

import app.common.ActivityHost;
import app.common.TaggedDispatcher;

public final class TileGrid
{
	
	public int screenWidth;
	public int screenHeight;
	public int tileWidth;
	public int tileHeight;
	public int tilesAcross;
	public int tilesDown;
	public int remainderWidth;
	public int remainderHeight;
	
	public ActivityHost tileMap;
	
	public final void computeTiles()
	{
		int const1 = -1;
		
		if(screenWidth == const1)
			throw new IllegalStateException("_screenWidthInPixels not initialized");
			
		if(tileWidth == const1)
			throw new IllegalStateException("_tileWidth not initialized");
			
		tilesAcross = screenWidth / tileWidth;
		tilesDown = screenHeight / tileHeight;
		
		// For example, a width of 1000 with 256-pixel tiles leaves a remainder of 232, so there
		// are 4 tiles across. A width of 1024 gives 4 across with a last tile of 256.
		remainderWidth = screenWidth % tileWidth;
		if(remainderWidth == 0)
		{
			remainderWidth = tileWidth;
		} else
		{
			tilesAcross += 1;
		}
		remainderHeight = screenHeight % tileHeight;
		if(remainderHeight == 0)
		{
			remainderHeight = tileHeight;
		} else
		{
			tilesDown += 1;
		}
		
		ActivityHost tiles = this.tileMap;
		int tileColumns = tilesAcross;
		int tileRows = tilesDown;
		
		// A null tileMap throws here, before either grid is created.
		tiles.getClass();
		tiles.primary = new TaggedDispatcher(tileColumns, tileRows);
		tiles.secondary = new TaggedDispatcher(tileColumns, tileRows);
	}
}
