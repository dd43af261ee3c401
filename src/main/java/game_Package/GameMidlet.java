/*
 * The MIDlet the host starts. startApp builds the one GameCanvas, whose constructor starts the
 * game thread, and puts it on the display; the host calls startApp again after a pause, which
 * keeps the canvas it has. destroyApp is public so that GameCanvas can end the MIDlet, which it
 * may do twice on the way out.
 */
package game_Package;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance;

	private GameCanvas canvas;

	private boolean destroyed;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	// The host answers notifyDestroyed by calling destroyApp itself, so only the first call
	// notifies it.
	public void destroyApp(boolean unconditional) {
		if (!destroyed) {
			destroyed = true;
			notifyDestroyed();
		}
	}
}
