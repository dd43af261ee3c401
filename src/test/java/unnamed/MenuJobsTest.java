/*
 * Drives the real MIDlet through Emulator, pressing keys as a user would and reading the canvas,
 * the game and the records by reflection, to check boot, the sound prompt, the main menu, the
 * settings, the two text pages, the info and quit screens, pausing and the saved worth. Each test
 * starts its own emulator into e, and stop ends whichever one is left when the test finishes. The
 * statuses checked are 50 for the sound prompt, 4 for the main menu, 6 for settings, 8 and 9 for
 * the text pages, 54 for the info page, and 52 and 53 for the two quit steps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Boot, the main menu and the system screens, keyed in as a user does. */
public class MenuJobsTest {
	private Emulator e;

	@After
	public void stop() throws Exception {
		if (e != null)
			e.stop();
	}

	/**
	 * Every key waits for the queue to empty before returning, so the index read here is the one
	 * left by the frame that took the last press.
	 */
	private int menuIndex() throws Exception {
		return ((Integer) Emulator.get(e.canvas, "menuIndex")).intValue();
	}

	/** Moves the main menu to caption n and opens it. */
	private void open(int n) throws Exception {
		// Only steps right and relies on the captions wrapping, so any n from 0 to 5 is reached;
		// an n outside that range would loop until await times out.
		while (menuIndex() != n)
			e.key(Emulator.RIGHT);
		e.key(Emulator.FIRE);
	}

	private void awaitPanel() throws Exception {
		e.await("the panel", new Emulator.Check() {
			public boolean ok() throws Exception {
				// The text pages take their keys only once the canvas sets ready.
				return ((Boolean) Emulator.get(e.canvas, "ready")).booleanValue();
			}
		});
	}

	@Test
	public void theSoundPromptTurnsSoundOnOrOffOnTheWayToTheMenu() throws Exception {
		// The key is queued as the frame with logoTimer 18 begins, so the logo's last frame takes it.
		e = Emulator.start(false, new Emulator.Check() {
			// The game thread runs this as each frame begins; returning false keeps it running on
			// later frames until logoTimer reaches 18.
			public boolean ok() throws Exception {
				Object canvas = Emulator.canvas();
				if (((Byte) Emulator.get(canvas, "logoTimer")).byteValue() < 18)
					return false;
				Emulator.queueKey(canvas, Emulator.LSK);
				return true;
			}
		});
		// Returns once the action has queued LSK, and the next line once frames have taken both
		// the press and the release.
		e.awaitFrameAction();
		e.awaitKeyQueue();
		// The status is still 50, so the press made during the logo did not answer the prompt.
		assertEquals("keys wait for the prompt", 50, e.status());
		e.awaitSoundPrompt();
		e.key(Emulator.LSK);
		e.awaitStatus(4);
		assertTrue(((Boolean) e.getStatic("GameCanvas", "soundOn")).booleanValue());
		// Starting again stops the first emulator, answers RSK, and turns sound off.
		e = Emulator.toMenu(false, Emulator.RSK);
		assertFalse(((Boolean) e.getStatic("GameCanvas", "soundOn")).booleanValue());
		// start clears errors, so only the second run's exceptions are counted here.
		assertEquals(0, Emulator.errors.size());
	}

	@Test
	public void aSpritesSequencesStartWhereTheOnesBeforeThemEnd() throws Exception {
		e = Emulator.toMenu();
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		// Header, source, no regions, no frames, no entries; then sequences of 4, 3 and 5 steps.
		out.writeInt(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(3);
		// The offsets are running sums of the lengths: 0, then 0 + 4 = 4, then 4 + 3 = 7; the last
		// length, 5, does not add an offset.
		int[] lengths = { 4, 3, 5 };
		for (int i = 0; i < 3; i++) {
			out.writeByte(lengths[i]);
			out.write(new byte[lengths[i] * 2]);
			out.writeByte(0);
		}
		out.writeByte(0);
		out.write(new byte[8]);
		// Loaded through the host's loader so the object is of the game's own Actor class.
		Object actor = e.loader.loadClass("unnamed.Actor").newInstance();
		Emulator.call(actor, "readFrom", new Object[] { new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())) });
		assertEquals("[0, 4, 7]", java.util.Arrays.toString((byte[]) Emulator.get(actor, "sequenceOffsets")));
	}

	@Test
	public void theMenuCaptionsWrapBothWays() throws Exception {
		e = Emulator.toMenu();
		// From caption 0, LEFT wraps to the last of six captions, 5, and RIGHT wraps back to 0.
		e.key(Emulator.LEFT);
		assertEquals(5, menuIndex());
		e.key(Emulator.RIGHT);
		assertEquals(0, menuIndex());
		e.key(Emulator.UP);
		e.key(Emulator.RSK);
		assertEquals(0, menuIndex());
		assertEquals(4, e.status());
	}

	@Test
	public void settingsToggleSoundAndResetTheRecords() throws Exception {
		e = Emulator.toMenu();
		// A worth of 77 is saved first, so the reset to 30 shows up both in memory and in the
		// record.
		Emulator.set(e.game(), "scores", new int[] { 77, 0, 0 });
		Emulator.call(e.loader.loadClass("unnamed.GameCanvas"), "saveRecords", new Object[0]);
		open(2);
		e.awaitStatus(6);
		e.await("the settings rows", new Emulator.Check() {
			public boolean ok() throws Exception {
				// Keys are sent only after stateTimer passes 15.
				return ((Integer) e.getStatic("GameCanvas", "stateTimer")).intValue() > 15;
			}
		});
		e.key(Emulator.RIGHT);
		assertTrue(((Boolean) e.getStatic("GameCanvas", "soundOn")).booleanValue());
		e.key(Emulator.LEFT);
		assertFalse(((Boolean) e.getStatic("GameCanvas", "soundOn")).booleanValue());
		// DOWN moves to the reset row, where RIGHT picks yes and LSK confirms it and returns to
		// the menu.
		e.key(Emulator.DOWN);
		e.key(Emulator.RIGHT);
		assertTrue(((Boolean) e.getStatic("GameCanvas", "resetYes")).booleanValue());
		e.key(Emulator.LSK);
		e.awaitStatus(4);
		assertEquals(30, ((int[]) Emulator.get(e.game(), "scores"))[0]);
		// Opened with false, so the store must already exist; record 2 reads "301" after the
		// reset.
		RecordStore rs = RecordStore.openRecordStore("near", false);
		assertEquals("301", new String(rs.getRecord(2)));
		rs.closeRecordStore();
	}

	@Test
	public void rulesAndAboutScrollLineByLineAndGoBack() throws Exception {
		e = Emulator.toMenu();
		String[][] texts = { (String[]) e.getStatic("GameCanvas", "ruleLines"), (String[]) e.getStatic("GameCanvas", "aboutLines") };
		for (int page = 0; page < 2; page++) {
			// Caption 3 opens status 8 and caption 4 opens status 9.
			open(3 + page);
			e.awaitStatus(8 + page);
			awaitPanel();
			// The lines are wrapped by the host's font widths: the about text is five lines
			// where no installed font has the CJK glyphs, and five lines do not scroll.
			e.key(Emulator.DOWN);
			assertEquals(Math.min(1, texts[page].length - 5), ((Integer) e.getStatic("GameCanvas", "scrollIndex")).intValue());
			e.key(Emulator.UP);
			assertEquals(0, ((Integer) e.getStatic("GameCanvas", "scrollIndex")).intValue());
			// As many DOWN presses as there are lines is more than enough to reach the end.
			for (int i = 0; i < texts[page].length; i++)
				e.key(Emulator.DOWN);
			assertEquals("stops at the last five lines", texts[page].length - 5,
					((Integer) e.getStatic("GameCanvas", "scrollIndex")).intValue());
			e.key(Emulator.RSK);
			e.awaitStatus(4);
		}
	}

	@Test
	public void theInfoPageGoesBackOrEndsTheGame() throws Exception {
		e = Emulator.toMenu();
		open(1);
		assertEquals(54, e.status());
		e.key(Emulator.RSK);
		assertEquals(4, e.status());
		// The index stays at 1 after going back, so FIRE opens the info page again; lastKey is
		// used because the MIDlet ends on that key.
		e.key(Emulator.FIRE);
		e.lastKey(Emulator.LSK);
		assertTrue(e.ended());
	}

	@Test
	public void quitAsksThenEndsTheGame() throws Exception {
		e = Emulator.toMenu();
		open(5);
		assertEquals(52, e.status());
		e.key(Emulator.RSK);
		assertEquals(4, e.status());
		// FIRE reopens the first quit step from caption 5; LSK moves to the second step without
		// ending the MIDlet, and only RSK there ends it.
		e.key(Emulator.FIRE);
		e.key(Emulator.LSK);
		assertEquals(53, e.status());
		assertFalse(e.ended());
		e.lastKey(Emulator.RSK);
		assertTrue(e.ended());
	}

	@Test
	public void aHiddenGamePausesUntilFiveOrTheCentreKey() throws Exception {
		e = Emulator.toMenu();
		// While paused, RIGHT and LSK are ignored; key code 53, the 5 key, resumes the game.
		Emulator.call(e.canvas, "hideNotify", new Object[0]);
		e.key(Emulator.RIGHT);
		e.key(Emulator.LSK);
		assertEquals(0, menuIndex());
		assertTrue(((Boolean) Emulator.get(e.canvas, "paused")).booleanValue());
		e.key(53);
		assertFalse(((Boolean) Emulator.get(e.canvas, "paused")).booleanValue());
		e.key(Emulator.RIGHT);
		assertEquals(1, menuIndex());
		assertEquals(4, e.status());
	}

	@Test
	public void theWorthSavedAtARoundsEndComesBackAfterARestart() throws Exception {
		// Records go to disk under the user.home set once per JVM, so the restart below reads the
		// same files.
		e = Emulator.toMenu(true, Emulator.RSK);
		assertEquals("first run", 30, ((int[]) Emulator.get(e.game(), "scores"))[0]);
		Tables.enter(e, 0);
		Tables.playRound(e);
		Tables.nextRound(e);
		Tables.playRound(e);
		int worth = ((int[]) Emulator.get(e.game(), "scores"))[0];
		// The game thread is ended before the restart, and the worth read after two rounds must
		// come back unchanged.
		e.stop();
		e = Emulator.toMenu(true, Emulator.RSK);
		assertEquals(worth, ((int[]) Emulator.get(e.game(), "scores"))[0]);
	}
}
