/*
 * Drives story mode through emulated key presses: choosing a character at the select screen, using
 * seat 0's skill, and checking that computer seats use their skills in story mode but not in a
 * normal game. Each test starts its own emulator, and the @After method stops it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Story mode: the character select and the skills, keyed in as a user does. */
public class StoryJobsTest {
	/**
	 * This is null when a test fails before starting one, hence the check in stop.
	 */
	private Emulator e;

	@After
	public void stop() throws Exception {
		if (e != null)
			e.stop();
	}

	private int levelIndex() throws Exception {
		return ((Byte) e.getStatic("CardGameScreen", "levelIndex")).intValue();
	}

	private boolean levelChosen() throws Exception {
		return ((Boolean) Emulator.get(e.game(), "levelChosen")).booleanValue();
	}

	private void toCharacterSelect() throws Exception {
		e = Tables.enter(1);
		e.await("the character select", new Emulator.Check() {
			public boolean ok() throws Exception {
				// No key is sent until CardGameScreen.counter has passed 147.
				return ((Integer) e.getStatic("CardGameScreen", "counter")).intValue() > 147;
			}
		});
	}

	/** Enters story mode and picks the character the worth of 30 unlocks. */
	private void pickUnlocked() throws Exception {
		toCharacterSelect();
		assertEquals(0, levelIndex());
		// Index 0 is locked at a worth of 30, so FIRE leaves levelChosen false; LEFT from index 0
		// lands on index 2.
		e.key(Emulator.FIRE);
		assertFalse("a locked character is not taken", levelChosen());
		e.key(Emulator.LEFT);
		assertEquals(2, levelIndex());
		e.key(Emulator.FIRE);
	}

	@Test
	public void aCharacterIsTakenOnlyWhenTheWorthUnlocksIt() throws Exception {
		pickUnlocked();
		final int[] kind = new int[1];
		// Records seat 0's kindIndex on each frame until the mode leaves 0, so the array ends with
		// that frame's value. It is a one-element array because the inner class can only capture
		// final locals.
		e.atFrame(new Emulator.Check() {
			public boolean ok() throws Exception {
				kind[0] = Tables.bytes(e, "kindIndex")[0];
				return e.mode() != 0;
			}
		});
		e.awaitFrameAction();
		assertEquals(2, kind[0]);
	}

	@Test
	public void theSkillGivesACardAwayOncePerRound() throws Exception {
		pickUnlocked();
		Tables.playUntil(e, 4);
		Tables.awaitTurn(e);
		// Held computer seats cannot change the hand sizes while the skill runs.
		Tables.holdOpponents(e, true);
		final int[] before = Tables.ints(e, "handSizes").clone();
		e.key(Emulator.STAR);
		assertEquals(10, e.mode());
		e.await("the skill bar", new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Byte) Emulator.get(e.game(), "barMessageFrames")).intValue() > 0;
			}
		});
		e.key(Emulator.RIGHT);
		e.key(Emulator.FIRE);
		e.awaitMode(4);
		int[] after = Tables.ints(e, "handSizes");
		assertEquals(before[0] - 1, after[0]);
		// The card leaves seat 0 but stays among the three hands.
		assertEquals(before[0] + before[1] + before[2], after[0] + after[1] + after[2]);
		assertEquals(1, Tables.bytes(e, "skillUsed")[0]);
		e.key(Emulator.STAR);
		assertEquals("used once per round", 13, e.mode());
		e.awaitMode(4);
		assertEquals(after[0], Tables.ints(e, "handSizes")[0]);
	}

	@Test
	public void computerSeatsUseTheirSkillsInStoryModeOnly() throws Exception {
		toCharacterSelect();
		e.key(Emulator.LEFT);
		e.key(Emulator.FIRE);
		// A seat's skill waits for its rule on the cards, which some deals never meet: up to five rounds.
		byte[] used = new byte[3];
		// Stops at the first round in which either computer seat used its skill. Round 0 starts
		// from the select screen, so only later rounds need nextRound.
		for (int round = 0; round < 5 && used[1] + used[2] == 0; round++) {
			if (round > 0)
				Tables.nextRound(e);
			Tables.playRound(e);
			used = Tables.bytes(e, "skillUsed");
		}
		assertTrue("a computer seat used its skill", used[1] + used[2] > 0);
		e.stop();
		e = Tables.normalGame();
		Tables.awaitTurn(e);
		// In a normal game STAR leaves the table in mode 4.
		e.key(Emulator.STAR);
		assertEquals(4, e.mode());
		Tables.playRound(e);
		used = Tables.bytes(e, "skillUsed");
		assertEquals(0, used[0] + used[1] + used[2]);
	}
}
