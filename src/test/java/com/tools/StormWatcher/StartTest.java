/*
 * Checks the first start: portrait, the image view shown and the animation view gone, then the
 * locator taking a fix and one download after it.
 */
package com.tools.StormWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.ActivityInfo;
import android.view.View;

import org.junit.Test;

public class StartTest extends AppCase
{
	@Test
	public void launcherOpensTheRadarScreenInPortraitWithLocatorAndTimer() throws Exception
	{
		start(null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		assertEquals(View.VISIBLE, app.findViewById(R.id.radar_image).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.gif_image).getVisibility());
		assertNotNull(app.findViewById(R.id.sw_title));

		Phone.fix(ZAGREB[0], ZAGREB[1]);
		// AppCase clears the locator singleton after each test, so this instance is the one that
		// this start made.
		waitFor(1, () -> NETLocator.getInstance(app).getLocation() != null);
		// the timer's second tick starts the download
		waitFor(3, () -> downloads().size() == 1);
	}
}
