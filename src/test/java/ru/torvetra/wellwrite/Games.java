package ru.torvetra.wellwrite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: does what a user and the device do for the game views. */
class Games {
	/**
	 * Starts Play, picks a level in its menu and presses one of its buttons. Misses are recorded
	 * when the view is drawn, before the next round starts: tests that count them wait a second.
	 */
	static Play start(int level, int button, int speed) {
		Play.speed = speed;
		Play play = Robolectric.buildActivity(Play.class).setup().get();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Menu rows start at 0 for level -1, so the row is the level plus one.
		shadowOf(menu).clickOnItem(level + 1);
		menu.getButton(button).performClick();
		idle();
		return play;
	}

	/** Marks every word of the level but one as already dealt in this lap, so that one comes next. */
	static void dealAllBut(int level, int words, int left) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(Play.APP_PREFERENCES, 0).edit();
		for (int i = 0; i < words; i++)
			if (i != left)
				editor.putString("LIST" + level + " " + i, "1");
		editor.commit();
	}

	/** A row other than the right one. */
	static int wrong(int right) {
		// Maps 1 to 2, 2 to 3, 3 to 4 and 4 to 1, so for rows 1 to 4 it never gives the right row
		// back.
		return right % 4 + 1;
	}

	static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a round's worker thread, then lets the posted redraw through. */
	static void await(Thread thread) throws InterruptedException {
		if (thread != null)
			thread.join(10000);
		idle();
	}

	/** Draws the view as the device would and returns the texts it drew. */
	static List<String> draw(View view) {
		final List<String> texts = new ArrayList<String>();
		// Only this drawText overload is recorded; texts drawn through another overload do not
		// appear in the list.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		view.draw(canvas);
		return texts;
	}

	/** Taps answer row 1 to 4, whose text baseline is 1.5 text sizes below the one before. */
	static void tapRow(View view, int top, int size, int row) {
		// Rows start a third of the way down the area below top; the 0.35 size lift hits the
		// letters above the baseline. With top 100, height 1000, size 40, row 3: 100 + 300 + 120 -
		// 14 = 506.
		tap(view, view.getWidth() / 2, top + (view.getHeight() - top) / 3 + (int) ((row - 1) * 1.5 * size - 0.35 * size));
	}

	static void tap(View view, int x, int y) {
		// Only the down event is sent, so the views must answer on ACTION_DOWN.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
