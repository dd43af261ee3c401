/*
 * Checks the combination rules and two computer choices by writing the game's fields directly on a
 * table paused once for the whole class: hand rows, hand sizes, raised flags, the cards on the
 * table, the current player and the phase. submit deals seat 0 a hand, raises every card and calls
 * validateAndPlay, counting the play as taken when the turn moves to seat 1. follow leads one
 * combination as seat 0, copies it to seat 2's place, and then submits seat 0's answer against it.
 * Because one game is shared by every test, each helper resets the fields it depends on before it
 * calls the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The combination rules of validateAndPlay, run on the paused table: seat 0 leads one
 * combination, which is moved to seat 2's place on the table, and then tries to follow it.
 */
public class PlayRulesTest {
	private static Emulator e;
	private static Object game;

	@BeforeClass
	public static void toTable() throws Exception {
		e = Tables.normalGame();
		// The table stays paused, so the game thread does not act on the fields while the tests
		// change them and call the game's methods themselves.
		Tables.pause(e, true);
		game = e.game();
	}

	@AfterClass
	public static void stop() throws Exception {
		e.stop();
	}

	/** Card code of a rank (0 is the 3, 12 the 2) in one of the four suits. */
	static int c(int rank, int suit) {
		// The rank is the code % 13, as in the hand analyser: c(12, 3) = 51 is the highest
		// ordinary code, and the jokers 52 and 53 are written as plain codes.
		return suit * 13 + rank;
	}

	/** Gives a seat these cards, sorted, and lists its groups again. */
	private void deal(int seat, int[] cards) throws Exception {
		byte[] hand = ((byte[][]) Emulator.get(game, "handCards"))[seat];
		// The hand row is the game's own array, changed in place; zeroing it clears a longer
		// earlier hand, and only handSizes marks where the new hand ends.
		java.util.Arrays.fill(hand, (byte) 0);
		for (int i = 0; i < cards.length; i++)
			hand[i] = (byte) cards[i];
		Emulator.call(game.getClass(), "sortCards", new Object[] { hand });
		((int[]) Emulator.get(game, "handSizes"))[seat] = cards.length;
		// The seat's pile and its analyser are refreshed after the sort, so both match the new
		// hand.
		Emulator.call(game, "refreshPile", new Object[] { new Integer(seat) });
		Emulator.call(((Object[]) Emulator.get(game, "seats"))[seat], "refresh", new Object[0]);
	}

	/** Gives seat 0 these cards, all raised, and submits them; true when the turn moved on. */
	private boolean submit(int[] cards) throws Exception {
		byte[] flags = (byte[]) Emulator.get(game, "selectedFlags");
		java.util.Arrays.fill(flags, (byte) 0);
		// The turn coming to seat 0 empties its place on the table.
		java.util.Arrays.fill(((byte[][]) Emulator.get(game, "playedCards"))[0], (byte) 0);
		((int[]) Emulator.get(game, "comboSizes"))[0] = 0;
		deal(0, cards);
		// deal may reorder the cards, but the first cards.length positions are exactly the hand,
		// so raising them raises every card.
		for (int i = 0; i < cards.length; i++)
			flags[i] = 1;
		// Seat 0 is put on turn with phase 0 before the play is checked.
		Emulator.set(game, "currentPlayer", new Byte((byte) 0));
		Emulator.set(game, "phase", new Byte((byte) 0));
		Emulator.call(game, "validateAndPlay", new Object[0]);
		// A refused play leaves currentPlayer at 0.
		return ((Byte) Emulator.get(game, "currentPlayer")).byteValue() == 1;
	}

	/** Leads with table as seat 0 and moves the play to seat 2; then follows with mine. */
	private boolean follow(int[] table, int[] mine) throws Exception {
		int[] sizes = (int[]) Emulator.get(game, "comboSizes");
		byte[][] played = (byte[][]) Emulator.get(game, "playedCards");
		// Every table size and seat 2's cards are cleared, and strategy is set to 0, so the lead
		// is judged with nothing left from an earlier test.
		java.util.Arrays.fill(sizes, 0);
		java.util.Arrays.fill(played[2], (byte) 0);
		e.setStatic("CardGameScreen", "strategy", new Byte((byte) 0));
		assertEquals("lead accepted", true, submit(table));
		// The lead's cards and size are moved to seat 2's place, and the strategy the lead set is
		// kept, so the next submit, which empties seat 0's place, must beat seat 2's play.
		System.arraycopy(played[0], 0, played[2], 0, 20);
		sizes[2] = sizes[0];
		return submit(mine);
	}

	@Test
	public void followsOfEachTypeThatBeatTheTableAreTaken() throws Exception {
		// For example, the first case leads code 7 (rank 7) and answers with code 21, whose rank
		// 21 % 13 = 8 is higher.
		assertEquals("single", true, follow(new int[] { c(7, 0) }, new int[] { c(8, 1) }));
		assertEquals("joker on a 2", true, follow(new int[] { c(12, 0) }, new int[] { 52 }));
		assertEquals("pair", true, follow(new int[] { c(3, 0), c(3, 1) }, new int[] { c(5, 0), c(5, 1) }));
		assertEquals("triple", true, follow(new int[] { c(3, 0), c(3, 1), c(3, 2) }, new int[] { c(9, 0), c(9, 1), c(9, 2) }));
		assertEquals("triple with one", true, follow(new int[] { c(3, 0), c(3, 1), c(3, 2), c(0, 0) },
				new int[] { c(9, 0), c(9, 1), c(9, 2), c(1, 0) }));
		assertEquals("triple with a pair", true, follow(new int[] { c(3, 0), c(3, 1), c(3, 2), c(0, 0), c(0, 1) },
				new int[] { c(9, 0), c(9, 1), c(9, 2), c(1, 0), c(1, 1) }));
		assertEquals("straight", true, follow(new int[] { c(0, 0), c(1, 0), c(2, 0), c(3, 0), c(4, 1) },
				new int[] { c(1, 1), c(2, 1), c(3, 1), c(4, 2), c(5, 1) }));
		assertEquals("pair run", true, follow(new int[] { c(0, 0), c(0, 1), c(1, 0), c(1, 1), c(2, 0), c(2, 1) },
				new int[] { c(4, 0), c(4, 1), c(5, 0), c(5, 1), c(6, 0), c(6, 1) }));
		assertEquals("plane", true, follow(new int[] { c(0, 0), c(0, 1), c(0, 2), c(1, 0), c(1, 1), c(1, 2) },
				new int[] { c(4, 0), c(4, 1), c(4, 2), c(5, 0), c(5, 1), c(5, 2) }));
		assertEquals("plane with wings", true, follow(new int[] { c(0, 0), c(0, 1), c(0, 2), c(1, 0), c(1, 1), c(1, 2), c(9, 0), c(10, 0) },
				new int[] { c(4, 0), c(4, 1), c(4, 2), c(5, 0), c(5, 1), c(5, 2), c(11, 0), c(8, 0) }));
		// A bomb is taken against a pair, a different shape, and the rocket is taken against a
		// bomb.
		assertEquals("bomb on a pair", true, follow(new int[] { c(3, 0), c(3, 1) }, new int[] { c(2, 0), c(2, 1), c(2, 2), c(2, 3) }));
		assertEquals("higher bomb", true, follow(new int[] { c(2, 0), c(2, 1), c(2, 2), c(2, 3) }, new int[] { c(6, 0), c(6, 1), c(6, 2), c(6, 3) }));
		assertEquals("rocket on a bomb", true, follow(new int[] { c(2, 0), c(2, 1), c(2, 2), c(2, 3) }, new int[] { 52, 53 }));
	}

	@Test
	public void followsTooLowOrOfAnotherShapeAreRefused() throws Exception {
		assertEquals("lower single", false, follow(new int[] { c(7, 0) }, new int[] { c(6, 1) }));
		assertEquals("lower pair", false, follow(new int[] { c(5, 0), c(5, 1) }, new int[] { c(3, 0), c(3, 1) }));
		assertEquals("two ranks for a pair", false, follow(new int[] { c(3, 0), c(3, 1) }, new int[] { c(5, 0), c(6, 1) }));
		assertEquals("lower straight", false, follow(new int[] { c(1, 1), c(2, 1), c(3, 1), c(4, 2), c(5, 1) },
				new int[] { c(0, 0), c(1, 0), c(2, 0), c(3, 0), c(4, 1) }));
		assertEquals("lower pair run", false, follow(new int[] { c(4, 0), c(4, 1), c(5, 0), c(5, 1), c(6, 0), c(6, 1) },
				new int[] { c(0, 0), c(0, 1), c(1, 0), c(1, 1), c(2, 0), c(2, 1) }));
		assertEquals("lower plane", false, follow(new int[] { c(4, 0), c(4, 1), c(4, 2), c(5, 0), c(5, 1), c(5, 2) },
				new int[] { c(0, 0), c(0, 1), c(0, 2), c(1, 0), c(1, 1), c(1, 2) }));
		// The answer holds ranks 4, 4, 5, 6, 7 and 8, six cards that make no two triples.
		assertEquals("broken run for a plane", false, follow(new int[] { c(0, 0), c(0, 1), c(0, 2), c(1, 0), c(1, 1), c(1, 2) },
				new int[] { c(4, 0), c(4, 1), c(5, 2), c(6, 0), c(7, 1), c(8, 2) }));
		assertEquals("lower bomb", false, follow(new int[] { c(6, 0), c(6, 1), c(6, 2), c(6, 3) }, new int[] { c(2, 0), c(2, 1), c(2, 2), c(2, 3) }));
	}

	@Test
	public void leadsAreClassifiedOrRefusedBySize() throws Exception {
		// Each lead starts with every size at 0, so nothing is on the table; strategy then reads 1
		// after a straight, 3 after three triples in a row and 8 after the rocket.
		int[] sizes = (int[]) Emulator.get(game, "comboSizes");
		java.util.Arrays.fill(sizes, 0);
		assertEquals("straight of 5", true, submit(new int[] { c(0, 0), c(1, 0), c(2, 0), c(3, 0), c(4, 1) }));
		assertEquals(1, ((Byte) e.getStatic("CardGameScreen", "strategy")).intValue());
		java.util.Arrays.fill(sizes, 0);
		// Refused because the run reaches rank 12, the 2.
		assertEquals("straight through the 2", false, submit(new int[] { c(8, 0), c(9, 0), c(10, 0), c(11, 0), c(12, 1) }));
		java.util.Arrays.fill(sizes, 0);
		assertEquals("two unrelated cards", false, submit(new int[] { c(3, 0), c(7, 1) }));
		java.util.Arrays.fill(sizes, 0);
		assertEquals("three triples in a row", true, submit(new int[] { c(6, 0), c(6, 1), c(6, 2), c(5, 0), c(5, 1), c(5, 2),
				c(4, 0), c(4, 1), c(4, 2) }));
		assertEquals(3, ((Byte) e.getStatic("CardGameScreen", "strategy")).intValue());
		java.util.Arrays.fill(sizes, 0);
		assertEquals("rocket", true, submit(new int[] { 52, 53 }));
		assertEquals(8, ((Byte) e.getStatic("CardGameScreen", "strategy")).intValue());
		java.util.Arrays.fill(sizes, 0);
		assertEquals("nothing raised", false, submit(new int[0]));
	}

	@Test
	public void theHintAnswersFourWithTwoWithABombFromAShortHand() throws Exception {
		int[] sizes = (int[]) Emulator.get(game, "comboSizes");
		byte[] played = ((byte[][]) Emulator.get(game, "playedCards"))[2];
		byte[] flags = (byte[]) Emulator.get(game, "selectedFlags");
		deal(0, new int[] { c(6, 0), c(6, 1), c(6, 2), c(6, 3), c(0, 0) });
		java.util.Arrays.fill(flags, (byte) 0);
		java.util.Arrays.fill(sizes, 0);
		// Seat 2's table holds four cards of rank 1 and two single ranks, 4 and 3, six cards in
		// all, while seat 0 holds four of rank 6 and one of rank 0.
		int[] table = { c(1, 0), c(1, 1), c(1, 2), c(1, 3), c(4, 0), c(3, 0) };
		for (int i = 0; i < 6; i++)
			played[i] = (byte) table[i];
		sizes[2] = 6;
		e.setStatic("CardGameScreen", "strategy", new Byte((byte) 13));
		Emulator.set(game, "comboRank", new Integer(1));
		Emulator.set(game, "comboLength", new Integer(1));
		Emulator.set(game, "phase", new Byte((byte) 0));
		((java.util.Vector) Emulator.get(game, "candidates")).removeAllElements();
		Emulator.set(game, "currentPlayer", new Byte((byte) 0));
		// The bombs and rockets led above leave the table waiting on their animation.
		e.setStatic("GameCanvas", "waiting", Boolean.FALSE);
		e.setStatic("Actor", "enabled", Boolean.TRUE);
		// The table is unpaused just long enough for a frame to take the hint key, then paused
		// again before the flags are read.
		Tables.pause(e, false);
		e.key(Emulator.HINT);
		Tables.pause(e, true);
		// After the sort the four rank 6 cards stand first, so only those four positions are
		// raised and the rank 0 card is not.
		assertEquals("the four 9s", "11110", "" + flags[0] + flags[1] + flags[2] + flags[3] + flags[4]);
	}

	@Test
	public void aComputerSeatsLastResortJokerStandsAsTheJoker() throws Exception {
		// Seat 1 holds joker 52 and a pair of rank 7, against a table whose comboRank is 5 under
		// strategy 6.
		deal(1, new int[] { 52, c(7, 0), c(7, 1) });
		((int[]) Emulator.get(game, "comboSizes"))[1] = 0;
		((byte[]) Emulator.get(game, "passed"))[1] = 0;
		e.setStatic("CardGameScreen", "strategy", new Byte((byte) 6));
		Emulator.set(game, "comboRank", new Integer(5));
		Emulator.call(game, "planMove", new Object[] { new Integer(1) });
		assertEquals(52, ((byte[][]) Emulator.get(game, "playedCards"))[1][0]);
		// The joker played by planMove is ranked by its code, 52, as the hand analyser lists
		// jokers.
		assertEquals(52, ((Integer) Emulator.get(game, "comboRank")).intValue());
	}
}
