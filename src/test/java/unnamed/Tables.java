package unnamed;

/** Ways to the card table and through a round, as a user takes them. */
final class Tables {
	/** Main menu item 0, then the given option of the mode select: 0 normal, 1 story. */
	static Emulator enter(int option) throws Exception {
		return enter(Emulator.toMenu(), option);
	}

	static Emulator enter(final Emulator e, int option) throws Exception {
		e.key(Emulator.FIRE);
		e.awaitStatus(5);
		e.await("the mode bars", new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Integer) Emulator.get(e.canvas, "barHeight")).intValue() == 0
						&& ((Integer) e.getStatic("GameCanvas", "stateTimer")).intValue() > 6;
			}
		});
		if (option == 1)
			e.key(Emulator.RIGHT);
		e.key(Emulator.FIRE);
		e.awaitStatus(16);
		return e;
	}

	/** A normal game, waited on until the first round's play has begun. */
	static Emulator normalGame() throws Exception {
		Emulator e = enter(0);
		playUntil(e, 4);
		return e;
	}

	/** A normal game in which seat 0 bids first, stopped at its bid panel. */
	static Emulator bidFirst() throws Exception {
		final Emulator e = Emulator.toMenu();
		e.atFrame(new Emulator.Check() {
			public boolean ok() throws Exception {
				if (e.status() != 16 || e.mode() != 1)
					return false;
				Emulator.set(e.game(), "currentPlayer", new Byte((byte) 0));
				return true;
			}
		});
		enter(e, 0);
		e.awaitFrameAction();
		awaitBidPanel(e);
		return e;
	}

	static void awaitBidPanel(final Emulator e) throws Exception {
		e.await("seat 0's bid panel", new Emulator.Check() {
			public boolean ok() throws Exception {
				return e.mode() == 2 && seat(e) == 0 && ((Boolean) e.getStatic("GameCanvas", "animDone")).booleanValue()
						&& ((Integer) e.getStatic("GameCanvas", "animX")).intValue() != 0
						&& ((Integer) e.getStatic("CardGameScreen", "counter")).intValue() >= 10;
			}
		});
	}

	/** Seat 0 bids 3 and so becomes the landlord, who leads. */
	static Emulator landlordGame() throws Exception {
		Emulator e = bidFirst();
		e.key(Emulator.FIRE);
		awaitTurn(e);
		return e;
	}

	static int seat(Emulator e) throws Exception {
		return ((Byte) Emulator.get(e.game(), "currentPlayer")).intValue();
	}

	static int[] ints(Emulator e, String name) throws Exception {
		return (int[]) Emulator.get(e.game(), name);
	}

	static byte[] bytes(Emulator e, String name) throws Exception {
		return (byte[]) Emulator.get(e.game(), name);
	}

	/** Waits until it is seat 0's turn to play and its keys are read. */
	static void awaitTurn(final Emulator e) throws Exception {
		e.await("seat 0's turn", new Emulator.Check() {
			public boolean ok() throws Exception {
				return e.mode() == 4 && seat(e) == 0 && ((Boolean) e.getStatic("Actor", "animationDone")).booleanValue()
						&& ((Boolean) e.getStatic("Actor", "enabled")).booleanValue();
			}
		});
	}

	/** Plays seat 0 by hint and the centre key, and bids what the panel offers, until the result. */
	static void playRound(final Emulator e) throws Exception {
		playUntil(e, 11);
	}

	static void playUntil(final Emulator e, int mode) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (e.mode() != mode) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("round did not end, mode " + e.mode());
			int m = e.mode();
			if (m == 2 && seat(e) == 0 && ((Boolean) e.getStatic("GameCanvas", "animDone")).booleanValue()
					&& ((Integer) e.getStatic("CardGameScreen", "counter")).intValue() >= 10)
				e.key(Emulator.FIRE);
			else if (m == 4 && seat(e) == 0 && ((Boolean) e.getStatic("Actor", "animationDone")).booleanValue()
					&& ((Boolean) e.getStatic("Actor", "enabled")).booleanValue()) {
				e.key(Emulator.HINT);
				e.key(Emulator.FIRE);
			} else if (m == 8)
				e.key(Emulator.LSK);
			else
				Thread.sleep(1);
		}
	}

	/** On the result screen, waits for the picture to slide in and presses a key. */
	static void nextRound(final Emulator e) throws Exception {
		e.await("the result picture", new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Integer) Emulator.get(e.game(), "backdropY")).intValue() >= 40;
			}
		});
		e.key(Emulator.FIRE);
	}

	/** Holds the computer seats, which wait while the skill banner stays open, or lets them go. */
	static void holdOpponents(Emulator e, boolean on) throws Exception {
		e.setStatic("GameCanvas", "bannerHeld", Boolean.valueOf(on));
	}

	/** Holds the game loop, so that the test may change the table between frames. */
	static void pause(Emulator e, boolean on) throws Exception {
		Emulator.set(e.canvas, "paused", Boolean.valueOf(on));
		// A paused frame still takes one key entry: once two are taken, the last full frame ended.
		e.key(0);
	}
}
