/*
 * Radar source whose image is a 480x480 crop from the top-left of one downloaded picture.
 * Coordinates map to pixels by two linear formulas. Storm level 0 to 12 comes from exact palette
 * matches in a 60x60 corner block. levelColor returns the same twelve colors that
 * calculateStormLevel matches, so a level and its drawn color agree.
 */
package com.tools.StormWatcher;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

public class RadarHR extends Radar
{
	public RadarHR()
	{
		width = 480;
		height = 480;
	}
	
	@Override
	public Bitmap DownloadImage()
	{
		// The downloaded image must be at least 480x480, or createBitmap throws.
		Bitmap tmp = DownloadImage("http://vrijeme.hr/bilogora-stat.png");
		
		//cut interesting part
		return Bitmap.createBitmap(tmp, 0, 0, width, height);
	}
	
	@Override
	public int loc2xy(Location loc, boolean X)
	{		
		if (X)
		{
			// Longitude 15.555344 maps to x=111, and each degree east adds about 78.8 px
			// (246/3.120541). Latitude 45.814912 maps to y=247, and each degree north subtracts
			// about 113.3 px (63/0.556198).
			return (int) Math.round( 111.0 + (loc.getLongitude() - 15.555344) * 246.0 / 3.120541);
		}
		else
		{
			return (int) Math.round( 247.0 - (loc.getLatitude() - 45.814912) * 63.0 / 0.556198 );
		}
	}
	
	@Override
	public int crossColor() 
	{ 
		return Color.WHITE; 	
	}
	
	@Override
	public String maxStormLevel() 
	{ 
		return "12"; 	
	}
	
	@Override
	public int calculateStormLevel(Bitmap image)
	{
		int i;
		int tocka;
		int maxLevel = 0;
		int gr[] = new int[12];
		
		for ( i=0; i<12; i++ ) { gr[i] = 0; }
		
		for (int r=0; r<60; r++)
		{
			for( int c=0; c<60; c++)
			{
				// getPixel takes x then y, so r walks columns and c walks rows. Only exact ARGB
				// values count, so blended edge pixels are ignored.
				tocka=image.getPixel(r, c);
				switch (tocka)
				{
					case 0xff00ffff: gr[0]++;  break;
					case 0xff00d1d5: gr[1]++;  break;
					case 0xff00979a: gr[2]++;  break;
					case 0xff003dff: gr[3]++;  break;
					case 0xff00a235: gr[4]++;  break;
					case 0xff00ca11: gr[5]++;  break;
					case 0xff00f507: gr[6]++;  break;
					case 0xffffff00: gr[7]++;  break;
					case 0xffffb200: gr[8]++;  break;
					case 0xffff4900: gr[9]++;  break;
					case 0xffff00ff: gr[10]++; break;
					case 0xffb6006a: gr[11]++; break;
				}
			}
		}
		
		// Scans from the highest palette index down, and the first nonzero count sets the level.
		// If only gr[4] and gr[7] are set, i=4 hits gr[7] and gives level 8. When nothing matches,
		// the level stays 0.
		for (i=0; i<12; i++ )
		{
		  if (gr[11-i] > 0)
		  {
		    maxLevel = 12 - i;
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
	      case 1: return 0xFF00FFFF;
	      case 2: return 0xFF00D1D5;
	      case 3: return 0xFF00979A;
	      case 4: return 0xFF003DFF;
	      case 5: return 0xFF00A235;
	      case 6: return 0xFF00CA11;
	      case 7: return 0xFF00F507;
	      case 8: return 0xFFFFFF00;
	      case 9: return 0xFFFFB200;
	      case 10: return 0xFFFF4900;
	      case 11: return 0xFFFF00FF;
	      case 12: return 0xFFB6006A;
	      // Level 0 and any out-of-range level get white.
	      default: return Color.WHITE;
	    }
	  }
	  

	@Override
	public String getAnimatedURL()
	{
		return "http://vrijeme.hr/bilogora-anim.gif";		
	}
}
