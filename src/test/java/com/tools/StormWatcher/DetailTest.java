package com.tools.StormWatcher;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class DetailTest extends AppCase
{
	@Test
	public void aTapSwitchesBetweenTheDetailAroundThePlaceAndTheWholeImage() throws Exception
	{
		image(HR, 500, 500, 145, 247, 0xffffb200);
		start(ZAGREB);
		waitFor(4, () -> title().equals("9/12"));
		View img = app.findViewById(R.id.radar_image);
		img.performClick();
		// the middle of the detail is the place, in the patch; the middle of the whole image is black
		assertEquals(0xffffb200, shown().getPixel(shown().getWidth() / 2, shown().getHeight() / 2));
		img.performClick();
		assertEquals(0xff000000, shown().getPixel(shown().getWidth() / 2, shown().getHeight() / 2));
	}
}
