/*
 * Checks the home screen widget without the activity. Adding it sends the first update, which
 * shows loading and the time, and the next fix fills in the level and a 60-pixel crop around the
 * place. Outside both radars it shows unsupported, and with no image served it shows no data
 * returned, both in red.
 */
package com.tools.StormWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WidgetTest extends AppCase
{
	View widget;

	/** The home screen adds the widget, which sends it its first update. */
	void addWidget()
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// createWidget makes the manager call WidgetProvider.onUpdate for the new id, so the
		// update starts here.
		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
		widget = shadowOf(manager).getViewFor(id);
	}

	TextView text()
	{
		return (TextView) widget.findViewById(R.id.textView);
	}

	Bitmap picture()
	{
		return Phone.bitmap((ImageView) widget.findViewById(R.id.imageView));
	}

	@Test
	public void anUpdateShowsLoadingAndTheNextFixTheLevelThere() throws Exception
	{
		image(HR, 500, 500, 145, 247, 0xffffb200);
		addWidget();
		assertEquals("loading", text().getText().toString());
		assertEquals(0xffffffff, picture().getPixel(24, 30)); // refreshw
		// The second text is the time of the update, two digits each for hours and minutes.
		assertTrue(((TextView) widget.findViewById(R.id.textView2)).getText().toString().matches("\\d\\d:\\d\\d"));

		Phone.fix(ZAGREB[0], ZAGREB[1]);
		waitFor(3, () -> text().getText().toString().equals("9/12"));
		assertEquals(0xffffb200, text().getCurrentTextColor());
		assertEquals(60, picture().getWidth());
		// The crop's middle pixel, 30 of 60, is the place, which lies inside the patch.
		assertEquals(0xffffb200, picture().getPixel(30, 30));
	}

	@Test
	public void outsideBothRadarsIsUnsupportedAndAMissingImageIsNoData() throws Exception
	{
		addWidget(); // the sites have no image
		Phone.fix(PARIS[0], PARIS[1]);
		waitFor(2, () -> text().getText().toString().equals("unsupported"));
		assertEquals(0xffff0000, text().getCurrentTextColor());
		assertEquals(0xff2060c0, picture().getPixel(24, 24)); // icon

		// the button asks for an update, which waits for the next fix
		widget.findViewById(R.id.actionButton).performClick();
		// Loading shows again before the fix is given, so the click started a new update.
		waitFor(2, () -> text().getText().toString().equals("loading"));
		Phone.fix(ZAGREB[0], ZAGREB[1]);
		waitFor(3, () -> text().getText().toString().equals("no data returned"));
		assertEquals(0xffff0000, text().getCurrentTextColor());
	}
}
