/*
 * Hosts the word game: each time it resumes with no game running and no menu showing, it shows a
 * menu dialog that saves the picked level and either puts a one- or two-player game view on screen
 * or opens the mistakes activity. Its static fields outlive each instance, so values set by one
 * run, or by tests before a launch, reach the next one. onCreate must set mSettings before the
 * menu reads the saved level. Back during a game flags that game's missed words for the mistakes
 * screen and then finishes.
 */
package ru.torvetra.wellwrite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Launcher: a menu dialog with the levels -1..5 and three buttons, one player, two players and
 * work on mistakes. The game views read the static settings below.
 */
public class Play extends Activity {
	public static final String APP_PREFERENCES = "mysettings";
	public static SharedPreferences mSettings;
	public static boolean dif1 = true, dif4 = false, bras = false;
	public static int speed = 2, reiting = 0;
	public static double testSizeRate = 1;
	public static String Name = "";
	public static Typeface type = Typeface.DEFAULT, typeMega = Typeface.DEFAULT_BOLD;
	public static Context FinalContext;
	public static boolean BackPressed = false, MegaFinal = false, StartStart = false;

	/**
	 * Null until a menu button starts a game; onResume and onBackPressed use it to tell a game
	 * screen from the bare menu.
	 */
	View game;
	AlertDialog menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The menu comes back after work on mistakes, but not over a game.
		if (game == null && (menu == null || !menu.isShowing()))
			Menu();
	}

	//МЕНЮ: уровень и режим игры
	public void Menu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_title);
		// The saved level runs from -1 to 5 and the list rows from 0, so the checked row is level
		// + 1: no saved value gives 0, which checks row 1, and picking row 0 stores -1.
		builder.setSingleChoiceItems(R.array.levels, mSettings.getInt("level", 0) + 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// commit writes before returning, so the level is already stored when a game
				// button is pressed next.
				mSettings.edit().putInt("level", which - 1).commit();
			}
		});
		builder.setPositiveButton(R.string.one_player, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StartGame(new Memory(Play.this));
			}
		});
		builder.setNeutralButton(R.string.two_players, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StartGame(new Memory2(Play.this));
			}
		});
		builder.setNegativeButton(R.string.mistakes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Play.this, RabNadOsh.class));
			}
		});
		// Cancelling the menu finishes the activity, because nothing lies under it without a game.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// Kept so onResume can check isShowing and avoid stacking a second menu.
		menu = builder.show();
	}

	private void StartGame(View view) {
		// Both flags are static and a previous run's back press leaves BackPressed true, so they
		// are cleared before the new view is shown.
		BackPressed = false;
		MegaFinal = false;
		game = view;
		setContentView(view);
	}

	// Выход из игры: ошибки этой игры уходят в работу над ошибками
	@Override
	public void onBackPressed() {
		if (game != null) {
			BackPressed = true;
			// The two lists pair by position: entry i of index goes with entry i of level, and the
			// loop relies on level being at least as long as index.
			ArrayList<Integer> index = game instanceof Memory2 ? Memory2.ListRabNadOsh : Memory.ListRabNadOsh;
			ArrayList<Integer> level = game instanceof Memory2 ? Memory2.ListRabNadOshLevel : Memory.ListRabNadOshLevel;
			SharedPreferences.Editor editor = mSettings.edit();
			for (int i = 0; i < index.size(); i++)
				editor.putBoolean("LISTOSH" + level.get(i) + " " + index.get(i), true);
			editor.commit();
		}
		// Runs whether or not a game was showing, so back on the bare menu just leaves.
		finish();
	}
}
