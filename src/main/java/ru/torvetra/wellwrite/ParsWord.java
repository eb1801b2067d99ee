package ru.torvetra.wellwrite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows a word from the mistakes list when no dictionary address is set. */
public class ParsWord extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView word = new TextView(this);
		word.setTextSize(32);
		// Without a "Word" extra getStringExtra gives null, and the view then shows no text.
		word.setText(getIntent().getStringExtra("Word"));
		setContentView(word);
	}
}
