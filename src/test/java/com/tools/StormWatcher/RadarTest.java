/*
 * Tests the two radar classes directly, without the app. Each level colour reads back as its level
 * in a 60 by 60 crop, and isInside accepts pixels from zero to below the width and height. The
 * places are computed back from a chosen column or row on each side of an edge.
 */
package com.tools.StormWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadarTest
{
	@Test
	public void eachLevelColourReadsAsItsLevelTheHighestInTheCropWinsAndNoneIsZero()
	{
		for (Radar radar : new Radar[] {new RadarHR(), new RadarSLO()})
		{
			int max = Integer.parseInt(radar.maxStormLevel());
			Bitmap crop = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
			crop.eraseColor(Color.BLACK);
			assertEquals(0, radar.calculateStormLevel(crop));
			for (int level = 1; level <= max; level++)
			{
				crop.eraseColor(Color.BLACK);
				// The level's colour in one corner and level 1 in the opposite corner show that
				// the highest level in the crop wins wherever it sits.
				crop.setPixel(59, 0, radar.levelColor(level));
				crop.setPixel(0, 59, radar.levelColor(1));
				assertEquals(level, radar.calculateStormLevel(crop));
			}
		}
	}

	static Location at(double lat, double lon)
	{
		Location loc = new Location("network");
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		return loc;
	}

	@Test
	public void theFrameHoldsPixelsZeroToBelowWidthAndHeight()
	{
		Radar hr = new RadarHR();
		// longitude of column x on the Croatian radar
		double perPixel = 3.120541 / 246.0;
		// Columns 0 and 479 are inside and -1 and 480 are not, so the Croatian frame is 480 pixels
		// wide.
		assertTrue(hr.isInside(at(45.8, 15.555344 + (0 - 111) * perPixel)));
		assertTrue(hr.isInside(at(45.8, 15.555344 + (479 - 111) * perPixel)));
		assertFalse(hr.isInside(at(45.8, 15.555344 + (-1 - 111) * perPixel)));
		assertFalse(hr.isInside(at(45.8, 15.555344 + (480 - 111) * perPixel)));

		Radar slo = new RadarSLO();
		// latitude of row y on the Slovenian radar
		double perRow = 1 / 228.31629417286112;
		// Row 354 has the base latitude and rows grow southward, so rows 0 and 599 are inside and
		// -1 and 600 are not: 600 rows high.
		assertTrue(slo.isInside(at(45.814912 + (354 - 0) * perRow, 15.0)));
		assertTrue(slo.isInside(at(45.814912 + (354 - 599) * perRow, 15.0)));
		assertFalse(slo.isInside(at(45.814912 + (354 + 1) * perRow, 15.0)));
		assertFalse(slo.isInside(at(45.814912 + (354 - 600) * perRow, 15.0)));
	}
}
