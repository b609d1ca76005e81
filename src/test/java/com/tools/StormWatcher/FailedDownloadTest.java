/*
 * Checks the error path of the download: with no image on either site, the app shows a toast
 * naming the Croatian URL and an error dialog. The dialog's positive button starts the cycle
 * again, and its Cancel kills the process.
 */
package com.tools.StormWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class FailedDownloadTest extends AppCase
{
	@Test
	public void aMissingImageShowsTheErrorThenTryAgainRestartsAndCancelEnds() throws Exception
	{
		start(null); // the sites have no image
		// The loading dialog is a ProgressDialog, so this waits past it to the first dialog of
		// another kind.
		waitFor(3, () -> dialog() != null && !(dialog() instanceof ProgressDialog));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("http://vrijeme.hr/bilogora-stat.png"));
		AlertDialog error = dialog();
		assertEquals("StormWatcher", shadowOf(error).getTitle());
		assertEquals("error loading", shadowOf(error).getMessage());
		assertEquals("Cancel", error.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the cycle restarts and the download fails again
		waitFor(12, () -> dialog() != null && dialog() != error && !(dialog() instanceof ProgressDialog));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(1, () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
