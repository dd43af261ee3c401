/*
 * Brings one normal game to the start of play and pauses its loop, then uses reflection to set the
 * game's fields and call its scoring, turn and record methods directly, checking what they leave
 * behind. All three tests share the one emulator and game built before the class and stopped after
 * it, so each test sets the fields its checks read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a round rests on: bidding, the score changes and the saved worth. */
public class RoundRulesTest {
	private static Emulator e;
	private static Object game;

	@BeforeClass
	public static void toTable() throws Exception {
		e = Tables.normalGame();
		// Paused, the loop cannot overwrite the fields the tests set between frames.
		Tables.pause(e, true);
		game = e.game();
	}

	@AfterClass
	public static void stop() throws Exception {
		e.stop();
	}

	/**
	 * Writes a public field of the game, and uses setByte for a byte field because Field.setInt
	 * will not narrow an int into a byte.
	 */
	private static void set(String name, int value) throws Exception {
		java.lang.reflect.Field f = game.getClass().getField(name);
		if (f.getType() == byte.class)
			f.setByte(game, (byte) value);
		else
			f.setInt(game, value);
	}

	/** Scores a round that ended with seat winner's last card. */
	private int[] score(int dealer, int winner, int[] hands, int multiplier, int bid) throws Exception {
		set("dealerIndex", dealer);
		set("currentPlayer", (winner + 1) % 3);
		set("multiplier", multiplier);
		set("highestBid", bid);
		// With skipNextScore true the call only zeroes the points, as the last check of the first
		// test shows.
		Emulator.set(game, "skipNextScore", Boolean.FALSE);
		System.arraycopy(hands, 0, Tables.ints(e, "handSizes"), 0, 3);
		// Every seat starts at 30, so the loop below can check that each score equals 30 plus its
		// points.
		Emulator.set(game, "scores", new int[] { 30, 30, 30 });
		Emulator.call(game, "computeScoreChanges", new Object[0]);
		// Cloned so that the returned points stay this round's after later calls.
		int[] points = Tables.ints(e, "handPoints").clone();
		int[] scores = Tables.ints(e, "scores");
		for (int i = 0; i < 3; i++)
			assertEquals("scores take the points", 30 + points[i], scores[i]);
		return points;
	}

	private static String s(int[] a) {
		return java.util.Arrays.toString(a);
	}

	@Test
	public void theLandlordWinsOrLosesTwiceTheStakeAndSpringsDouble() throws Exception {
		// The stake is bid times multiplier: here 2 x 1 = 2, so landlord seat 1 wins 4 and each
		// farmer loses 2. On the next line the stake is 3 x 2 = 6, so the landlord loses 12.
		assertEquals("landlord wins", "[-2, 4, -2]", s(score(1, 1, new int[] { 5, 0, 9 }, 1, 2)));
		assertEquals("farmer wins", "[6, -12, 6]", s(score(1, 2, new int[] { 5, 3, 0 }, 2, 3)));
		// Both farmers still hold 17 cards, so the stake of 2 doubles to 4 and the landlord wins
		// 8. The next line also doubles, and there the landlord loses 8.
		assertEquals("spring", "[8, -4, -4]", s(score(0, 0, new int[] { 0, 17, 17 }, 1, 2)));
		assertEquals("reverse spring", "[4, 4, -8]", s(score(2, 0, new int[] { 0, 6, 15 }, 1, 2)));
		Emulator.set(game, "skipNextScore", Boolean.TRUE);
		Emulator.call(game, "computeScoreChanges", new Object[0]);
		assertEquals("first round after loading", "[0, 0, 0]", s(Tables.ints(e, "handPoints")));
	}

	@Test
	public void aBombOrRocketDoublesTheMultiplier() throws Exception {
		set("multiplier", 2);
		Tables.bytes(e, "passed")[1] = 0;
		// Strategies 7 and 8 each double the multiplier, from 2 to 4 to 8, and strategy 5 leaves
		// it at 8.
		e.setStatic("CardGameScreen", "strategy", new Byte((byte) 7));
		Emulator.call(game, "reactToTurn", new Object[] { new Integer(1) });
		e.setStatic("CardGameScreen", "strategy", new Byte((byte) 8));
		Emulator.call(game, "reactToTurn", new Object[] { new Integer(1) });
		assertEquals(8, ((Byte) Emulator.get(game, "multiplier")).intValue());
		e.setStatic("CardGameScreen", "strategy", new Byte((byte) 5));
		Emulator.call(game, "reactToTurn", new Object[] { new Integer(1) });
		assertEquals(8, ((Byte) Emulator.get(game, "multiplier")).intValue());
		e.setStatic("GameCanvas", "waiting", Boolean.FALSE);
		e.setStatic("Actor", "enabled", Boolean.TRUE);
	}

	@Test
	public void theWorthIsSavedWithItsSignDigit() throws Exception {
		Class canvas = e.loader.loadClass("unnamed.GameCanvas");
		Emulator.set(game, "scores", new int[] { -45, 0, 0 });
		Emulator.call(canvas, "saveRecords", new Object[0]);
		RecordStore rs = RecordStore.openRecordStore("near", false);
		// For -45 the record holds 45 followed by a sign digit of 0. The positive value is checked
		// only through the load.
		assertEquals("450", new String(rs.getRecord(2)));
		rs.closeRecordStore();
		// The scores are zeroed first, so a loaded value can only come from the record store.
		Emulator.set(game, "scores", new int[] { 0, 0, 0 });
		Emulator.call(canvas, "loadRecords", new Object[0]);
		assertEquals(-45, Tables.ints(e, "scores")[0]);
		Emulator.set(game, "scores", new int[] { 45, 0, 0 });
		Emulator.call(canvas, "saveRecords", new Object[0]);
		Emulator.set(game, "scores", new int[] { 0, 0, 0 });
		Emulator.call(canvas, "loadRecords", new Object[0]);
		assertEquals(45, Tables.ints(e, "scores")[0]);
	}
}
