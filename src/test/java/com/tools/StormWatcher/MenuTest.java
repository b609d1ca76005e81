/*
 * Drives the options menu of the running app with a Croatian image on the site. Each test picks an
 * item by its id and checks what the screen shows afterwards: the animation page in place of the
 * image and back, a fresh download after Update, the help screen's text, the process kill on Exit
 * and on Back, and the About dialog with its OK.
 */
package com.tools.StormWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

public class MenuTest extends AppCase
{
	void startWithMenu() throws Exception
	{
		image(HR, 500, 500, 145, 247, 0xffffb200);
		start(null);
	}

	/** The user's choice of an item in the options menu. */
	void choose(int id)
	{
		// Runs the item as if it were picked from the options panel, so the activity's own item
		// handler gets it.
		app.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	String itemTitle(int id) throws Exception
	{
		// Reads the activity's private menu field by reflection, because the animation item's
		// title changes with the state, as the tests below check.
		return ((Menu) field(StormWatcher.class, "menu").get(app)).findItem(id).getTitle().toString();
	}

	@Test
	public void animationShowsThePageSizedToTheShorterSideAndBack() throws Exception
	{
		startWithMenu();
		choose(StormWatcher.ANIMATION_MENU);
		WebView gif = (WebView) app.findViewById(R.id.gif_image);
		assertEquals(View.VISIBLE, gif.getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.radar_image).getVisibility());
		String html = shadowOf(gif).getLastLoadDataWithBaseURL().data;
		// The page is 320 by 320, the shorter side as the test's name says; a failed check prints
		// the HTML.
		assertTrue(html, html.contains("width=\"320\" height=\"320\""));
		assertEquals("current situation", itemTitle(StormWatcher.ANIMATION_MENU));

		choose(StormWatcher.ANIMATION_MENU);
		assertEquals(View.GONE, gif.getVisibility());
		assertEquals(View.VISIBLE, app.findViewById(R.id.radar_image).getVisibility());
		assertEquals("Animation", itemTitle(StormWatcher.ANIMATION_MENU));
	}

	@Test
	public void updateGoesBackToTheImageAndDownloadsAgain() throws Exception
	{
		startWithMenu();
		// Waits for the first image, so that exactly one download has been shown before Update.
		waitFor(3, () -> shown() != null);
		choose(StormWatcher.ANIMATION_MENU);
		choose(StormWatcher.UPDATE_MENU);
		assertEquals(View.VISIBLE, app.findViewById(R.id.radar_image).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.gif_image).getVisibility());
		assertEquals("Animation", itemTitle(StormWatcher.ANIMATION_MENU));
		// downloads() counts every ProgressDialog shown so far, so two means that Update started a
		// second download.
		waitFor(4, () -> downloads().size() == 2);
	}

	@Test
	public void helpOpensTheHelpScreen() throws Exception
	{
		startWithMenu();
		choose(StormWatcher.HELP_MENU);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HelpView.class.getName(), intent.getComponent().getClassName());
		HelpView help = Robolectric.buildActivity(HelpView.class, intent).setup().get();
		ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
		assertEquals(app.getString(R.string.help_text), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void exitAndBackEndTheApp() throws Exception
	{
		startWithMenu();
		int pid = android.os.Process.myPid();
		choose(StormWatcher.EXIT_MENU);
		assertTrue(ShadowProcess.wasKilled(pid));

		ShadowProcess.clearKilledProcesses();
		// Both the down and the up event are sent, as from a key press; the cleared list shows
		// that Back kills the process on its own.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(pid));
	}

	@Test
	public void aboutShowsTheAboutDialogWithOk() throws Exception
	{
		startWithMenu();
		choose(StormWatcher.ABOUT_MENU);
		AlertDialog about = dialog();
		assertEquals("About", shadowOf(about).getTitle());
		assertTrue(shadowOf(about).getMessage().toString().startsWith("StormWatcher"));
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(1, () -> !about.isShowing());
	}
}
