/*
 * Radar source following the same pattern as the 12-level one, but with a 4-color palette. It
 * crops from offset (10,49) and draws a blue cross.
 */
package com.tools.StormWatcher;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

public class RadarSLO extends Radar
{

	public RadarSLO()
	{
		width = 600;
		height = 600;
	}
	
	@Override
	public Bitmap DownloadImage()
	{
		Bitmap tmp = DownloadImage("http://www.arso.si/vreme/napovedi%20in%20podatki/radar.gif");
		// Crops 600x600 from offset (10,49), so the source must be at least 610x649.
		//cut interesting part
		return Bitmap.createBitmap(tmp, 10, 49, width, height);
	}
	
	@Override
	public int loc2xy(Location loc, boolean X)
	{		
		if (X)
		{
			// Longitude 15.978514 maps to x=585, and each degree east adds about 150.76 px.
			// Latitude 45.814912 maps to y=354, and each degree north subtracts about 228.32 px.
			return (int) Math.round( 585.0 + (loc.getLongitude() - 15.978514) * 150.7589900234219);
		}
		else
		{
			return (int) Math.round( 354.0 - (loc.getLatitude() - 45.814912) * 228.31629417286112 );
		}
	}
	
	@Override
	public int crossColor() 
	{ 
		return Color.BLUE; 	
	}
	
	@Override
	public String maxStormLevel() 
	{ 
		return "4"; 	
	}
	
	@Override
	public int calculateStormLevel(Bitmap image)
	{
		int i;
		int tocka;
		int maxLevel = 0;
		int gr[] = new int[4];
		
		for ( i=0; i<4; i++ ) { gr[i] = 0; }
		
		for (int r=0; r<60; r++)
		{
			for( int c=0; c<60; c++)
			{
				// Only exact matches on the four ARGB values are counted, from the 60x60 block at
				// the image's top-left.
				tocka=image.getPixel(r, c);
				switch (tocka)
				{
					case 0xFF19B900: gr[0]++;  break;
					case 0xFFFAFF00: gr[1]++;  break;
					case 0xFFFA7D00: gr[2]++;  break;
					case 0xFFFA0000: gr[3]++;  break;
				}
			}
		}
		
		for (i=0; i<4; i++ )
		{
		  // If only green and orange appear, i=1 finds gr[2] first, giving level 3. When no match
		  // is found, the level is 0.
		  if (gr[3-i] > 0)
		  {
		    maxLevel = 4 - i;
		    break;
		  }
		}
		
		return maxLevel;
	}
	
	@Override
	public int levelColor(int level)
	{
	    switch(level)
	    {
	      case 1: return 0xFF19B900;
	      case 2: return 0xFFFAFF00;
	      case 3: return 0xFFFA7D00;
	      case 4: return 0xFFFA0000;
	      // Level 0 and any level outside 1 to 4 get white.
	      default: return Color.WHITE;
	    }
	  }
}
