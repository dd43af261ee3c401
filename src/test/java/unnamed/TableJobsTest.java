/*
 * Drives the normal game at the table with emulated keys and touches, using a fresh emulator for
 * each test. It covers a full round dealt and scored, bidding, legal and refused plays, passing,
 * the hint, the in-game menu and touch input. Tests reach the table through the Tables helpers and
 * often hold the computer seats with holdOpponents, so the turn stays where the checks expect it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The jobs of a normal game at the card table, keyed in as a user does. */
public class TableJobsTest {
	private Emulator e;

	@After
	public void stop() throws Exception {
		if (e != null)
			e.stop();
	}

	@Test
	public void aNormalRoundDealsBidsPlaysAndScores() throws Exception {
		e = Emulator.toMenu();
		final int[] hands = new int[3];
		// Copies the hand sizes at the first frame with status 16 in mode 2, which is bidding
		// after the deal, so the counts are taken before the landlord's hand grows to 20.
		e.atFrame(new Emulator.Check() {
			public boolean ok() throws Exception {
				if (e.status() != 16 || e.mode() != 2)
					return false;
				System.arraycopy(Tables.ints(e, "handSizes"), 0, hands, 0, 3);
				return true;
			}
		});
		Tables.enter(e, 0);
		e.awaitFrameAction();
		assertEquals(17, hands[0]);
		assertEquals(17, hands[1]);
		assertEquals(17, hands[2]);
		Tables.holdOpponents(e, true);
		Tables.playUntil(e, 4);
		int landlord = ((Byte) Emulator.get(e.game(), "dealerIndex")).intValue();
		assertEquals(20, Tables.ints(e, "handSizes")[landlord]);
		Tables.holdOpponents(e, false);
		Tables.playRound(e);
		int[] sizes = Tables.ints(e, "handSizes");
		assertTrue(sizes[0] == 0 || sizes[1] == 0 || sizes[2] == 0);
		// The first round after loading scores 0; any key starts the next round, which scores.
		Tables.nextRound(e);
		Tables.playUntil(e, 4);
		// Cloned because the loop below compares it against the scores after the round has changed
		// them.
		int[] before = Tables.ints(e, "scores").clone();
		Tables.playRound(e);
		int[] points = Tables.ints(e, "handPoints");
		int[] after = Tables.ints(e, "scores");
		int dealer = ((Byte) Emulator.get(e.game(), "dealerIndex")).intValue();
		// Here dealerIndex names the landlord; its points are nonzero and the three seats' points
		// sum to zero.
		assertTrue(points[dealer] != 0);
		assertEquals(0, points[0] + points[1] + points[2]);
		for (int i = 0; i < 3; i++)
			assertEquals(before[i] + points[i], after[i]);
	}

	@Test
	public void aBidTakesEffectAndItsWinnerTakesTheBottomCards() throws Exception {
		e = Tables.bidFirst();
		Tables.holdOpponents(e, true);
		e.key(Emulator.RIGHT);
		e.key(Emulator.FIRE);
		// The bid either passes the turn away from seat 0 or goes straight to play in mode 4.
		e.await("the bid", new Emulator.Check() {
			public boolean ok() throws Exception {
				return Tables.seat(e) != 0 || e.mode() == 4;
			}
		});
		assertTrue("2 points or more", ((Byte) Emulator.get(e.game(), "highestBid")).intValue() >= 2);
		e.awaitMode(4);
		int landlord = ((Byte) Emulator.get(e.game(), "dealerIndex")).intValue();
		assertEquals(20, Tables.ints(e, "handSizes")[landlord]);
		assertEquals(landlord, Tables.seat(e));
	}

	@Test
	public void bidChoicesSkipWhatWouldNotRaiseTheBid() throws Exception {
		e = Tables.bidFirst();
		Tables.pause(e, true);
		// With a current bid of 2 and choice 3, LEFT skips choices 1 and 2, which would not raise
		// the bid, and lands on 0. RIGHT skips them again on the way back to 3.
		Emulator.set(e.game(), "highestBid", new Byte((byte) 2));
		Emulator.set(e.game(), "choice", new Byte((byte) 3));
		Tables.pause(e, false);
		e.key(Emulator.LEFT);
		assertEquals(0, ((Byte) Emulator.get(e.game(), "choice")).intValue());
		e.key(Emulator.RIGHT);
		assertEquals(3, ((Byte) Emulator.get(e.game(), "choice")).intValue());
	}

	@Test
	public void aLegalPlayLeavesTheHandAndAnIllegalOneIsRefused() throws Exception {
		e = Tables.landlordGame();
		Tables.holdOpponents(e, true);
		// Seat 0 bid 3 and holds the bottom cards. Its flags are cleared so that only the keys
		// below raise cards.
		assertEquals(20, Tables.ints(e, "handSizes")[0]);
		byte[] flags = Tables.bytes(e, "selectedFlags");
		for (int i = 0; i < 20; i++)
			flags[i] = 0;
		byte[] hand = ((byte[][]) Emulator.get(e.game(), "handCards"))[0];
		// The first and last cards of the sorted hand: two ranks, never a combination.
		if (hand[0] % 13 != hand[19] % 13 || hand[0] >= 52) {
			// These keys raise the first and last cards. Confirming them is refused: the hand
			// keeps 20 cards, the turn stays with seat 0, and both flags are lowered again.
			e.key(Emulator.UP);
			e.key(Emulator.LEFT);
			e.key(Emulator.UP);
			e.key(Emulator.FIRE);
			assertEquals("refused", 20, Tables.ints(e, "handSizes")[0]);
			assertEquals(0, Tables.seat(e));
			assertEquals(0, flags[0] + flags[19]);
		}
		// This also runs when both ends share a rank, where the two cards could be legal and the
		// refusal check above is skipped.
		e.key(Emulator.UP);
		e.key(Emulator.FIRE);
		assertEquals(19, Tables.ints(e, "handSizes")[0]);
		assertEquals(1, Tables.ints(e, "comboSizes")[0]);
	}

	@Test
	public void passWithNineOrByConfirmingAnEmptyPlay() throws Exception {
		e = Tables.landlordGame();
		// PASS is ignored on a free lead; awaitFacingAPlay then brings a computer seat's play to
		// the table.
		e.key(Emulator.PASS);
		assertEquals("no pass on a free lead", 0, Tables.seat(e));
		awaitFacingAPlay();
		Tables.holdOpponents(e, true);
		e.key(Emulator.PASS);
		assertEquals(1, Tables.bytes(e, "passed")[0]);
		assertEquals(1, Tables.seat(e));
		Tables.holdOpponents(e, false);
		awaitFacingAPlay();
		Tables.holdOpponents(e, true);
		// FIRE with no card raised opens mode 8. From there RSK returns to play without passing,
		// while LSK takes the empty play as a pass.
		e.key(Emulator.FIRE);
		assertEquals(8, e.mode());
		e.key(Emulator.RSK);
		assertEquals(4, e.mode());
		assertEquals(0, Tables.seat(e));
		e.key(Emulator.FIRE);
		e.key(Emulator.LSK);
		assertEquals(1, Tables.bytes(e, "passed")[0]);
		assertEquals(1, Tables.seat(e));
	}

	/** Plays seat 0's lowest card on free leads until another seat's play stands. */
	private void awaitFacingAPlay() throws Exception {
		while (true) {
			Tables.awaitTurn(e);
			int[] combos = Tables.ints(e, "comboSizes");
			// A combination from seat 1 or 2 on the table means seat 0 now faces a play.
			if (combos[1] + combos[2] > 0)
				return;
			e.key(Emulator.LEFT);
			e.key(Emulator.UP);
			e.key(Emulator.FIRE);
		}
	}

	@Test
	public void theHintRaisesCardsThatBeatTheTable() throws Exception {
		e = Tables.landlordGame();
		Tables.holdOpponents(e, true);
		e.key(Emulator.HINT);
		// The turn runs before the keys in a frame, so the hint's cards are raised by the frame
		// that took the release, which has ended once one more entry is taken.
		e.key(0);
		byte[] flags = Tables.bytes(e, "selectedFlags");
		int raised = 0;
		for (int i = 0; i < 20; i++)
			raised += flags[i];
		assertTrue("a lead is suggested", raised > 0);
		e.key(Emulator.FIRE);
		// The opponents are held, so the turn stays with seat 1 after the hinted cards are played.
		assertEquals(1, Tables.seat(e));
	}

	@Test
	public void theInGameMenuResumesAndReturnsToTheMainMenu() throws Exception {
		e = Tables.landlordGame();
		e.key(Emulator.RSK);
		assertEquals(7, e.mode());
		awaitInGameMenu();
		e.key(Emulator.FIRE);
		assertEquals(4, e.mode());
		e.key(Emulator.RSK);
		awaitInGameMenu();
		e.key(Emulator.UP);
		e.key(Emulator.FIRE);
		assertEquals(15, e.mode());
		e.key(Emulator.LSK);
		e.awaitStatus(4);
	}

	/**
	 * Holds the keys until CardGameScreen.idleFrames passes 11.
	 */
	private void awaitInGameMenu() throws Exception {
		e.await("the menu items", new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Integer) e.getStatic("CardGameScreen", "idleFrames")).intValue() > 11;
			}
		});
	}

	private void touch(int x, int y) throws Exception {
		// The press needs a frame of its own, so one key entry passes between the press and the
		// release.
		Emulator.call(e.canvas, "pointerPressed", new Object[] { new Integer(x), new Integer(y) });
		e.key(0);
		Emulator.call(e.canvas, "pointerReleased", new Object[] { new Integer(x), new Integer(y) });
	}

	@Test
	public void touchBidsTogglesAndDragsCardsAndUsesTheCorners() throws Exception {
		e = Tables.bidFirst();
		// This point on the bid panel takes the 3-point bid, which makes seat 0 the landlord.
		touch(60, 170);
		Tables.awaitTurn(e);
		assertEquals("3 points taken", 3, ((Byte) Emulator.get(e.game(), "highestBid")).intValue());
		byte[] flags = Tables.bytes(e, "selectedFlags");
		for (int i = 0; i < 20; i++)
			flags[i] = 0;
		// This is the left edge of the 20-card hand. With integer division, 120 - (21 / 2) * 8 - 2
		// = 120 - 80 - 2 = 38, taking the cards as 8 pixels apart, so x 39 falls on card 0.
		int left = 120 - (20 + 1) / 2 * 8 - 2;
		touch(left + 1, 260);
		assertEquals(1, flags[0]);
		// The press lands at left + 9 on card 1, and the drag moves in steps of 2 to left + 32.
		// Several points fall on each of cards 1 to 3, yet each card is toggled only once.
		Emulator.call(e.canvas, "pointerPressed", new Object[] { new Integer(left + 9), new Integer(260) });
		for (int x = left + 9; x < left + 32; x += 2)
			Emulator.call(e.canvas, "pointerDragged", new Object[] { new Integer(x), new Integer(260) });
		e.key(0);
		Emulator.call(e.canvas, "pointerReleased", new Object[] { new Integer(left + 32), new Integer(260) });
		assertEquals("each card dragged over toggles once", "1111", "" + flags[0] + flags[1] + flags[2] + flags[3]);
		// In the corner touches, bottom right opens the menu in mode 7. A menu point then reaches
		// mode 15, and bottom left brings status 4.
		touch(215, 300);
		assertEquals(7, e.mode());
		awaitInGameMenu();
		touch(100, 190);
		assertEquals(15, e.mode());
		touch(20, 300);
		e.awaitStatus(4);
	}
}
