package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Runs the real GameMidlet in MicroEmulator's headless host, loaded through the host's own
 * class loader from target/classes, and reaches the game's classes by reflection.
 */
final class Emulator {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
	static final int STAR = 42, HINT = 48, PASS = 57;

	/** Log lines of the running MIDlet that report an exception. */
	static final Vector errors = new Vector();

	private static Emulator running;

	/** Run by the game thread as each frame begins, until it returns true. */
	private static volatile Check frameAction;

	final ClassLoader loader;
	final Object canvas;

	static {
		// MicroEmulator keeps its settings and the records on disk under user.home.
		try {
			java.io.File home = java.io.File.createTempFile("emulator", "");
			home.delete();
			home.mkdirs();
			System.setProperty("user.home", home.getPath());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		// The MIDlet prints the stack traces it catches, such as the missing audio device's.
		System.setErr(new java.io.PrintStream(new java.io.ByteArrayOutputStream() {
			public void write(byte[] b, int off, int len) {
			}
		}));
		Logger.setLocationEnabled(false);
		Logger.removeAllAppenders();
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent event) {
				String m = String.valueOf(event.getMessage());
				// The game prints its status as each frame begins, on its own thread.
				if (m.startsWith("s_gameStatus") && frameAction != null)
					runFrameAction();
				if (m.indexOf("Exception") >= 0 || event.getThrowable() != null)
					errors.addElement(m + " " + event.getThrowable());
			}
		});
	}

	private Emulator(ClassLoader loader, Object canvas) {
		this.loader = loader;
		this.canvas = canvas;
	}

	/** Starts the MIDlet; records go to memory, or to disk under user.home when onDisk. */
	static Emulator start(boolean onDisk) throws Exception {
		return start(onDisk, null);
	}

	/**
	 * Starts the MIDlet with an action that runs as atFrame runs it, from the first frame on,
	 * however slow the start is. The action reaches the game through canvas().
	 */
	static Emulator start(boolean onDisk, Check action) throws Exception {
		if (running != null)
			running.stop();
		errors.removeAllElements();
		frameAction = action;
		MIDletBridge.setCurrentMIDlet(null);
		Headless.main(new String[] { "--rms", onDisk ? "file" : "memory", "--appclasspath", "target/classes",
				"game_Package.GameMidlet" });
		running = new Emulator(MIDletBridge.getCurrentMIDlet().getClass().getClassLoader(), canvas());
		return running;
	}

	/** The running MIDlet's GameCanvas, reached through the host's class loader. */
	static Object canvas() throws Exception {
		ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		return loader.loadClass("unnamed.GameCanvas").getField("instance").get(null);
	}

	/** Ends the game loop and waits for its thread. */
	void stop() throws Exception {
		set(canvas, "exiting", Boolean.TRUE);
		((Thread) get(canvas, "thread")).join(10000);
		running = null;
	}

	/** Starts the MIDlet and answers the sound prompt until the main menu shows. */
	static Emulator toMenu() throws Exception {
		return toMenu(false, RSK);
	}

	static Emulator toMenu(boolean onDisk, int soundKey) throws Exception {
		Emulator e = start(onDisk);
		e.awaitSoundPrompt();
		e.key(soundKey);
		e.awaitStatus(4);
		return e;
	}

	void awaitSoundPrompt() throws Exception {
		await("the sound prompt", new Check() {
			public boolean ok() throws Exception {
				return status() == 50 && ((Byte) get(canvas, "logoTimer")).byteValue() >= 20;
			}
		});
	}

	/** Whether the MIDlet has told the host that it ended. */
	boolean ended() throws Exception {
		Object midlet = loader.loadClass("game_Package.GameMidlet").getField("instance").get(null);
		return ((Boolean) get(midlet, "destroyed")).booleanValue();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Has the game thread run the action as each frame begins, until it returns true. The host
	 * runs hundreds of frames a second, so a state that lasts a few frames is caught this way.
	 */
	void atFrame(Check action) {
		frameAction = action;
	}

	void awaitFrameAction() throws Exception {
		await("the frame action", new Check() {
			public boolean ok() {
				return frameAction == null;
			}
		});
	}

	private static void runFrameAction() {
		try {
			if (frameAction.ok())
				frameAction = null;
		} catch (Exception e) {
			errors.addElement(e.toString());
			frameAction = null;
		}
	}

	void await(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(1);
		}
	}

	void awaitStatus(final int status) throws Exception {
		await("status " + status, new Check() {
			public boolean ok() throws Exception {
				return status() == status;
			}
		});
	}

	void awaitMode(final int mode) throws Exception {
		await("mode " + mode, new Check() {
			public boolean ok() throws Exception {
				return mode() == mode;
			}
		});
	}

	/**
	 * Presses and releases a key, and returns once the game has taken both from its queue. One
	 * frame takes one entry, at its start, so the frame that took the press has ended by then.
	 */
	void key(int code) throws Exception {
		queueKey(canvas, code);
		awaitKeyQueue();
	}

	/**
	 * Presses and releases a key that ends the game, and waits for the game thread to end. No
	 * frame need follow the one that ends it, so the release may stay in the queue.
	 */
	void lastKey(int code) throws Exception {
		queueKey(canvas, code);
		((Thread) get(canvas, "thread")).join(10000);
	}

	/** Queues a press and release of the key, to be taken by the frames to come. */
	static void queueKey(Object canvas, int code) throws Exception {
		call(canvas, "keyPressed", new Object[] { new Integer(code) });
		call(canvas, "keyReleased", new Object[] { new Integer(code) });
	}

	void awaitKeyQueue() throws Exception {
		await("the key queue", new Check() {
			public boolean ok() throws Exception {
				return getStatic("GameCanvas", "queueHead").equals(getStatic("GameCanvas", "queueTail"));
			}
		});
	}

	int status() throws Exception {
		return ((Byte) getStatic("GameCanvas", "gameStatus")).intValue();
	}

	int mode() throws Exception {
		return ((Byte) getStatic("CardGameScreen", "mode")).intValue();
	}

	Object game() throws Exception {
		return getStatic("GameCanvas", "game");
	}

	Object getStatic(String cls, String name) throws Exception {
		return field(loader.loadClass("unnamed." + cls), name).get(null);
	}

	void setStatic(String cls, String name, Object value) throws Exception {
		field(loader.loadClass("unnamed." + cls), name).set(null, value);
	}

	static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	/** Calls the one method of that name on target, or on the class when target is a Class. */
	static Object call(Object target, String name, Object[] args) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			Method[] ms = c.getDeclaredMethods();
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
					ms[i].setAccessible(true);
					return ms[i].invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
