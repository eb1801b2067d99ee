package ru.torvetra.wellwrite;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ToneGenerator;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnePlayerTest {
	/** Plays rounds, answering right unless a round is in misses; returns the missed words. */
	static List<Integer> play(Memory game, int rounds, int misses) throws InterruptedException {
		List<Integer> missed = new ArrayList<Integer>();
		for (int round = 1; round <= rounds; round++) {
			Games.await(game.PlayThread);
			Games.draw(game);
			// The right spelling sits in the row RightAns names, counted from 1.
			assertEquals(game.StrRight, new String[] {game.Str1, game.Str2, game.Str3, game.Str4}[Memory.RightAns - 1]);
			int score = game.Score;
			if (round <= misses) {
				// The word is read before the tap, as the tap moves on to the next round.
				missed.add(game.q);
				Games.tapRow(game, game.TopMargin, game.size, Games.wrong(Memory.RightAns));
				assertEquals(score, game.Score);
			} else {
				Games.tapRow(game, game.TopMargin, game.size, Memory.RightAns);
				assertEquals(score + 1, game.Score);
			}
			Games.draw(game);
		}
		return missed;
	}

	/** Plays a whole game of 20 rounds up to its result screen. */
	static List<Integer> playGame(Memory game, int misses) throws InterruptedException {
		// A game always runs 20 rounds; the result waits on the finish thread.
		List<Integer> missed = play(game, 20, misses);
		Games.await(game.FinishThread);
		Games.draw(game);
		return missed;
	}

	@Test
	public void gameFromMenuToResultMistakesAndDictionary() throws Exception {
		Play play = Games.start(-1, AlertDialog.BUTTON_POSITIVE, 1);
		Memory game = (Memory) Games.content(play);
		assertEquals(-1, game.Level);
		List<Integer> missed = playGame(game, 5);

		AlertDialog result = Games.dialog();
		// 5 misses out of 20 rounds leave 15 right.
		assertEquals(play.getString(R.string.final1) + " 15 " + play.getString(R.string.final2) + " 20",
				shadowOf(result).getMessage().toString());
		assertEquals(play.getString(R.string.m6), game.finalStr);
		assertTrue(Memory.MegaFinishFlag);
		assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == ToneGenerator.TONE_PROP_ACK));
		assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == ToneGenerator.TONE_PROP_NACK));

		// The eraser at the top left opens the missed words; a word opens the dictionary.
		Games.tap(game, 5, 5);
		AlertDialog list = Games.dialog();
		// One list row for each of the 5 missed words.
		assertEquals(5, list.getListView().getCount());
		String word = (String) list.getListView().getItemAtPosition(2);
		assertEquals(game.List.get(2), word);
		shadowOf(list).clickOnItem(2);
		Intent open = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The dictionary address is the word between the two address strings.
		assertEquals(play.getString(R.string.yandex) + word + play.getString(R.string.yandex2), open.getData().toString());

		// Leaving hands the missed words on to the work on mistakes.
		play.onBackPressed();
		assertTrue(play.isFinishing());
		SharedPreferences settings = Play.mSettings;
		for (int q : missed)
			assertTrue(settings.getBoolean("LISTOSH-1 " + q, false));
		// Over the whole level, exactly the missed words carry a flag.
		for (int q = 0; q < PK.world.length; q++)
			assertEquals(missed.contains(q), settings.getBoolean("LISTOSH-1 " + q, false));
	}

	@Test
	public void fullScoreOnLevelOneSetsItsFlagAndAchievements() throws Exception {
		// Static state survives between tests, so the unlocked list is emptied first.
		SwarmAchievement.unlocked.clear();
		Swarm.user.saveCloudData("TruePodriad", "7");
		// Speed 0, unlike the other tests, which use 1.
		Play play = Games.start(1, AlertDialog.BUTTON_POSITIVE, 0);
		Memory game = (Memory) Games.content(play);
		playGame(game, 0);
		// Level 1 counts no streak, so the one carried over from earlier games stays.
		assertEquals("7", TwoPlayerTest.cloud("TruePodriad"));
		assertEquals(play.getString(R.string.m1), game.finalStr);
		assertEquals("true", Play.mSettings.getString("Alu", ""));
		// A full score on level 1 sets "Alu" but not "Kuzya".
		assertFalse(Play.mSettings.contains("Kuzya"));
		assertTrue(SwarmAchievement.unlocked.contains(16589));
		assertTrue(SwarmAchievement.unlocked.contains(16623));
	}

	@Test
	public void cloudStreakIsCarriedOnOnce() throws Exception {
		Swarm.user.saveCloudData("TruePodriad", "5");
		Play play = Games.start(0, AlertDialog.BUTTON_POSITIVE, 1);
		Memory game = (Memory) Games.content(play);
		// Three right answers on level 0 add to the saved streak of 5 once: 5 + 3 = 8.
		play(game, 3, 0);
		assertEquals(8, game.TruePodriad);
	}

	@Test
	public void levelFiveDealsItsPartsAndStartsANewLap() throws Exception {
		// Every level 5 word but the first of its gender part is marked as dealt in this lap.
		int gender = PK.worldPoly.length + PK.worldPolySt.length;
		// Level 5 words are counted over its four parts, one after another.
		int total = gender + PK.worldPolyRod.length + PK.worldPolyZn.length;
		Games.dealAllBut(5, total, gender);
		Play play = Games.start(5, AlertDialog.BUTTON_POSITIVE, 0);
		Memory game = (Memory) Games.content(play);
		Games.await(game.PlayThread);
		List<String> texts = Games.draw(game);
		assertEquals(gender, game.q);
		// The gender part starts right after the first two parts.
		assertEquals(gender, game.StBoundary);
		assertTrue(texts.contains(play.getString(R.string.kak_rod)));
		// Row 1 holds the question, so the right answer is never in it.
		assertTrue(Memory.RightAns > 1);

		// Row 1 holds the question and takes no answer.
		Games.tapRow(game, game.TopMargin, game.size, 1);
		assertEquals(1, game.RoundNow);
		Games.tapRow(game, game.TopMargin, game.size, Memory.RightAns);
		assertEquals(1, game.Score);

		// That was the last word of the lap, so the next round starts a new one.
		Games.await(game.PlayThread);
		for (int i = 0; i < total; i++)
			assertEquals(i == game.q ? "1" : "0", Play.mSettings.getString("LIST5 " + i, ""));
	}
}
