/*
 * Runs the replay of earlier mistakes: onCreate loads the same preferences file Play uses, clears
 * the static finish flags and shows RabNadOshView. On back it sets to false the "LISTOSH" flag of
 * each word in the view's two static lists, pairing index i with level i, and finishes.
 */
package ru.torvetra.wellwrite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;

/** Work on mistakes: replays the words flagged "LISTOSH<level> <index>" in RabNadOshView. */
public class RabNadOsh extends Activity {
	public static SharedPreferences mSettings;
	public static boolean dif1 = true;
	public static int speed = 2;
	public static double testSizeRate = 1;
	public static Typeface type = Typeface.DEFAULT;
	public static Context FinalContext;
	public static boolean BackPressed = false, MegaFinal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettings = getSharedPreferences(Play.APP_PREFERENCES, Context.MODE_PRIVATE);
		// These flags are static and may still be set by an earlier run, so they are cleared
		// before the view is built.
		BackPressed = false;
		MegaFinal = false;
		setContentView(new RabNadOshView(this));
	}

	// Слова, на которые ответили верно, больше не спрашиваются
	@Override
	public void onBackPressed() {
		BackPressed = true;
		SharedPreferences.Editor editor = mSettings.edit();
		for (int i = 0; i < RabNadOshView.ListRabNadOsh.size(); i++)
			editor.putBoolean("LISTOSH" + RabNadOshView.ListRabNadOshLevel.get(i) + " " + RabNadOshView.ListRabNadOsh.get(i), false);
		editor.commit();
		finish();
	}
}
