/*
 * Plays two-player games started through Play's neutral button. The first test runs all 20 rounds
 * with set misses for each player and checks scores, the result message, the missed-word list, a
 * cloud value and the flags written on back. The second forces the level 1 word whose right row is
 * "both" and checks how the two taps are scored. The third builds a further game with
 * Play.StartStart set and checks the word it deals.
 */
package ru.torvetra.wellwrite;

import android.app.AlertDialog;
import android.content.Intent;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmActiveUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwoPlayerTest {
	/**
	 * The one-slot array lets the callback hand back a value; it returns that value only if
	 * gotData runs before getCloudData returns, and null otherwise.
	 */
	static String cloud(String key) {
		final String[] data = new String[1];
		Swarm.user.getCloudData(key, new SwarmActiveUser.GotCloudDataCB() {
			@Override
			public void gotData(String value) {
				data[0] = value;
			}
		});
		return data[0];
	}

	@Test
	public void bothPlayersAnswerEachRoundUpToTheResult() throws Exception {
		Swarm.user.saveCloudData("LubDliaDv", "");
		Play play = Games.start(-1, AlertDialog.BUTTON_NEUTRAL, 0);
		Memory2 game = (Memory2) Games.content(play);
		List<Integer> missed = new ArrayList<Integer>();
		List<String> missedWords = new ArrayList<String>();
		for (int round = 1; round <= 20; round++) {
			Games.await(game.PlayThread);
			Games.draw(game);
			// Read after drawing, as the one-player helper does, since each round's right row is
			// set by then.
			int right = game.RightAns;
			// Player 1 misses rounds 1 and 2, player 2 rounds 3 to 8.
			int first = round <= 2 ? Games.wrong(right) : right;
			int second = round >= 3 && round <= 8 ? Games.wrong(right) : right;
			// A word counts as missed when either player misses it, so rounds 1 to 8 give eight
			// words.
			if (round <= 8) {
				missed.add(game.q);
				missedWords.add(game.StrRight);
			}
			Games.tapRow(game, game.TopMargin, game.size, first);
			// After the first tap, where1 holds player 1's row while RoundNow is unchanged; the
			// round moves on only after the second player's tap.
			assertEquals(first, Memory2.where1);
			assertEquals(round, game.RoundNow);
			Games.tapRow(game, game.TopMargin, game.size, second);
		}
		Games.await(game.FinishThread);
		Games.draw(game);

		// Player 1 misses 2 rounds, 20 - 2 = 18; player 2 misses 6, 20 - 6 = 14.
		assertEquals(18, game.Score1);
		assertEquals(14, game.Score2);
		String p1 = play.getString(R.string.player1), p2 = play.getString(R.string.player2);
		String o1 = play.getString(R.string.otvetil1), o2 = play.getString(R.string.otvetil2);
		assertEquals(p1 + " " + o1 + " 18 " + o2 + "\n" + p2 + " " + o1 + " 14 " + o2,
				shadowOf(Games.dialog()).getMessage().toString());
		assertEquals(play.getString(R.string.m3), game.finalStr1);
		assertEquals(play.getString(R.string.m7), game.finalStr2);
		assertEquals("2", cloud("LubDliaDv"));

		Games.tap(game, 5, 5);
		AlertDialog list = Games.dialog();
		// List holds the right spelling of each of the eight missed rounds, in the order they were
		// played.
		assertEquals(missedWords, game.List);
		assertEquals(8, list.getListView().getCount());
		shadowOf(list).clickOnItem(0);
		Intent open = shadowOf(play).getNextStartedActivity();
		assertTrue(open.getData().toString().contains(missedWords.get(0)));

		play.onBackPressed();
		// Every level -1 word is flagged exactly when it was missed by either player.
		for (int q = 0; q < PK.world.length; q++)
			assertEquals(missed.contains(q), Play.mSettings.getBoolean("LISTOSH-1 " + q, false));
	}

	@Test
	public void secondTapScoresBothAndBothRowListsItsWords() throws Exception {
		// Every word of level 1 but its last, the "both" row, is marked as dealt in this lap.
		Games.dealAllBut(1, PK.worldC.length, PK.worldC.length - 1);
		Play play = Games.start(1, AlertDialog.BUTTON_NEUTRAL, 0);
		Memory2 game = (Memory2) Games.content(play);
		Games.await(game.PlayThread);
		Games.draw(game);
		String bothText = play.getString(R.string.both), noneText = play.getString(R.string.none);
		assertEquals(bothText, game.StrRight);

		// The first tap, on the right row, scores nothing yet; Score1 becomes 1 only with the
		// second tap, which is wrong and leaves Score2 at 0.
		Games.tapRow(game, game.TopMargin, game.size, game.RightAns);
		assertEquals(0, game.Score1);
		Games.tapRow(game, game.TopMargin, game.size, Games.wrong(game.RightAns));
		assertEquals(1, game.Score1);
		assertEquals(0, game.Score2);
		// The word both players were asked is listed once for the mistakes screen.
		assertEquals(Arrays.asList(game.q), Memory2.ListRabNadOsh);
		// Leaving out the "both" and "none" rows leaves the two spellings, and List holds exactly
		// these two.
		List<String> words = new ArrayList<String>();
		for (String option : new String[] {game.Str1, game.Str2, game.Str3, game.Str4})
			if (!option.equals(bothText) && !option.equals(noneText))
				words.add(option);
		assertEquals(2, words.size());
		assertEquals(words, game.List);
	}

	@Test
	public void aContinuedGameDealsFromTheWordsItStarted() throws Exception {
		Play play = Games.start(1, AlertDialog.BUTTON_NEUTRAL, 0);
		Games.await(((Memory2) Games.content(play)).PlayThread);
		// StartStart is static, so the finally block clears it and later tests start with it
		// false.
		Play.StartStart = true;
		try {
			// A second game on the same activity, built while the flag is set.
			Memory2 next = new Memory2(play);
			Games.await(next.PlayThread);
			assertTrue(next.StrRight.length() > 0);
			assertEquals(next.StrRight, new String[] {next.Str1, next.Str2, next.Str3, next.Str4}[next.RightAns - 1]);
			// The word dealt by the continued game is marked "1" among level 1's dealt words.
			assertEquals("1", Play.mSettings.getString("LIST1 " + next.q, ""));
		} finally {
			Play.StartStart = false;
		}
	}
}
