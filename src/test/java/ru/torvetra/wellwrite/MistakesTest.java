/*
 * Exercises the mistakes feature under Robolectric. The first test misses words in a one-player
 * game, flags them by going back, reaches the mistakes screen from the menu, and checks that only
 * the word answered right loses its flag. The others seed "LISTOSH" flags directly and check the
 * view's word limit and order, its empty state, a level 5 question and a result drawn while the
 * finish thread is still running. Between taps the Games helpers join the round threads and idle
 * the main looper.
 */
package ru.torvetra.wellwrite;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MistakesTest {
	/**
	 * A null intent is allowed; the returned view is the activity's first content child.
	 */
	static RabNadOshView open(Intent intent) {
		// Misses are recorded when the view is drawn, before the next round starts.
		RabNadOsh.speed = 1;
		RabNadOsh mistakes = Robolectric.buildActivity(RabNadOsh.class, intent).setup().get();
		return (RabNadOshView) Games.content(mistakes);
	}

	/**
	 * Mode 0 is MODE_PRIVATE, so this is the same preferences file Play and RabNadOsh open.
	 */
	static void flag(String... keys) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(Play.APP_PREFERENCES, 0).edit();
		for (String key : keys)
			editor.putBoolean(key, true);
		editor.commit();
	}

	@Test
	public void replaysTheMissedWordsAndForgetsThoseAnsweredRight() throws Exception {
		Play play = Games.start(-1, AlertDialog.BUTTON_POSITIVE, 1);
		Memory game = (Memory) Games.content(play);
		// All three rounds are missed, so three level -1 word indexes come back.
		List<Integer> missed = OnePlayerTest.play(game, 3, 3);
		play.onBackPressed();

		// A fresh Play shows its menu; the negative button's started activity is only recorded, so
		// the test opens it itself with that intent.
		Play menu = Robolectric.buildActivity(Play.class).setup().get();
		Games.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Games.idle();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(RabNadOsh.class.getName(), intent.getComponent().getClassName());
		RabNadOshView view = open(intent);
		// Round is the number of words queued for the replay: the three flagged ones.
		assertEquals(3, RabNadOshView.Round);
		List<Integer> replayed = new ArrayList<Integer>(view.Mas);
		Collections.sort(replayed);
		Collections.sort(missed);
		assertEquals(missed, replayed);
		assertEquals(Arrays.asList(-1, -1, -1), view.MasL);

		int answeredRight = -1;
		// Round 1 is answered right and rounds 2 and 3 wrong, which gives the score "1 of 3" and
		// leaves two words in List.
		for (int round = 1; round <= 3; round++) {
			Games.await(view.PlayThread);
			Games.draw(view);
			int right = RabNadOshView.RightAns;
			if (round == 1)
				answeredRight = view.Mas.get(view.MasPos);
			Games.tapRow(view, view.TopMargin, view.size, round == 1 ? right : Games.wrong(right));
			Games.draw(view);
		}
		Games.await(view.FinishThread);
		Games.draw(view);
		assertEquals(menu.getString(R.string.final1) + " 1 " + menu.getString(R.string.final2) + " 3",
				shadowOf(Games.dialog()).getMessage().toString());
		assertEquals(2, view.List.size());

		((RabNadOsh) view.getContext()).onBackPressed();
		// Only the word answered right in round 1 ends with its flag false; the two missed again
		// stay true.
		for (int q : missed)
			assertEquals(q != answeredRight, RabNadOsh.mSettings.getBoolean("LISTOSH-1 " + q, false));
	}

	@Test
	public void resultDrawnBeforeTheFinishThreadEndsLeavesItWhole() throws Exception {
		// One flagged word gives a single round, so the one right tap ends the replay and starts
		// FinishThread.
		flag("LISTOSH4 0");
		RabNadOshView view = open(null);
		Games.await(view.PlayThread);
		Games.draw(view);
		Games.tapRow(view, view.TopMargin, view.size, RabNadOshView.RightAns);
		Thread finish = view.FinishThread;
		final List<Throwable> crashes = new ArrayList<Throwable>();
		finish.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Holding the main queue keeps the finish thread in its redraw request while the screen
		// draws the result first, as the UI thread may.
		synchronized (Looper.getMainLooper().getQueue()) {
			// Polls at most 500 times, 10 ms apart, about 5 seconds, for FinishFlag.
			for (int i = 0; i < 500 && !view.FinishFlag; i++)
				Thread.sleep(10);
			Games.draw(view);
		}
		finish.join(10000);
		assertTrue(RabNadOshView.MegaFinishFlag);
		// Passes only if the finish thread reached MegaFinishFlag without throwing.
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void withNoMistakesShowsTheTextsAndTakesNoTaps() throws Exception {
		RabNadOshView view = open(null);
		Games.await(view.PlayThread);
		List<String> texts = Games.draw(view);
		assertEquals(0, RabNadOshView.Round);
		for (int text : new int[] {R.string.rabnadosh1, R.string.rabnadosh2, R.string.rabnadosh3, R.string.rabnadosh4})
			assertTrue(texts.contains(view.getResources().getString(text)));
		// With no words, taps on all four rows change nothing: RoundNow stays 1 and Score stays 0.
		for (int row = 1; row <= 4; row++)
			Games.tapRow(view, view.TopMargin, view.size, row);
		assertEquals(1, view.RoundNow);
		assertEquals(0, view.Score);
	}

	@Test
	public void takesAtMostTwentyWordsInLevelOrder() {
		// Every level -1 and level 1 word plus one level 5 word are flagged; the counts below hold
		// only if level -1 has at most 20 words and the two levels together at least 20, so all
		// level -1 words fill the list first, level 1 fills the rest and level 5 gets no place.
		for (int i = 0; i < PK.world.length; i++)
			flag("LISTOSH-1 " + i);
		for (int i = 0; i < PK.worldC.length; i++)
			flag("LISTOSH1 " + i);
		flag("LISTOSH5 0");
		RabNadOshView view = open(null);
		assertEquals(20, RabNadOshView.Round);
		assertEquals(PK.world.length, Collections.frequency(view.MasL, -1));
		assertEquals(20 - PK.world.length, Collections.frequency(view.MasL, 1));
	}

	@Test
	public void levelFiveWordKeepsItsOwnMode() throws Exception {
		// Index of the first gender word of level 5, after the worldPoly and worldPolySt parts, as
		// OnePlayerTest computes it.
		int gender = PK.worldPoly.length + PK.worldPolySt.length;
		flag("LISTOSH5 " + gender, "LISTOSH4 0");
		RabNadOshView view = open(null);
		// The view holds the level 5 word first and the level 4 word second.
		assertEquals(Arrays.asList(5, 4), view.MasL);
		Games.await(view.PlayThread);
		assertTrue(Games.draw(view).contains(view.getResources().getString(R.string.kak_rod)));
		// Row 1 holds the question and takes no answer, so RoundNow stays 1 until a real row is
		// tapped.
		Games.tapRow(view, view.TopMargin, view.size, 1);
		assertEquals(1, view.RoundNow);
		Games.tapRow(view, view.TopMargin, view.size, RabNadOshView.RightAns);
		assertEquals(1, view.Score);
		Games.await(view.PlayThread);
		assertTrue(Games.draw(view).contains(view.getResources().getString(R.string.kak_true)));
	}
}
