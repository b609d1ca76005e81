package com.tools.StormWatcher;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The help screen that the Help menu opens.
 */
public class HelpView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.help_text);
		setContentView(text);
	}
}
