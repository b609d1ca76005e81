/*
 * Checks the download of the radar image: the loading dialog with its Cancel, the fit of the image
 * to the view's width, and the Slovenian site for a place outside the Croatian frame. The last two
 * tests hold a download from finishing and end it from the dialog, with Cancel or with Back, each
 * ending in the error dialog.
 */
package com.tools.StormWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.Consumer;

public class RadarImageTest extends AppCase
{
	@Test
	public void downloadsTheCroatianImageBehindALoadingDialogAndFitsItToTheWidth() throws Exception
	{
		image(HR, 500, 500, 145, 247, 0xffffb200);
		start(null);
		waitFor(3, () -> shown() != null);
		// The first ProgressDialog shown is the loading dialog; it is an AlertDialog, so its
		// message and buttons can be read.
		AlertDialog loading = (AlertDialog) downloads().get(0);
		assertEquals("loading", shadowOf(loading).getMessage());
		assertEquals("Cancel", loading.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		Bitmap bmp = shown();
		int width = app.findViewById(R.id.radar_image).getWidth();
		assertEquals(width, bmp.getWidth());
		// The served image is square, so fitting it to the width makes it square too.
		assertEquals(width, bmp.getHeight());
		assertNull(dialog());
	}

	@Test
	public void aKnownPlaceOutsideTheCroatianFrameTakesTheSlovenianRadar() throws Exception
	{
		image(SLO, 620, 660, 244, 371, 0xfffa7d00); // only the Slovenian site has an image
		start(NOVA_GORICA);
		waitFor(3, () -> shown() != null);
		assertNull(dialog());
	}

	@Test
	public void cancelOnTheLoadingDialogEndsInTheErrorDialog() throws Exception
	{
		cancelled(d -> d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
	}

	@Test
	public void backOnTheLoadingDialogEndsInTheErrorDialog() throws Exception
	{
		cancelled(d -> d.onBackPressed());
	}

	/** A download that never finishes, and what the user does to its dialog. */
	void cancelled(Consumer<AlertDialog> user) throws Exception
	{
		// A paused executor never runs the download task by itself, so the loading dialog stays
		// until the user acts on it.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		image(HR, 500, 500, 145, 247, 0xffffb200);
		start(null);
		waitFor(3, () -> dialog() instanceof ProgressDialog);
		user.accept(dialog());
		waitFor(1, () -> dialog() != null && !(dialog() instanceof ProgressDialog));
		assertEquals("error loading", shadowOf(dialog()).getMessage());
		assertNull(shown());
	}
}
