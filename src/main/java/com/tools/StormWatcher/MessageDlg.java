/*
 * Builds a one-button alert dialog. After create has supplied a watcher and an ID, a press on that
 * button is reported to the watcher as response 1 for that ID.
 */
package com.tools.StormWatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class MessageDlg implements DialogInterface.OnClickListener 
{
    AlertDialog.Builder alert = null;
	StormWatcher watcher = null;
	int dialogID = 0;

	public MessageDlg(Activity act, String title, String message, String keyMsg)
	{
		alert = new AlertDialog.Builder(act);
		alert.setTitle( title );
		alert.setMessage(message);
	
		alert.setPositiveButton(keyMsg, this);
	}
	
	/**
	 * Call this before the dialog is shown, because onClick relies on the watcher and ID stored
	 * here and would fail on a null watcher.
	 */
	public Dialog create(StormWatcher _watcher, int _dialogID)
	{
		watcher = _watcher;
		dialogID = _dialogID;
		return alert.create();
	}

	@Override
	public void onClick( DialogInterface dialog, int whichButton )
	{
		switch (whichButton)
		{
			case AlertDialog.BUTTON_POSITIVE:
				watcher.onDialogResponse(dialogID, 1, null);
				break;
		}
	}
}
