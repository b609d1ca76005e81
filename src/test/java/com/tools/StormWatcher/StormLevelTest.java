/*
 * Checks the storm level that the title shows for a fix: its text and its colour from the place's
 * pixel, the switch to the Slovenian radar, and the toast for a place that neither radar covers.
 */
package com.tools.StormWatcher;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StormLevelTest extends AppCase
{
	@Test
	public void waitsForAFixThenShowsTheLevelThereInItsColourWithABlinkingCrosshair() throws Exception
	{
		image(HR, 500, 500, 145, 247, 0xffffb200); // level 9
		start(null);
		// The fix is given only after the action bar says that the app waits for it.
		waitFor(4, () -> "waiting for location".equals(app.getTitle().toString()));
		Phone.fix(ZAGREB[0], ZAGREB[1]);
		waitFor(3, () -> title().equals("9/12"));
		assertEquals(0xffffb200, ((TextView) app.findViewById(R.id.sw_title)).getCurrentTextColor());
		assertEquals("StormWatcher", app.getTitle().toString());
		waitFor(3, () -> cross());
		waitFor(3, () -> !cross());
	}

	/** Whether the shown image has the crosshair's column at x = 145, on a black row. */
	boolean cross()
	{
		// Column 145 of the 480-wide frame is scaled to the shown width; because the cast
		// truncates, column x + 1 is checked too.
		double scale = shown().getWidth() / 480.0;
		int x = (int) (145 * scale);
		// Row 5 lies far above the colour patch, so any red there comes from the crosshair and not
		// from the image.
		return Color.red(shown().getPixel(x, 5)) > 32 || Color.red(shown().getPixel(x + 1, 5)) > 32;
	}

	@Test
	public void aFixOutsideTheCroatianFrameSwitchesToTheSlovenianRadar() throws Exception
	{
		image(HR, 500, 500, 145, 247, 0xffffb200);
		image(SLO, 620, 660, 244, 371, 0xfffa7d00); // level 3
		start(null);
		waitFor(3, () -> shown() != null);
		Phone.fix(NOVA_GORICA[0], NOVA_GORICA[1]);
		waitFor(5, () -> title().equals("3/4"));
		assertEquals(0xfffa7d00, ((TextView) app.findViewById(R.id.sw_title)).getCurrentTextColor());
	}

	@Test
	public void aFixOutsideBothRadarsShowsUnsupportedLocation() throws Exception
	{
		image(HR, 500, 500, 145, 247, 0xffffb200);
		start(null);
		waitFor(3, () -> shown() != null);
		Phone.fix(PARIS[0], PARIS[1]);
		waitFor(3, () -> "unsupported location".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", title());
	}
}
