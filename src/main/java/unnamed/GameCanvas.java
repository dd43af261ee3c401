/*
 * Runs the whole game on a fixed 240 by 320 canvas that has its own frame thread. run repaints and
 * services repaints in a loop, and each paint reads one frame of key input, then dispatches on
 * gameStatus to the logo, intro, splash loader, menus, story, mode select, loading and card-play
 * screens. Within this class, screens change through setStatus, which frees the images of the
 * outgoing screen, loads those of the incoming one and restarts the per-screen frame counter. Key
 * and touch callbacks only record key bits in a small queue, which render drains one entry per
 * frame. Static helpers for text, numbers, sprites, sound and the record store are shared with
 * CardGameScreen, which is built with this canvas and driven from the play screen.
 */
package unnamed;

import game_Package.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Image resource per sprite index, read by loadSprite; indices 28 to 31 and 44 never load from
	 * here, because loadSprite gives them the image of entry 27 or 43.
	 */
	public static final String[] resourcePaths = { "/anykey", "/effect", "/foot", "/tool", "/tools", "/menu",
			"/curtain", "/arrowhead", "/warning1", "/warning2", "/xsyskill", "/xx", "/xsy", "/lzl", "/zjl", "/lyc",
			"/zbs", "/txmm", "/ly", "/gy", "/boy", "/landlord", "/tenanta", "/tenantb", "/bird", "/cattle", "/case",
			"/menu_main", "", "", "", "", "/about", "/burn", "/help", "/open", "/quit", "/smoke", "/steal", "/trade",
			"/time", "/putup", "/loading", "/flag", "", "/film1", "/normal1" };

	/**
	 * Cache of sprite images by sprite index, filled by loadSprite and cleared by unloadSprite;
	 * its 47 slots match the length of resourcePaths.
	 */
	public static Image[] spriteImages = new Image[47];

	/**
	 * Sprite objects built by loadSpriteData, one per header entry of the /a resource plus five
	 * more; several slots can hold the same object.
	 */
	public static Actor[] sprites;

	/**
	 * Card-game screen, built once in initGame and updated by updateGame while gameStatus is 16.
	 */
	public static CardGameScreen game;

	/**
	 * Set by the constructor so static helpers such as playSound can reach getClass for resources.
	 */
	public static GameCanvas instance;

	public static Font font = null;

	public static Image[] talkImages;

	private Thread thread = null;

	/**
	 * Start and end times of the last repaint, which run uses to choose its sleep.
	 */
	public static long frameEnd = 0L;

	public static long frameStart = 0L;

	private int sleepTime = 0;

	/**
	 * Set by exitGame; run checks it once per frame and leaves its loop.
	 */
	private boolean exiting = false;

	/**
	 * Set by hideNotify; while true, render draws only the resume prompt and waits for the fire
	 * key.
	 */
	public boolean paused = false;

	/**
	 * Frames since the last setStatus; reset there and incremented at the end of each rendered
	 * frame, so paused frames do not count.
	 */
	public static int frameCount = 0;

	/**
	 * Current screen code that render dispatches on: 0 splash loader, 1 curtain and sound choice,
	 * 2 and 3 story, 4 main menu, 5 mode select, 6 settings, 8 rules, 9 about, 15 loading, 16 card
	 * play, 50 logo and sound question, 51 logo animation, 52 quit question, 53 exit screen, 54
	 * prompt screen.
	 */
	public static byte gameStatus;

	/**
	 * Screen code before the last setStatus; setStatus reads it to free the outgoing screen's
	 * images.
	 */
	private static byte prevStatus = -1;

	private Image logoImage = null;

	private Image soundAskImage = null;

	/**
	 * Frames shown on the logo screen, capped at 100; the sound question appears from the 20th
	 * frame on.
	 */
	private byte logoTimer = 0;

	private Image helpBg = null;

	private Image quitDialog = null;

	private Image exitBg = null;

	private Image exitBtn = null;

	public Image[] menuItems = new Image[4];

	/**
	 * menuWord image numbers loaded into menuItems on entering status 16.
	 */
	private final int[] menuWordIndex = new int[] { 6, 2, 3, 7 };

	public static Graphics screen;

	public static int settingsCursor = 0;

	public byte animFrame;

	public static Image[] playerImages = new Image[3];

	private Image buffer = Image.createImage(240, 320);

	/**
	 * Frame counter local to the mode select, settings, rules and about screens; the menu zeroes
	 * it before switching to them.
	 */
	public static int stateTimer = 0;

	/**
	 * Counts frames after fadeOutStarted; once it passes 10 the sub-screen returns to the menu.
	 */
	public static int fadeCounter = 0;

	/**
	 * Starts at 154 and grows 16 px per fading frame; drawSettingsMenu clips from it, so the text
	 * is cut away from the top as the fade runs.
	 */
	public static int fadeY = 154;

	/**
	 * Height of each black bar on the mode select screen: it grows 20 px a frame to 160, which
	 * covers the 320 px screen, then shrinks back to 0.
	 */
	private int barHeight = 0;

	/**
	 * Scene image of the mode select screen, loaded on its ninth frame behind the closed bars.
	 */
	private Image bgImage;

	/**
	 * Soft key label values: 0 draws no label, and 1–3 select a buttonSheet cell.
	 */
	public static byte softKeyNone = 0;

	public static byte softKeyOk = 1;

	public static byte softKeyBack = 2;

	public static byte softKeyNo = 3;

	public static Image buttonSheet;

	public static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Line pitch for textFont: its height plus 2 px of spacing.
	 */
	public static final int lineHeight = textFont.getHeight() + 2;

	public static Image arrowImage;

	public static String[] textLines;

	/**
	 * Top line index for drawScrollText; -10 or below means not started, so the next call sets it
	 * negative and the text scrolls in from below.
	 */
	public static int scrollOffset = -10;

	/**
	 * Current x of drawMarquee's text; the text restarts at x 120 whenever marqueeWidth is 0.
	 */
	public static int marqueeX;

	/**
	 * Pixel width of the marquee text; 0 makes the next drawMarquee call measure it again.
	 */
	public static int marqueeWidth;

	private Image[] logoFrames = new Image[2];

	public static Image backgroundImage;

	/**
	 * Six word images of the main-menu entries, indexed by menuIndex.
	 */
	public static Image[] menuWords = new Image[6];

	/**
	 * Two caption images of the mode choices, indexed by startOption.
	 */
	private Image[] gameWords = new Image[2];

	public static Image masterImage;

	public static boolean soundOn;

	public static boolean vibrateOn = true;

	/**
	 * Frame counter for the start, story and menu screens; the menu draws its entry word only
	 * while it is above 0.
	 */
	public static int sceneTimer;

	/**
	 * Top-left bubble positions for the three story speakers, indexed by speaker.
	 */
	private int[][] dialogPositions = { { 0, 140 }, { 70, 105 }, { 76, 170 } };

	private int storyOffsetX = 40;

	/**
	 * x positions of two items on the menu and story screens, moved 1 px left every 50 frames; on
	 * the menu they re-enter at 240 once below -43.
	 */
	public static int[] scrollX = { 57, 154 };

	public static int bgOffset = 0;

	/**
	 * Height of the black bars on screens 1 to 3: grown to 30 one pixel a frame on screen 1 and
	 * shrunk one pixel a frame near the end of the story.
	 */
	private int curtainHeight = 0;

	/**
	 * Half the width of the last bubble drawn by drawSpeechBubble; the story adds it to the
	 * bubble's x to center the text.
	 */
	public static int bubbleHalfWidth = 0;

	/**
	 * Step of the loading screen, 0 to 100; setStatus resets it and loadStep advances it once per
	 * frame.
	 */
	public static int loadingProgress;

	public int tipIndex = 0;

	public static Image stageImage;

	public static Image cardImage;

	public static Image handCardImage;

	public static Image verticalCardImage;

	public static Image handImage;

	public static Image passImage;

	public static Image lordImage;

	public static Image counterBgImage;

	public static Image counterNumImage;

	public static Image topNumImage;

	public static Image pointerImage;

	public static Image callerHandImage;

	public static Image dialogImage;

	public static Image[] propImages;

	private Image moonImage;

	/**
	 * True only when loadStep picked background4; updateGame then does not refresh sprite 24.
	 */
	public static boolean nightMode = false;

	public static int valueCap = 100;

	public static String[] ruleLines;

	public static String[] aboutLines;

	public static int textOffsetX;

	/**
	 * Set when the user backs out of a sub-screen; the following frames run the fade and return to
	 * the menu.
	 */
	public static boolean fadeOutStarted;

	/**
	 * Selected main-menu entry, 0 to 5.
	 */
	private int menuIndex = 0;

	/**
	 * Mode-select choice: 0 leads to gameMode 1 and 1 to gameMode 2; it also indexes gameWords for
	 * the caption.
	 */
	public static int startOption = 0;

	/**
	 * First shown line of the rules or about text; reset to 0 on entering status 8 or 9.
	 */
	public static int scrollIndex = 0;

	/**
	 * Bob of the more-below arrow, cycling 0 to 2 px.
	 */
	public static int arrowOffset = 0;

	/**
	 * Set once the rules or about panel has finished sliding in; the text and back key are ignored
	 * until then.
	 */
	public boolean ready;

	/**
	 * Panel slide position, started at 104, 25 and settling at 44, 145.
	 */
	public int panelX;

	public int panelY;

	/**
	 * Touch targets on the menu screen: entry 1 is the fire button, 0 and 2 the left and right
	 * pair for layoutMode 0, and 5 and 3 the pair for other layouts.
	 */
	public static final int[][] buttonPositions = { { 50, 205 }, { 120, 225 }, { 190, 205 }, { 170, 195 },
			{ 120, 190 }, { 70, 195 } };

	public byte[] menuChoices = new byte[3];

	public byte layoutMode;

	/**
	 * Settings row picked by touch, 0 to 3, in 35 px bands from y 50.
	 */
	public byte settingsRow;

	/**
	 * Settings toggle: when true, confirming the settings clears the record store and sets the
	 * first score to 30.
	 */
	public static boolean resetYes;

	/**
	 * Chosen play mode: 1 or 2 from mode select; 0 makes saveRecords also write records 1 and 3,
	 * and in mode 2 the loader always uses background3.
	 */
	public static byte gameMode = 0;

	/**
	 * Mode digit kept in record 1 of the store.
	 */
	public static byte savedMode;

	/**
	 * Points used as corners of 50 by 50 touch boxes on status 10: entry 2 acts as left and entry
	 * 4 as right.
	 */
	public static final int[][] curvePoints;

	/**
	 * With strategy 7 or 8, updateGame animates sprite 33 for nine frames while this is true, then
	 * clears it and sets Actor.enabled.
	 */
	public static boolean waiting;

	public static byte waitCounter;

	/**
	 * Key bits down in the current frame, as taken from the queue.
	 */
	public static int keysHeld;

	/**
	 * Bits that went down this frame: set now and clear in the previous frame.
	 */
	public static int keysPressed;

	/**
	 * Bits pressed again within three frames of an earlier press of the same bits; cleared on the
	 * next frame without a press.
	 */
	public static int keysRepeat;

	/**
	 * Bits of the last single press, kept so a quick second press can be recognised.
	 */
	public static int lastPressed;

	/**
	 * Frames since the last single press, compared with 4 to detect a quick repeat.
	 */
	public static int pressFrames;

	/**
	 * Live key state: bits added by keyPressed, removed by keyReleased, and returned by dequeueKey
	 * when the queue is empty.
	 */
	public static int keyMask;

	// ring buffer of key masks, filled by the key callbacks and drained once per frame
	private static int[] keyQueue = new int[6];

	/**
	 * Next slot to write, while queueHead is the next slot to read; equal indices mean empty, and
	 * one slot always stays unused to tell full from empty, leaving room for five entries.
	 */
	private static int queueTail;

	private static int queueHead;

	/**
	 * Position of the last touch, cleared on release and on resume from pause.
	 */
	public static int pointerX = 0;

	public static int pointerY = 0;

	/**
	 * One flag per card in hand during a touch drag in mode 4, so each card toggles at most once
	 * per drag; dropped on release.
	 */
	public byte[] dragMask;

	/**
	 * Two 90-entry tables read as interleaved shorts from /cfValue during the splash.
	 */
	public static short[] tableFirst = new short[90];

	public static short[] tableSecond = new short[90];

	public static DataInputStream dataStream;

	/**
	 * One flag byte per sprite entry from /a; a set high bit means the entry shares the sprite
	 * whose index is in the low seven bits.
	 */
	public static byte[] spriteFlags;

	public static int spriteCount;

	/**
	 * The single shared Player; playSound, vibrateAndPrepare and playMusic replace it, and
	 * stopSound or releaseSound drop it.
	 */
	public static Player player;

	/**
	 * Index of the last looping music, 9 or 10, replayed when sound is switched on in the
	 * settings.
	 */
	public static byte lastSound = 9;

	/**
	 * Indices 0 to 6 are WAV files and 7 to 10 MIDI, matching the index below 7 test in playSound.
	 */
	public static final String[] soundFiles;

	/**
	 * Content types for playMusic, picked by index; the logo screen uses index 1.
	 */
	public static String[] soundMimeTypes = new String[] { "audio/x-tone-seq", "audio/midi", "audio/x-wav" };

	public static Random random = new Random();

	public static Image grayImage;

	/**
	 * Rectangle that animateRect grows and shrinks; animX and animY both 0 means no animation is
	 * running.
	 */
	public static int animX;

	public static int animY;

	public static int animWidth;

	public static int animHeight;

	public static int animStepX;

	public static int animStepY;

	public static boolean animDone;

	/**
	 * A caller sets this false to let animateRect shrink the rectangle after it has fully grown.
	 */
	public static boolean animShrinkDone = true;

	/**
	 * Current width of drawBanner's band, grown and shrunk 40 px per frame.
	 */
	public static int bannerWidth;

	public static int bannerY;

	public static int bannerHeight;

	/**
	 * Frames the banner has been drawn; past 48 the hold and show flags drop.
	 */
	public static int bannerFrame;

	public static boolean bannerHeld;

	public static boolean bannerShowing;

	public static boolean bannerDone;

	public static String[] bannerLines;

	/**
	 * Text drawn by drawPopup; an empty string shows nothing.
	 */
	public static String popupText = "";

	public static String[] popupLines;

	/**
	 * Frames the current popup has been shown; the popup is cleared at 30.
	 */
	public static byte popupTimer;

	/**
	 * Popup anchor: 1 places it against x 210 on the right, 3 hides it, and other values place it
	 * at x 30.
	 */
	public static byte popupPosition = 3;

	/**
	 * When false, popups show only while CardGameScreen.mode is 2.
	 */
	public static boolean popupEnabled = true;

	/**
	 * Raised by the screen-1 curtain or by drawStripes when their motion ends.
	 */
	public static boolean blackoutDone;

	public static boolean blackoutActive;

	/**
	 * Left offset of drawStripes, advanced 40 px per call.
	 */
	public static int stripeOffset;

	public static String currentMusic = "";

	/**
	 * x of the three logo columns; loadIntro sets them to 48, 120 and 190.
	 */
	private static int[] logoColumnX = new int[] { 80, 80, 80 };

	/**
	 * y offsets used by sceneScript for logo frames that move.
	 */
	private int[] animOffsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };

	/**
	 * Offsets that, for logo frame 5, select which image drawIntroScene draws.
	 */
	private int[] animDeltas = new int[] { 18, 15, -2, 0 };

	private static int logoY = 72;

	private static int stepSize = 40;

	// each row: three (frame, offset) pairs for the logo columns, then the step delay
	private int[][] sceneScript;

	/**
	 * Current row of sceneScript; loadIntro resets it to 0.
	 */
	private static int sceneIndex = 0;

	private static Image logo51Image = null;

	private static Image logo52Image = null;

	private static boolean introPlaying = true;

	/**
	 * Frames the final logo row has been held; past 20 the game moves to status 0.
	 */
	private int introDelay = 0;

	private static Image gameLogoImage = null;

	private static Image soundAskImage2 = null;

	private static Image dialogBgImage = null;

	private static Image[] logoFrameImages;

	static {
		curvePoints = new int[][] { { -80, 220 }, { -25, 230 }, { 30, 240 }, { 95, 255 }, { 160, 240 }, { 215, 230 }, { 270, 220 } };
		soundFiles = new String[] { "chupai.wav", "feiji.wav", "zha.wav", "pass.wav", "tool.wav", "deal.wav", "skill.wav", "win.mid", "fail.mid", "menu.mid", "pause.mid" };
	}

	/**
	 * Builds the logo script, goes full screen, publishes the instance and enters the logo screen
	 * before starting the frame thread, so the first frame already sees status 50 with its images
	 * loaded.
	 */
	public GameCanvas() {
		buffer.getGraphics();
		// A frame of -1 hides a column, and frame 5 selects a special image by its offset value.
		sceneScript = new int[][] {
				{ 2, animOffsets[6], 0, animOffsets[6], 1, animOffsets[6], 500 },
				{ 2, animOffsets[2], 0, animOffsets[2], 1, animOffsets[2], stepSize },
				{ 2, animOffsets[1], 0, animOffsets[1], 1, animOffsets[1], stepSize },
				{ 2, animOffsets[0], 0, animOffsets[0], 1, animOffsets[0], stepSize, 2 },
				{ -1, animDeltas[0], -1, animDeltas[0], -1, animDeltas[0], stepSize },
				{ -1, animDeltas[0], 5, animDeltas[0], -1, animDeltas[0], stepSize },
				{ -1, animDeltas[0], 5, animDeltas[1], -1, animDeltas[0], stepSize },
				{ -1, animDeltas[0], 5, animDeltas[2], -1, animDeltas[0], stepSize },
				{ -1, animDeltas[0], 5, animDeltas[3], -1, animDeltas[0], stepSize },
				{ -1, animDeltas[0], 5, animDeltas[0], -1, animDeltas[0], stepSize },
				{ -1, animDeltas[0], 5, animDeltas[1], 5, animDeltas[0], stepSize, 1 },
				{ -1, animDeltas[0], 5, animDeltas[2], 5, animDeltas[1], stepSize },
				{ 5, animDeltas[0], 5, animDeltas[3], 5, animDeltas[2], stepSize },
				{ 5, animDeltas[1], 5, animDeltas[0], 5, animDeltas[3], stepSize },
				{ 5, animDeltas[2], 5, animDeltas[1], 5, animDeltas[0], stepSize },
				{ 5, animDeltas[3], 5, animDeltas[2], 5, animDeltas[1], stepSize },
				{ 5, animDeltas[0], 5, animDeltas[3], 5, animDeltas[2], stepSize },
				{ 5, animDeltas[1], 5, animDeltas[0], 5, animDeltas[3], stepSize },
				{ 5, animDeltas[2], 2, animOffsets[0], 5, animDeltas[0], stepSize },
				{ 5, animDeltas[3], 2, animOffsets[1], 5, animDeltas[1], stepSize },
				{ 5, animDeltas[0], 2, animOffsets[2], 5, animDeltas[2], stepSize },
				{ 5, animDeltas[1], 2, animOffsets[3], 5, animDeltas[3], stepSize },
				{ 5, animDeltas[2], 2, animOffsets[4], 5, animDeltas[0], stepSize },
				{ 5, animDeltas[3], 2, animOffsets[5], 5, animDeltas[1], stepSize },
				{ 3, animOffsets[0], 2, animOffsets[6], 5, animDeltas[2], stepSize },
				{ 3, animOffsets[1], 2, animOffsets[6], 5, animDeltas[3], stepSize },
				{ 3, animOffsets[2], 2, animOffsets[6], 5, animDeltas[0], stepSize },
				{ 3, animOffsets[3], 2, animOffsets[6], 5, animDeltas[1], stepSize },
				{ 3, animOffsets[4], 2, animOffsets[6], 5, animDeltas[2], stepSize },
				{ 3, animOffsets[5], 2, animOffsets[6], 5, animDeltas[3], stepSize },
				{ 4, animOffsets[0], 2, animOffsets[6], 3, animOffsets[6], stepSize },
				{ 4, animOffsets[1], 2, animOffsets[6], 3, animOffsets[6], stepSize },
				{ 4, animOffsets[2], 2, animOffsets[6], 3, animOffsets[6], stepSize },
				{ 4, animOffsets[6], 2, animOffsets[6], 3, animOffsets[6], 1000 } };
		introDelay = 0;
		setFullScreenMode(true);
		instance = this;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		setStatus((byte) 50);
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * The flag is set first so the loop stops, then the MIDlet is asked to shut down.
	 */
	private void exitGame() {
		exiting = true;
		GameMidlet.instance.destroyApp(true);
	}

	/**
	 * One pass per frame: repaint followed by serviceRepaints makes paint run to completion on the
	 * display before the thread sleeps, so all game logic inside render finishes each frame.
	 * Status 51 is paced at a fixed 40 ms; other screens sleep a time derived from the frame's
	 * duration. Any exception ends the game.
	 */
	public final void run() {
		try {
			while (!exiting) {
				frameStart = System.currentTimeMillis();
				repaint();
				serviceRepaints();
				frameEnd = System.currentTimeMillis();
				sleepTime = frameEnd - frameStart > 80L ? (frameEnd - frameStart) - 80L > 80L ? 80 : 0 : 0;
				if (gameStatus == 51)
					Thread.sleep(40L);
				else
					Thread.sleep(sleepTime);

			}

			exitGame();

		} catch (Exception exc) {
			exitGame();
			System.out.println("run-->Exception");
		}
	}

	public final void showNotify() {
	}

	/**
	 * Sound is paused and all key state cleared, so no key stays held; showNotify does nothing, so
	 * the game stays paused until the fire key is pressed.
	 */
	public final void hideNotify() {
		paused = true;
		if (soundOn)
			pauseSound();
		resetKeys();
	}

	/**
	 * Switches screens in two passes: the first switch frees the images held by the outgoing
	 * screen, read from prevStatus, and the second loads what the incoming screen needs, skipping
	 * anything already loaded. frameCount and loadingProgress restart at 0. Setting the same
	 * status again frees and then reloads its images.
	 */
	public final void setStatus(byte newStatus) {
		prevStatus = gameStatus;
		gameStatus = newStatus;
		frameCount = 0;
		loadingProgress = 0;
		switch (prevStatus) {
		case 0:
			for (byte b = 0; b < logoFrames.length; b++) {
				if (logoFrames[b] != null)
					logoFrames[b] = null;

			}
			break;
		case 4:
			for (byte b = 0; b < menuWords.length; b++)
				menuWords[b] = null;
			break;
		case 5:
			for (byte b = 0; b < gameWords.length; b++) {
				if (gameWords[b] != null)
					gameWords[b] = null;
			}
			break;
		case 16:
			for (byte b = 0; b < menuItems.length; b++) {
				if (menuItems[b] != null)
					menuItems[b] = null;
			}
			break;
		case 50:
			logoImage = null;
			soundAskImage = null;
			logoTimer = 0;
			break;
		case 51:
			unloadIntro();
			break;
		case 52:
			quitDialog = null;
			break;
		case 53:
			exitBg = null;
			exitBtn = null;
			break;
		case 54:
			helpBg = null;
			break;
		}
		switch (gameStatus) {
		case 4:
			// vibrateAndPrepare only prepares the player; resumeSound below starts it when sound is
			// on.
			vibrateAndPrepare((byte) 9, -1);
			if (soundOn)
				resumeSound();
			for (byte b = 0; b < menuWords.length; b++) {
				if (menuWords[b] == null)
					menuWords[b] = loadImage(new StringBuffer("/menuWord/").append(b).append(".png").toString());

			}
			if (backgroundImage == null)
				backgroundImage = loadImage("/background2.png");
			// Entering the menu drops the player portraits and stage image; loadStep reloads them
			// for the next game because it checks each for null.
			for (byte b = 0; b < playerImages.length; b++) {
				if (playerImages[b] != null)
					playerImages[b] = null;
			}
			stageImage = null;
			break;
		case 5:
			// The mode select screen does not draw the menu background once it has its own scene.
			backgroundImage = null;
			for (byte b = 0; b < gameWords.length; b++) {
				if (gameWords[b] == null)
					gameWords[b] = loadImage(new StringBuffer("/gameWord/").append(b + 1).append(".png").toString());
			}
			break;
		case 8:
			scrollIndex = 0;
			arrowOffset = 0;
			break;
		case 9:
			scrollIndex = 0;
			arrowOffset = 0;
			break;
		case 10:
			textLines = null;
			// Forces drawScrollText to split its text again and restart the scroll-in.
			scrollOffset = -10;
			break;
		case 16:
			for (int p = 0; p < menuItems.length; p++) {
				if (menuItems[p] == null)
					menuItems[p] = loadImage(new StringBuffer("/menuWord/").append(menuWordIndex[p]).append(".png").toString());
			}
			break;
		case 50:
			if (logoImage == null)
				logoImage = loadImage("/logo/gameLogo.png");

			if (soundAskImage == null)
				soundAskImage = loadImage("/logo/d_soundAsk.png");

			logoTimer = 0;
			// Prepares the logo music without starting it; it starts only if the sound question is
			// answered yes.
			switchMusic("soundRes/sound1", false, 1);
			break;
		case 51:
			loadIntro();
			break;
		case 52:
			if (quitDialog == null) {
				quitDialog = loadImage("/logo/last.png");
				break;
			}
			break;
		case 53:
			if (exitBg == null)
				exitBg = loadImage("/logo/last.png");

			if (exitBtn == null) {
				exitBtn = loadImage("/logo/more.png");
				break;
			}
			break;
		case 54:
			if (helpBg == null) {
				helpBg = loadImage("/logo/last.png");
				break;
			}
			break;
		}
	}

	public final void paint(Graphics graphics) {
		render(graphics);
	}

	/**
	 * Runs one frame: takes the next key state, handles pause, clears to white, then advances and
	 * draws the current screen. A screen that calls setStatus mid-frame hands over on the next
	 * frame, when render dispatches on the new status.
	 */
	private void render(Graphics graphics) {
		// Static helpers draw through screen, which keeps the first Graphics passed to paint.
		if (screen == null)
			screen = graphics;
		// Key edges are computed once before any screen reads isPressed, so a press is seen for
		// exactly one frame.
		updateKeyState();
		if (paused) {
			screen.setColor(0);
			screen.fillRect(0, 0, getWidth(), getHeight());
			screen.setColor(16777215);
			screen.setFont(textFont);
			screen.drawString("按5键或中键继续", 120, 160, 33);
			// 1048576 is the fire bit, from the center key or 5. On the exit screen, 53, sound
			// stays off after resuming.
			if (isPressed(1048576)) {
				paused = false;
				pointerY = 0;
				pointerX = 0;
				if (soundOn && gameStatus != 53)
					resumeSound();
			}
			return;
		}
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 240, 320);
		System.out.println(new StringBuffer("s_gameStatus ----->").append(gameStatus).toString());
		switch (gameStatus) {
		case 0:
			updateSplash();
			break;
		case 1:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			// The curtain grows one pixel a frame from each edge; once it reaches 30 px the next
			// frame hands over to the story.
			if (blackoutActive) {
				if (curtainHeight < 30)
					curtainHeight++;
				else
					blackoutDone = true;
				screen.setColor(0);
				screen.fillRect(0, 0, 240, curtainHeight);
				screen.fillRect(0, 320 - curtainHeight, 240, curtainHeight);
				if (blackoutDone) {
					blackoutDone = false;
					blackoutActive = false;
					System.gc();
					sceneTimer = 0;
					setStatus((byte) 2);
				}
				break;
			}
			updateStart();
			break;
		case 2:
		case 3:
			updateStory();
			// The right soft key skips the story by jumping the timer to 2212, which the story
			// treats as finished.
			if (!blackoutActive && isPressed(131072) && sceneTimer < 2212)
				sceneTimer = 2212;
			break;
		case 4:
			sceneTimer++;
			// Wraps to 30 rather than 0, so the timer stays positive and the menu word stays
			// visible.
			if (sceneTimer > 100000)
				sceneTimer = 30;
			// Every 50th frame the two items move one pixel left, re-entering at the right edge.
			if (sceneTimer % 50 == 49) {
				scrollX[0] = scrollX[0] - 1;
				scrollX[1] = scrollX[1] - 1;
				if (scrollX[0] < -43)
					scrollX[0] = 240;
				if (scrollX[1] < -43)
					scrollX[1] = 240;
			}
			updateMenu();
			break;
		case 5:
			stateTimer++;
			// Backing out frees the scene image and sprite 46 before returning to the menu.
			if (fadeOutStarted) {
				bgImage = null;
				unloadSprite(46);
				System.gc();
				setStatus((byte) 4);
				break;
			}
			// Frames 1 to 8 close the bars 20 px each until they meet at 160, frame 9 loads the
			// scene behind them, and later frames open them 20 px a frame, so the bars are gone
			// from frame 17.
			if (stateTimer < 9) {
				barHeight += 20;
				if (backgroundImage != null)
					screen.drawImage(backgroundImage, 0, 0, 20);
			} else if (stateTimer == 9) {
				bgImage = loadImage("/background6.png");
				loadSprite(46);
				sprites[46].setSequence(1);
				sprites[26].restartSequence(1);
			} else {
				barHeight -= 20;
				if (barHeight < 0)
					barHeight = 0;
				if (bgImage != null)
					graphics.drawImage(bgImage, 0, 0, 20);
				// animFrame cycles 0 to 3, so the two arrows wiggle by up to 3 px.
				animFrame = ++animFrame > 3 ? 0 : animFrame;
				screen.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_ROT90, 50 + animFrame, 280, 20);
				screen.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_ROT270, 180 - animFrame, 280, 20);
				graphics.drawImage(gameWords[startOption], 120, 280, 17);
				drawSoftKeyLabels(softKeyOk, softKeyBack);
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, barHeight);
			graphics.fillRect(0, 320 - barHeight, 240, barHeight);
			// Input waits until the bars are fully open.
			if (stateTimer > 5 && barHeight == 0) {
				if (isPressed(8) || isPressed(1024)) {
					// With two options, right and left both toggle between 0 and 1; sprite 46
					// shows sequence 1 for option 0 and sequence 0 for option 1.
					startOption = ++startOption > 1 ? 0 : startOption;
					if (settingsCursor > 1)
						settingsCursor = 0;
					switch (startOption) {
					case 0:
						sprites[46].restartSequence(1);
						break;
					case 1:
						sprites[46].restartSequence(0);
						break;
					}
				}
				if (isPressed(4) || isPressed(256)) {
					startOption = --startOption < 0 ? 1 : startOption;
					if (settingsCursor < 0)
						settingsCursor = 1;
					switch (startOption) {
					case 0:
						sprites[46].restartSequence(1);
						break;
					case 1:
						sprites[46].restartSequence(0);
						break;
					}
				}
				// Confirming turns option 0 into gameMode 1 and option 1 into gameMode 2, frees
				// the scene and opens the loading screen.
				if (isPressed(65536) || isPressed(1048576) || isPressed(512)) {
					if (startOption == 0)
						gameMode = 1;
					else
						gameMode = 2;
					bgImage = null;
					unloadSprite(46);
					System.gc();
					setStatus((byte) 15);
				}
				// fadeCounter must still be 0, so a fade already under way is not restarted.
				if (isPressed(131072) && fadeCounter == 0)
					fadeOutStarted = true;
			}
			break;
		case 6:
			stateTimer++;
			// Once backing out, 11 frames of fade run before the menu returns with sprite 26
			// reset.
			if (fadeOutStarted) {
				fadeCounter++;
				fadeY += 16;
			}
			if (fadeCounter > 10) {
				sprites[26].setSequence(0);
				sceneTimer = 0;
				setStatus((byte) 4);
				break;
			}
			if (stateTimer > 10000)
				stateTimer = 1;
			if (backgroundImage != null)
				screen.drawImage(backgroundImage, 0, 0, 20);
			refreshSprite(26);
			// The settings text appears only after 15 frames.
			if (stateTimer <= 15)
				break;
			drawSettingsMenu();
			break;
		case 8:
			updatePanelSlide();
			if (fadeOutStarted) {
				fadeCounter++;
				fadeY += 16;
			}
			if (fadeCounter > 10) {
				sprites[26].setSequence(0);
				sceneTimer = 0;
				setStatus((byte) 4);
				break;
			}
			// Until the panel has settled, nothing else is drawn or handled.
			if (!ready)
				break;
			if (!fadeOutStarted)
				drawRules(49, 165);
			// The arrow shows only while more lines lie below the five shown.
			if (scrollIndex + 5 < ruleLines.length) {
				screen.drawImage(arrowImage, 120, 290 + arrowOffset, 0);
				arrowOffset = ++arrowOffset < 3 ? arrowOffset : 0;
			}
			drawSoftKeyLabels(softKeyNone, softKeyBack);
			if (isPressed(131072) && fadeCounter == 0) {
				fadeOutStarted = true;
				sprites[26].setSequence(5);
			}
			break;
		case 9:
			updatePanelSlide();
			if (fadeOutStarted) {
				fadeCounter++;
				fadeY += 16;
			}
			if (fadeCounter > 10) {
				sprites[26].setSequence(0);
				sceneTimer = 0;
				setStatus((byte) 4);
				break;
			}
			if (!ready)
				break;
			if (!fadeOutStarted)
				drawAbout(49, 165);
			if (scrollIndex + 5 < aboutLines.length) {
				screen.drawImage(arrowImage, 120, 290 + arrowOffset, 0);
				arrowOffset = ++arrowOffset < 3 ? arrowOffset : 0;
			}
			drawSoftKeyLabels(softKeyNone, softKeyBack);
			if (isPressed(131072) && fadeCounter == 0) {
				fadeOutStarted = true;
				sprites[26].setSequence(5);
			}
			break;
		case 15:
			loadStep();
			drawLoading();
			break;
		case 16:
			updateGame();
			break;
		case 50:
			// For the first 20 frames only the logo is shown and keys are ignored.
			if (logoTimer < 20) {
				graphics.drawImage(logoImage, 0, 0, 0);
			} else {
				graphics.drawImage(logoImage, 0, 0, 0);
				graphics.drawImage(soundAskImage, 0, 320 - soundAskImage.getHeight(), 0);
				// Left soft answers yes: sound turns on and the music prepared on entry starts;
				// right soft goes on silently.
				if (isPressed(65536)) {
					soundOn = true;
					setStatus((byte) 51);
					resumeSound();
				} else if (isPressed(131072)) {
					setStatus((byte) 51);
					soundOn = false;
				}
			}
			if (logoTimer < 100)
				logoTimer++;
			break;
		case 51:
			drawIntro(graphics);
			break;
		case 52:
			screen.setClip(0, 0, 240, 320);
			screen.setColor(0);
			screen.fillRect(0, 0, 240, 320);
			screen.drawImage(quitDialog, 0, 0, 0);
			screen.setFont(textFont);
			screen.setColor(16777215);
			screen.drawString("是否退出游戏", 120, 160, 33);
			screen.drawString("确定", 1, 320, 36);
			screen.drawString("返回", 240, 320, 40);
			// Left soft confirms and moves to the exit screen; right soft goes back to the menu
			// and resumes sound.
			if (isPressed(65536)) {
				setStatus((byte) 53);
				break;
			}
			if (isPressed(131072)) {
				setStatus((byte) 4);
				if (soundOn)
					resumeSound();
			}
			break;
		case 53:
			screen.setClip(0, 0, 240, 320);
			screen.setColor(0);
			screen.fillRect(0, 0, 240, 320);
			screen.drawImage(exitBg, 0, 0, 0);
			screen.drawImage(exitBtn, 120, 160, 33);
			screen.setColor(16777215);
			screen.drawString("确定", 1, 319, 36);
			screen.drawString("退出", 239, 319, 40);
			// Both soft keys end the game here; only the left one first makes a platform request.
			if (isPressed(65536)) {
				openWebsite();
				exitGame();
				break;
			}
			if (isPressed(131072))
				exitGame();
			break;
		case 54:
			screen.setClip(0, 0, 240, 320);
			screen.setColor(0);
			screen.fillRect(0, 0, 240, 320);
			screen.drawImage(helpBg, 0, 0, 0);
			screen.setFont(textFont);
			screen.setColor(16777215);
			screen.drawString(GameText.promptLines[0], 120, 160, 33);
			screen.drawString(GameText.promptLines[1], 120, 160 + lineHeight + 10, 33);
			screen.drawString("确定", 1, 320, 36);
			screen.drawString("返回", 240, 320, 40);
			// Left soft makes the platform request and ends the game; right soft returns to the
			// menu.
			if (isPressed(65536)) {
				openWebsite();
				exitGame();
				break;
			}
			if (isPressed(131072)) {
				setStatus((byte) 4);
				if (soundOn)
					resumeSound();
			}
			break;
		}
		// Counted after the screen has run, so the first frame of a screen sees frameCount 0.
		frameCount++;
	}

	/**
	 * Draws and runs the two-row settings list, used both from the menu (status 6, rows at y 180
	 * and 260) and during play (rows at 90 and 170). The cursor is 0 for sound or 2 for reset.
	 * Leaving with either soft key or fire starts the fade on status 6 or sets CardGameScreen
	 * state 7 in play; confirming with reset chosen wipes the record store first.
	 */
	public static void drawSettingsMenu() {
		// Clipping from fadeY hides the text from the top as the fade advances.
		screen.setClip(0, fadeY, 240, 320 - fadeY);
		int soundRowY;
		int resetRowY;
		if (gameStatus == 6) {
			soundRowY = 180;
			resetRowY = 260;
		} else {
			soundRowY = 90;
			resetRowY = 170;
		}
		screen.setFont(font);
		drawShadowText(screen, 0, "声音开关", 70, soundRowY, 20, true, 16764058);
		if (soundOn) {
			drawShadowText(screen, 0, "<开>", 150, soundRowY, 20, true, 16764058);
		} else {
			drawShadowText(screen, 0, "<关>", 150, soundRowY, 20, true, 16764058);
		}
		drawShadowText(screen, 0, "重置游戏", 70, resetRowY, 20, true, 16764058);
		if (resetYes) {
			drawShadowText(screen, 0, "<是>", 150, resetRowY, 20, true, 16764058);
		} else {
			drawShadowText(screen, 0, "<否>", 150, resetRowY, 20, true, 16764058);
		}
		int handX;
		// The hand alternates between x 185 and 183 each frame, so it wiggles.
		if (stateTimer % 2 == 1)
			handX = 185;
		else
			handX = 183;
		int handY = soundRowY + 1;
		switch (settingsCursor) {
		case 0:
			handY = soundRowY + 1;
			break;
		case 2:
			handY = resetRowY + 1;
			break;
		}
		if (pointerImage != null)
			screen.drawRegion(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), Sprite.TRANS_MIRROR, handX, handY, 20);
		resetClip();
		drawSoftKeyLabels(softKeyOk, softKeyBack);
		if (isPressed(131072) && fadeCounter == 0) {
			fadeOutStarted = true;
			if (gameStatus == 6) {
				sprites[26].setSequence(5);
			} else {
				stateTimer = 0;
				game.setState((byte) 7);
			}
		}
		if (isPressed(65536) || isPressed(1048576) || isPressed(512)) {
			if (resetYes) {
				deleteRecords();
				game.scores[0] = 30;
			}
			fadeOutStarted = true;
			if (gameStatus == 6) {
				sprites[26].setSequence(5);
			} else {
				stateTimer = 0;
				game.setState((byte) 7);
			}
		}
		// Down moves 0 to 2 and 2 back to 0, and up does the same in reverse, so the keys never
		// reach cursor value 1.
		if (isPressed(2) || isPressed(4096)) {
			settingsCursor++;
			if (settingsCursor == 1)
				settingsCursor = 2;
			if (settingsCursor > 2)
				settingsCursor = 0;
		}
		if (isPressed(1) || isPressed(64)) {
			settingsCursor--;
			if (settingsCursor == 1)
				settingsCursor = 0;
			if (settingsCursor < 0)
				settingsCursor = 2;
		}
		// Left and right both flip the selected setting; turning sound on replays the last looping
		// music.
		if (isPressed(4) || isPressed(256)) {
			switch (settingsCursor) {
			case 0:
				if (soundOn) {
					soundOn = false;
					stopSound();
				} else {
					soundOn = true;
					playSound(lastSound, -1);
				}
				break;
			case 1:
				vibrateOn = !vibrateOn;
				break;
			case 2:
				resetYes = !resetYes;
				break;
			}
		}
		if (isPressed(8) || isPressed(1024)) {
			switch (settingsCursor) {
			case 0:
				if (soundOn) {
					soundOn = false;
					stopSound();
				} else {
					soundOn = true;
					playSound(lastSound, -1);
				}
				break;
			case 1:
				vibrateOn = !vibrateOn;
				break;
			case 2:
				resetYes = !resetYes;
				break;
			}
		}
	}

	/**
	 * The shadow is drawn first, 2 px right and down, so the main text lands on top of it.
	 */
	private static void drawShadowText(Graphics graphics, int color, String text, int x, int y, int anchor, boolean shadow, int shadowColor) {
		if (shadow) {
			graphics.setColor(shadowColor);
			graphics.drawString(text, x + 2, y + 2, anchor);
		}
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Draws the menu background and sprite 26, then after 15 frames slides the panel 20 px left
	 * and 40 px down per frame. From 104, 25 it takes three steps to 44, 145, and the fourth frame
	 * snaps it there and sets ready.
	 */
	private void updatePanelSlide() {
		stateTimer++;
		if (stateTimer > 10000)
			stateTimer = 10000;
		if (backgroundImage != null)
			screen.drawImage(backgroundImage, 0, 0, 20);
		refreshSprite(26);
		if (stateTimer > 15) {
			if (panelX > 44) {
				panelX -= 20;
				panelY += 40;
			} else {
				panelX = 44;
				panelY = 145;
				ready = true;
			}
		}
	}

	public static void refreshSprite(int spriteIdx) {
		sprites[spriteIdx].update();
	}

	public static void drawSoftKeyLabels(int leftLabel, int rightLabel) {
		// buttonSheet holds four equal cells, and label value n draws cell n−1; softKeyNone (0)
		// draws nothing. Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which puts the labels
		// in the lower corners.
		int cellWidth = buttonSheet.getWidth() / 4;
		if (leftLabel != softKeyNone)
			screen.drawRegion(buttonSheet, (leftLabel - 1) * cellWidth, 0, cellWidth, buttonSheet.getHeight(), 0, 1, 319, 36);
		if (rightLabel != softKeyNone)
			screen.drawRegion(buttonSheet, (rightLabel - 1) * cellWidth, 0, cellWidth, buttonSheet.getHeight(), 0, 239, 319, 40);
	}

	/**
	 * Draws a clipped block of wrapped text and scrolls it with up and down. On the first call,
	 * with lines null, it splits helpText and keeps the result in textLines for the caller to pass
	 * back. scrollOffset first becomes minus the visible line count and rises by one a frame to 0,
	 * so the text slides up from below. Lines containing "=", or all lines when isRuleText is
	 * true, are centered at textOffsetX + 360; others are drawn left-aligned at x.
	 */
	public static void drawScrollText(String[] lines, String helpText, int x, int y, int maxWidth, int maxHeight, int color, boolean isRuleText) {
		if (lines == null) {
			lines = splitLines(helpText, maxWidth, textFont, '|');
			textLines = lines;
		}
		if (scrollOffset <= -10) {
			scrollOffset = 0 - maxHeight / lineHeight;
		} else if (scrollOffset < 0)
			scrollOffset++;
		screen.setClip(x, y, maxWidth, maxHeight);
		screen.setColor(color);
		screen.setFont(textFont);
		for (int p = 0; p < maxHeight / textFont.getHeight(); p++) {
			if (scrollOffset + p >= 0 && scrollOffset + p < lines.length) {
				if (!isRuleText && lines[scrollOffset + p].indexOf("=") == -1)
					screen.drawString(lines[scrollOffset + p], x, y + lineHeight * p, 20);
				else
					screen.drawString(lines[scrollOffset + p], textOffsetX + 240 + 120, y + lineHeight * p, 17);
			}
		}
		resetClip();
		// Down scrolls only when the text is longer than the box, up to lines.length minus the
		// visible count plus 1, so 20 lines with 7 visible stop at 14; up stops at 0 and is
		// ignored while the text is still sliding in.
		if (isPressed(2) || isPressed(4096) || isHeld(2) || isHeld(4096)) {
			if (lines.length > maxHeight / lineHeight)
				scrollOffset = ++scrollOffset > lines.length - maxHeight / lineHeight + 1 ? (lines.length - maxHeight / lineHeight + 1) : scrollOffset;
		} else if ((isPressed(1) || isPressed(64) || isHeld(1) || isHeld(64)) && scrollOffset >= 0)
			scrollOffset = --scrollOffset < 0 ? 0 : scrollOffset;
	}

	/**
	 * Scrolls text left 5 px per frame; once its right end passes x 0 it restarts at the right
	 * edge, x 240.
	 */
	public static void drawMarquee(String text, int y, int color) {
		screen.setFont(textFont);
		screen.setColor(color);
		if (marqueeWidth == 0) {
			for (int p = 0; p < text.length(); p++)
				marqueeWidth += textFont.charWidth(text.charAt(p));
			marqueeX = 120;
		}
		screen.drawString(text, marqueeX, y, 20);
		marqueeX -= 5;
		if (marqueeX < -marqueeWidth)
			marqueeX = 240;
	}

	/**
	 * Loads resources in three batches across the splash: frame 20 reads the tables, sprite data,
	 * help texts and first sprites; frame 40 the word and bubble images; the next frame the menu
	 * assets, then initGame and the menu. Frames 0 to 20 show the first logo image and 21 to 40
	 * the second.
	 */
	private void updateSplash() {
		for (int g = 0; g < logoFrames.length; g++) {
			if (logoFrames[g] == null)
				logoFrames[g] = loadImage(new StringBuffer("/logo_").append(g).append(".png").toString());
		}
		if (frameCount <= 20) {
			screen.drawImage(logoFrames[0], 120, 160, 3);
			if (frameCount == 20) {
				loadCfValues();
				// Sprite data must exist before any sprite is refreshed or unloaded, since
				// unloadSprite writes into sprites.
				loadSpriteData();
				ruleLines = splitLines("=操作说明=||上方向键/2键:|选牌|下方向键/8键:|取消选牌|左方向键/4键:|左移光标|右方向键/6键:|右移光标|中间键/5键:|出牌/过牌|9键:|直接过牌|0键:|智能提示|*键:|特技|左软键:|确定|右软键:|菜单/返回|只有剧情模式中|才能使用人物特技|当玩家身价大于|或等于角色身价时|才可选择该游戏角色|", 150, textFont, '|');
				aboutLines = splitLines("=关于=|游戏名称:棋牌-农民翻身斗地主|公司名称:示例互动娱乐|客服电话:01000000000|客服邮箱:service@support.example|", 150, textFont, '|');
				loadSprite(24);
				loadSprite(22);
				loadSprite(23);
				grayImage = loadImage("/gray.png");
				arrowImage = loadImage("/arrow.png");
				if (pointerImage == null)
					pointerImage = loadImage("/hand2.png");
			}
		} else if (frameCount <= 40) {
			screen.drawImage(logoFrames[1], 120, 160, 3);
			if (frameCount == 40) {
				for (byte g = 0; g < gameWords.length; g++) {
					if (gameWords[g] == null)
						gameWords[g] = loadImage(new StringBuffer("/gameWord/").append(g + 1).append(".png").toString());

				}
				for (byte g = 0; g < menuWords.length; g++) {
					if (menuWords[g] == null)
						menuWords[g] = loadImage(new StringBuffer("/menuWord/").append(g).append(".png").toString());

				}
				if (talkImages == null) {
					talkImages = new Image[3];
					for (byte b = 0; b < 3; b++)
						talkImages[b] = loadImage(new StringBuffer("/talk").append(b + 1).append(".png").toString());

				}
			}
		}
		if (frameCount > 40) {
			System.gc();
			if (buttonSheet == null)
				buttonSheet = loadImage("/button.png");
			if (backgroundImage == null)
				backgroundImage = loadImage("/background2.png");
			loadSprite(26);
			loadSprite(35);
			loadSprite(34);
			loadSprite(32);
			loadSprite(36);
			loadSprite(41);
			// initGame builds the card screen and reads the saved scores, and it runs only here.
			initGame();
			setStatus((byte) 4);
		}
	}

	/**
	 * After five frames, left soft or fire turns sound on and starts sound 9, while right soft
	 * turns sound off; both go straight to the menu.
	 */
	private void updateStart() {
		sceneTimer++;
		if (sceneTimer > 10000)
			sceneTimer = 10000;
		sprites[26].posX = 120;
		sprites[26].posY = 145;
		if (sceneTimer > 5) {
			drawSoftKeyLabels(softKeyOk, softKeyNo);
			if (isPressed(65536) || isPressed(1048576)) {
				soundOn = true;
				playSound((byte) 9, -1);
				blackoutActive = true;
				blackoutDone = false;
				blackoutActive = false;
				System.gc();
				sceneTimer = 0;
				setStatus((byte) 4);
				return;
			}
			if (isPressed(131072)) {
				soundOn = false;
				blackoutActive = true;
				blackoutDone = false;
				blackoutActive = false;
				System.gc();
				sceneTimer = 0;
				setStatus((byte) 4);
			}
		}
	}

	/**
	 * Draws text centered at x in rows of eight characters, 18 px apart, up to four rows; null or
	 * text over 32 characters draws nothing. A 16-character story line becomes two rows, matching
	 * the two-line bubbles.
	 */
	private static void drawWrappedText(String text, int x, int y) {
		if (text == null)
			return;
		if (text.length() <= 8) {
			screen.drawString(text, x, y, 17);
			return;
		}
		if (text.length() <= 16) {
			screen.drawString(text.substring(0, 8), x, y, 17);
			screen.drawString(text.substring(8), x, y + 18, 17);
			return;
		}
		if (text.length() <= 24) {
			screen.drawString(text.substring(0, 8), x, y, 17);
			screen.drawString(text.substring(8, 16), x, y + 18, 17);
			screen.drawString(text.substring(16), x, y + 36, 17);
			return;
		}
		if (text.length() <= 32) {
			screen.drawString(text.substring(0, 8), x, y, 17);
			screen.drawString(text.substring(8, 16), x, y + 18, 17);
			screen.drawString(text.substring(16, 24), x, y + 36, 17);
			screen.drawString(text.substring(24), x, y + 54, 17);
			return;
		}
	}

	/**
	 * Draws a 24 by 24 piece of buttonSheet at x 215, riding on the lower bar as curtainHeight
	 * changes.
	 */
	private void drawCurtain() {
		screen.drawRegion(buttonSheet, 72, 0, 24, 24, 0, 215, 320 - curtainHeight + 4, 0);
	}

	/**
	 * Draws a bubble of 11 px tiles: its inner width holds eight wide characters rounded up to
	 * whole tiles, plus a border tile on each side, and its height is lines plus two tiles. With a
	 * 12 px character, 96 px needs 9 tiles and bubbleHalfWidth is (9 + 2) * 11 / 2 = 60. Corners
	 * come from talkImages[0], edges from [1] and the fill from [2], so talkImages must already be
	 * loaded.
	 */
	public static void drawSpeechBubble(String text, int lines, int x, int y) {
		if (text == null || text.length() == 0 || lines <= 0)
			return;
		int textWidth = 8 * font.stringWidth("哈");
		int widthTiles = 0;
		if (textWidth % 11 == 0) {
			widthTiles = textWidth / 11;
		} else {
			widthTiles = textWidth / 11 + 1;
		}
		bubbleHalfWidth = (widthTiles + 2) * 11 >> 1;
		screen.drawImage(talkImages[0], x, y, 20);
		// One corner image is reused, mirrored or rotated by 270 or 180 degrees.
		screen.drawRegion(talkImages[0], 0, 0, talkImages[0].getWidth(), talkImages[0].getHeight(), Sprite.TRANS_MIRROR, x + (widthTiles + 1) * 11, y, 20);
		screen.drawRegion(talkImages[0], 0, 0, talkImages[0].getWidth(), talkImages[0].getHeight(), Sprite.TRANS_ROT270, x, y + (lines + 1) * 11, 20);
		screen.drawRegion(talkImages[0], 0, 0, talkImages[0].getWidth(), talkImages[0].getHeight(), Sprite.TRANS_ROT180, x + (widthTiles + 1) * 11, y + (lines + 1) * 11, 20);
		for (int w = 0; w < widthTiles; w++) {
			screen.drawImage(talkImages[1], x + 11 * (w + 1), y, 20);
			screen.drawRegion(talkImages[1], 0, 0, talkImages[1].getWidth(), talkImages[1].getHeight(), Sprite.TRANS_ROT180, x + 11 * (w + 1), y + (lines + 1) * 11, 20);
			for (int h = 0; h < lines; h++)
				screen.drawImage(talkImages[2], x + 11 * (w + 1), y + (h + 1) * 11, 20);
		}
		for (int h = 0; h < lines; h++) {
			screen.drawRegion(talkImages[1], 0, 0, talkImages[1].getWidth(), talkImages[1].getHeight(), Sprite.TRANS_ROT270, x, y + (h + 1) * 11, 20);
			screen.drawRegion(talkImages[1], 0, 0, talkImages[1].getWidth(), talkImages[1].getHeight(), Sprite.TRANS_ROT90, x + (widthTiles + 1) * 11, y + (h + 1) * 11, 20);
		}
	}

	/**
	 * Plays the story on sceneTimer: up to 1712 black 30 px bars frame the scene; from 102 to 1301
	 * a new line of dialogue shows every 50 frames, 24 in all, each at one of three speaker
	 * positions; from 1713 to 1741 the bars shrink; after 1742 the screen returns to the menu. At
	 * 101 the two speaker sprites switch to sequence 1, and at 1302 back to 0.
	 */
	private void updateStory() {
		sceneTimer++;
		if (sceneTimer <= 1712) {
			screen.setColor(0);
			screen.fillRect(0, 0, 240, 30);
			screen.fillRect(0, 320 - 30, 240, 30);
			drawCurtain();
		} else if (sceneTimer > 1712 && sceneTimer < 1742) {
			curtainHeight--;
			screen.setColor(0);
			screen.fillRect(0, 0, 240, curtainHeight);
			screen.fillRect(0, 320 - curtainHeight, 240, curtainHeight);
			drawCurtain();
		}
		if (storyOffsetX < 0) {
			if (sceneTimer % 30 == 29) {
				bgOffset--;
			} else if (sceneTimer % 50 == 49) {
				scrollX[0] = scrollX[0] - 1;
				scrollX[1] = scrollX[1] - 1;
			}
			if (backgroundImage != null)
				screen.drawImage(backgroundImage, 240 + storyOffsetX, 0, 20);
			if (storyOffsetX == -240)
				refreshSprite(24);
		}
		if (sceneTimer < 1712)
			refreshSprite(22);
		if (sceneTimer > 1742) {
			storyOffsetX -= 10;
			if (storyOffsetX < -240)
				storyOffsetX = -240;
			sprites[26].setSequence(0);
			System.gc();
			sceneTimer = 0;
			setStatus((byte) 4);
		}
		if (sceneTimer < 1712)
			refreshSprite(23);
		if (sceneTimer == 101) {
			sprites[22].restartSequence(1);
			sprites[23].restartSequence(1);
		}
		if (sceneTimer >= 102 && sceneTimer < 1302) {
			screen.setFont(font);
			screen.setColor(0);
			String text = null;
			if (sceneTimer >= 102 && sceneTimer < 152) {
				text = "到年底了，老爷让我来问问你们的收";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 152 && sceneTimer < 202) {
				text = "成如何，顺便把这年的租子收了。";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 202 && sceneTimer < 252) {
				text = "管家，麻烦您老替我们向老爷求个情";
				drawSpeechBubble(text, 2, dialogPositions[1][0], dialogPositions[1][1]);
				drawWrappedText(text, dialogPositions[1][0] + bubbleHalfWidth, dialogPositions[1][1] + 5);
			} else if (sceneTimer >= 252 && sceneTimer < 302) {
				text = "今年上半年大旱，播的种没长出几个";
				drawSpeechBubble(text, 2, dialogPositions[1][0], dialogPositions[1][1]);
				drawWrappedText(text, dialogPositions[1][0] + bubbleHalfWidth, dialogPositions[1][1] + 5);
			} else if (sceneTimer >= 302 && sceneTimer < 352) {
				text = "下半年又遇大涝，剩的苗也没留下";
				drawSpeechBubble(text, 2, dialogPositions[1][0], dialogPositions[1][1]);
				drawWrappedText(text, dialogPositions[1][0] + bubbleHalfWidth, dialogPositions[1][1] + 5);
			} else if (sceneTimer >= 352 && sceneTimer < 402) {
				text = "是啊，大旱河里没水大涝又没法下船";
				drawSpeechBubble(text, 2, dialogPositions[2][0], dialogPositions[2][1]);
				drawWrappedText(text, dialogPositions[2][0] + bubbleHalfWidth, dialogPositions[2][1] + 5);
			} else if (sceneTimer >= 402 && sceneTimer < 452) {
				text = "平时打的点鱼还不够养家糊口的";
				drawSpeechBubble(text, 2, dialogPositions[2][0], dialogPositions[2][1]);
				drawWrappedText(text, dialogPositions[2][0] + bubbleHalfWidth, dialogPositions[2][1] + 5);
			} else if (sceneTimer >= 452 && sceneTimer < 502) {
				text = "请东家行行好，等明年开春再收租吧";
				drawSpeechBubble(text, 2, dialogPositions[2][0], dialogPositions[2][1]);
				drawWrappedText(text, dialogPositions[2][0] + bubbleHalfWidth, dialogPositions[2][1] + 5);
			} else if (sceneTimer >= 502 && sceneTimer < 552) {
				text = "你们这群刁民，老爷能掐会算，早料";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 552 && sceneTimer < 602) {
				text = "到你们会赖租。老爷说了，让我全权";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 602 && sceneTimer < 652) {
				text = "代表他老人家，和你们这些穷鬼赌一";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 652 && sceneTimer < 702) {
				text = "把，谁输了谁就别想过去这个年！";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 702 && sceneTimer < 752) {
				text = "太过分了，赌什么，说吧";
				drawSpeechBubble(text, 2, dialogPositions[1][0], dialogPositions[1][1]);
				drawWrappedText(text, dialogPositions[1][0] + bubbleHalfWidth, dialogPositions[1][1] + 5);
			} else if (sceneTimer >= 752 && sceneTimer < 802) {
				text = "知道你们平时不敢当面对老爷无礼，";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 802 && sceneTimer < 852) {
				text = "常在私底下玩一种叫“斗地主”的牌";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 852 && sceneTimer < 902) {
				text = "我也苦研了一段时日，咱们赌这个。";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 902 && sceneTimer < 952) {
				text = "好！那是咱们的强项，如果我们赢了";
				drawSpeechBubble(text, 2, dialogPositions[2][0], dialogPositions[2][1]);
				drawWrappedText(text, dialogPositions[2][0] + bubbleHalfWidth, dialogPositions[2][1] + 5);
			} else if (sceneTimer >= 952 && sceneTimer < 1002) {
				text = "怎么办？";
				drawSpeechBubble(text, 2, dialogPositions[2][0], dialogPositions[2][1]);
				drawWrappedText(text, dialogPositions[2][0] + bubbleHalfWidth, dialogPositions[2][1] + 5);
			} else if (sceneTimer >= 1002 && sceneTimer < 1052) {
				text = "你们谁赢了，不仅能减租减息，还会";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 1052 && sceneTimer < 1102) {
				text = "有意想不到的好处";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 1102 && sceneTimer < 1152) {
				text = "那啥时候开始？";
				drawSpeechBubble(text, 2, dialogPositions[1][0], dialogPositions[1][1]);
				drawWrappedText(text, dialogPositions[1][0] + bubbleHalfWidth, dialogPositions[1][1] + 5);
			} else if (sceneTimer >= 1152 && sceneTimer < 1202) {
				text = "明日此时，村东河边，老老实实等着";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 1202 && sceneTimer < 1252) {
				text = "我收拾你们吧。";
				drawSpeechBubble(text, 2, dialogPositions[0][0], dialogPositions[0][1]);
				drawWrappedText(text, dialogPositions[0][0] + bubbleHalfWidth, dialogPositions[0][1] + 5);
			} else if (sceneTimer >= 1252 && sceneTimer < 1302) {
				text = "行啊！走着瞧！";
				drawSpeechBubble(text, 2, dialogPositions[2][0], dialogPositions[2][1]);
				drawWrappedText(text, dialogPositions[2][0] + bubbleHalfWidth, dialogPositions[2][1] + 5);
			}
		} else if (sceneTimer == 1302) {
			sprites[23].restartSequence(0);
			sprites[22].restartSequence(0);
			sprites[26].setSequence(0);
		}
	}

	/**
	 * Clears to black and, from the first step on, shows a tip picked at random from five when
	 * progress is 1, with the percentage.
	 */
	private void drawLoading() {
		screen.setColor(0);
		screen.fillRect(0, 0, 240, 320);
		if (loadingProgress == 1)
			tipIndex = randomInt(0, 4);
		if (loadingProgress >= 1) {
			screen.setColor(16053202);
			screen.setFont(font);
			drawWrappedText(LoadingTips.tips[tipIndex], 120, 240);
			screen.drawString(new StringBuffer("加载中...").append(loadingProgress).append("%").toString(), 90, 160, 20);
		}
	}

	/**
	 * loadRecords writes into game, so the card screen is created first.
	 */
	private void initGame() {
		try {
			game = new CardGameScreen(this);
			loadRecords();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Advances loading by one step per frame and loads at most a few resources per step, spreading
	 * image loads over frames. Steps with nothing to load still count, so a load without
	 * exceptions takes 101 frames, and step 100 resets the card game and starts play. Each image
	 * loads only if still null, so resources kept from an earlier game are reused.
	 */
	private void loadStep() {
		try {
			if (loadingProgress < 1) {
				loadSprite(42);
				sprites[42].setSequence(0);
				if (moonImage == null)
					moonImage = loadImage("/moon.png");
				loadingProgress++;
			} else if (loadingProgress < 10) {
				// Sprite 43 is loaded before 44, because 44 takes 43's image.
				if (loadingProgress == 8) {
					loadSprite(43);
					loadSprite(44);
				}
				if (loadingProgress == 9) {
					loadSprite(33);
					sprites[33].setSequence(0);
				}
				loadingProgress++;
			} else if (loadingProgress == 10) {
				// Mode 2 always plays on background3; other modes pick one of three backgrounds at
				// random, and background4 turns nightMode on.
				if (gameMode == 2) {
					if (stageImage == null) {
						stageImage = loadImage("/background3.png");
						nightMode = false;
					}
				} else {
					switch (randomInt(0, 2)) {
					case 0:
						if (stageImage == null) {
							stageImage = loadImage("/background3.png");
							nightMode = false;
						}
						break;
					case 1:
						if (stageImage == null) {
							stageImage = loadImage("/background4.png");
							nightMode = true;
						}
						break;
					case 2:
						if (stageImage == null) {
							stageImage = loadImage("/background5.png");
							nightMode = false;
						}
						break;
					}
				}
				loadingProgress++;
			} else if (loadingProgress < 20) {
				if (propImages == null) {
					propImages = new Image[4];
					for (byte b = 0; b < 4; b++)
						propImages[b] = loadImage(new StringBuffer("/prop").append(b + 1).append(".png").toString());

				}
				if (loadingProgress == 19) {
					if (masterImage == null)
						masterImage = loadImage("/gameWord/master.png");
				}
				loadingProgress++;
			} else if (loadingProgress < 40) {
				loadingProgress++;
			} else if (loadingProgress < 50) {
				loadingProgress++;
			} else if (loadingProgress == 50) {
				for (byte b = 0; b < playerImages.length; b++) {
					if (playerImages[b] == null)
						playerImages[b] = loadImage(new StringBuffer("/p").append(b + 1).append(".png").toString());
				}
				loadingProgress++;
			} else if (loadingProgress < 60) {
				loadingProgress++;
			} else if (loadingProgress >= 60 && loadingProgress < 90) {
				if (loadingProgress == 61) {
					if (handImage == null)
						handImage = loadImage("/hand.png");
					loadingProgress++;
				} else {
					if (loadingProgress == 62) {
						if (passImage == null)
							passImage = loadImage("/pass.png");
						loadingProgress++;
						return;
					}
					if (loadingProgress == 63) {
						if (lordImage == null)
							lordImage = loadImage("/lord.png");
						loadingProgress++;
						return;
					}
					if (loadingProgress == 64) {
						loadSprite(40);
						loadingProgress++;
						return;
					}
					if (loadingProgress == 65) {
						if (counterBgImage == null)
							counterBgImage = loadImage("/counter_bg.png");
						loadingProgress++;
						return;
					}
					if (loadingProgress == 66) {
						if (counterNumImage == null)
							counterNumImage = loadImage("/counter_num.png");
						loadingProgress++;
						return;
					}
					if (loadingProgress == 67) {
						if (topNumImage == null)
							topNumImage = loadImage("/top_num.png");
						loadingProgress++;
						return;
					}
					if (loadingProgress == 68) {
						if (cardImage == null)
							cardImage = loadImage("/card.png");
						loadingProgress++;
						return;
					}
					if (loadingProgress == 69) {
						if (handCardImage == null)
							handCardImage = loadImage("/hcard.png");
						loadingProgress++;
						return;
					}
					if (loadingProgress == 70) {
						if (verticalCardImage == null)
							verticalCardImage = loadImage("/vcard.png");
						loadingProgress++;
						return;
					}
					if (loadingProgress == 71) {
						if (callerHandImage == null)
							callerHandImage = loadImage("/callerhand.png");
						loadingProgress++;
						return;
					}
					if (loadingProgress == 72) {
						if (dialogImage == null)
							dialogImage = loadImage("/dialog.png");
						loadingProgress++;
						return;
					}
					loadingProgress++;
				}
			} else if (loadingProgress <= 99) {
				loadingProgress++;
			} else if (loadingProgress == 100) {
				// Resets the card game before play; sprite 42 and the moon image are needed only
				// while loading, so they are freed here.
				textLines = null;
				game.skipNextScore = true;
				game.skipped = false;
				game.rotation = -1;
				game.roundCount = 0;
				game.levelChosen = false;
				game.dealt = false;
				game.reset();
				stopSound();
				CardGameScreen.levelIndex = 0;
				CardGameScreen.counter = 0;
				CardGameScreen.mode = 0;
				panelX = 104;
				panelY = 25;
				scrollOffset = -10;
				sprites[22].setSequence(0);
				sprites[23].setSequence(0);
				unloadSprite(42);
				moonImage = null;
				System.gc();
				setStatus((byte) 16);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Frees every sprite image and the gameplay images; sprites must hold at least 47 entries,
	 * since unloadSprite also marks each sprite inactive.
	 */
	public static void unloadImages() {
		for (int i = 0; i < 47; i++) {
			unloadSprite(i);
		}
		stageImage = null;
		handImage = null;
		passImage = null;
		lordImage = null;
		counterBgImage = null;
		counterNumImage = null;
		topNumImage = null;
		cardImage = null;
		handCardImage = null;
		verticalCardImage = null;
		callerHandImage = null;
		System.gc();
	}

	/**
	 * Draws the menu, shows the word of the selected entry, cycles the six entries with left and
	 * right, and on left soft or fire resets the target screen's counters and fade state before
	 * setStatus. Entries 1 and 5 pause sound for their prompt screens.
	 */
	private void updateMenu() {
		if (backgroundImage != null)
			screen.drawImage(backgroundImage, 0, 0, 20);
		if (backgroundImage != null) {
			screen.setClip(0, 54, 36, 42);
			screen.drawImage(backgroundImage, 0, 0, 20);
			screen.setClip(0, 0, 240, 320);
		}
		if (sceneTimer > 0)
			screen.drawImage(menuWords[menuIndex], 120, 320 - menuWords[menuIndex].getHeight() * 2, 17);
		if (isPressed(4)) {
			if (menuIndex > 0) {
				menuIndex--;
			} else
				menuIndex = menuWords.length - 1;
		}
		if (isPressed(8)) {
			if (menuIndex < menuWords.length - 1) {
				menuIndex++;
			} else
				menuIndex = 0;
		}
		// Each sub-screen expects fadeY 154, fadeCounter 0 and fadeOutStarted false on entry.
		if (isPressed(65536) || isPressed(1048576)) {
			switch (menuIndex) {
			case 0:
				menuChoices[0] = 5;
				menuChoices[1] = 12;
				menuChoices[2] = 19;
				startOption = 0;
				stateTimer = 0;
				fadeCounter = 0;
				fadeY = 154;
				fadeOutStarted = false;
				loadingProgress = 0;
				setStatus((byte) 5);
				break;
			case 1:
				setStatus((byte) 54);
				if (soundOn)
					pauseSound();
				break;
			case 2:
				settingsCursor = 0;
				fadeCounter = 0;
				fadeY = 154;
				stateTimer = 0;
				fadeOutStarted = false;
				sprites[26].setSequence(2);
				setStatus((byte) 6);
				break;
			case 3:
				ready = false;
				panelX = 104;
				panelY = 25;
				fadeY = 154;
				stateTimer = 0;
				fadeOutStarted = false;
				scrollOffset = -10;
				fadeCounter = 0;
				sprites[26].setSequence(2);
				setStatus((byte) 8);
				break;
			case 4:
				ready = false;
				panelX = 104;
				panelY = 25;
				fadeY = 154;
				fadeOutStarted = false;
				scrollOffset = -10;
				stateTimer = 0;
				fadeCounter = 0;
				sprites[26].setSequence(2);
				setStatus((byte) 9);
				break;
			case 5:
				setStatus((byte) 52);
				if (soundOn)
					pauseSound();
				break;
			}
		}
	}

	/**
	 * Draws five lines of the rule text from scrollIndex and scrolls one line per down or up
	 * press; scrollIndex stays between 0 and the line count minus 5, so the text needs at least
	 * five lines.
	 */
	public static void drawRules(int x, int y) {
		if (ruleLines == null)
			ruleLines = splitLines("=操作说明=||上方向键/2键:|选牌|下方向键/8键:|取消选牌|左方向键/4键:|左移光标|右方向键/6键:|右移光标|中间键/5键:|出牌/过牌|9键:|直接过牌|0键:|智能提示|*键:|特技|左软键:|确定|右软键:|菜单/返回|只有剧情模式中|才能使用人物特技|当玩家身价大于|或等于角色身价时|才可选择该游戏角色|", 150, textFont, '|');

		for (byte line = 0; line < 5; line++) {
			screen.setFont(textFont);
			screen.drawString(ruleLines[line + scrollIndex], x, y + line * lineHeight + 10, 0);
		}
		if (isPressed(2)) {
			if (scrollIndex + 5 < ruleLines.length)
				scrollIndex++;
		} else if (isPressed(1) && scrollIndex > 0)
			scrollIndex--;
	}

	/**
	 * Same as drawRules, for the about text.
	 */
	private static void drawAbout(int x, int y) {
		if (aboutLines == null)
			aboutLines = splitLines("=关于=|游戏名称:棋牌-农民翻身斗地主|公司名称:示例互动娱乐|客服电话:01000000000|客服邮箱:service@support.example|", 150, textFont, '|');

		for (byte line = 0; line < 5; line++) {
			screen.setFont(textFont);
			screen.drawString(aboutLines[line + scrollIndex], x, y + line * lineHeight + 10, 0);
		}
		if (isPressed(2)) {
			if (scrollIndex + 5 < aboutLines.length)
				scrollIndex++;
		} else if (isPressed(1) && scrollIndex > 0)
			scrollIndex--;
	}

	/**
	 * Draws the stage, lets the card screen update, then overlays the score and any popup. In
	 * strategy 7 or 8 with waiting set, sprite 33 plays for nine frames and the method returns
	 * early; the tenth frame clears waiting and re-enables Actor.
	 */
	private void updateGame() {
		drawBackground();
		if (CardGameScreen.mode != 11 && CardGameScreen.mode != 0 && !nightMode)
			refreshSprite(24);
		game.update();
		drawScore();
		drawPopup();
		if ((CardGameScreen.strategy == 8 || CardGameScreen.strategy == 7) && waiting) {
			if (++waitCounter < 10) {
				refreshSprite(33);
				return;
			}
			waitCounter = 0;
			waiting = false;
			Actor.enabled = true;
		}
	}

	private static void drawBackground() {
		screen.setColor(5534781);
		screen.fillRect(0, 0, 240, 320);
		screen.drawImage(stageImage, 0, 0, 20);
	}

	/**
	 * Draws the first score at the top left while the card screen's frameCount is 0 or less and
	 * mode is neither 11 nor 15. A negative score draws a 7 by 1 white bar at x 40 as a minus sign
	 * and its digits from x 50; otherwise digits start at x 42 below 999 and at x 40 from 999 up.
	 */
	private static void drawScore() {
		if (CardGameScreen.frameCount <= 0 && CardGameScreen.mode != 11) {
			if (CardGameScreen.mode == 15)
				return;
			if (game.scores[0] < 999) {
				if (game.scores[0] < 0) {
					screen.setColor(16777215);
					screen.fillRect(40, 18, 7, 1);
					drawNumber(topNumImage, -game.scores[0], 50, 15, 1, true);
				} else
					drawNumber(topNumImage, game.scores[0], 42, 15, 1, true);
			} else if (game.scores[0] < 0) {
				screen.setColor(16777215);
				screen.fillRect(40, 18, 7, 1);
				drawNumber(topNumImage, -game.scores[0], 50, 15, 1, true);
			} else
				drawNumber(topNumImage, game.scores[0], 40, 15, 1, true);
		}
	}

	/**
	 * Clears all key state and empties the queue, so no key counts as held after a pause or a
	 * touch release.
	 */
	private static void resetKeys() {
		keysHeld = 0;
		keysPressed = 0;
		keysRepeat = 0;
		lastPressed = 0;
		pressFrames = 0;
		keyMask = 0;
		for (int idx = 0; idx < 6; idx++)
			keyQueue[idx] = 0;
		queueHead = 0;
		queueTail = 0;
	}

	/**
	 * Appends a snapshot of keyMask; with five already waiting the snapshot is dropped and false
	 * returned.
	 */
	private static boolean enqueueKey(int value) {
		if ((queueTail + 1) % 6 == queueHead)
			return false;
		keyQueue[queueTail] = value;
		queueTail = (queueTail + 1) % 6;
		return true;
	}

	/**
	 * Returns the oldest queued snapshot, or the live keyMask when none is queued, so a held key
	 * keeps reading as held.
	 */
	private static int dequeueKey() {
		if (queueTail == queueHead)
			return keyMask;
		int value = keyQueue[queueHead];
		queueHead = (queueHead + 1) % 6;
		return value;
	}

	/**
	 * Turns one key snapshot into this frame's held, pressed and repeat bits; keysPressed keeps
	 * only bits not held in the previous frame. A second press of the same bits within three
	 * frames sets keysRepeat: 5 pressed at frame 0, released at 1 and pressed at 2 gives
	 * pressFrames 2, so keysRepeat is 1048576 for that frame, and lastPressed is cleared so a
	 * third press starts over.
	 */
	private static void updateKeyState() {
		int current = dequeueKey();
		keysPressed = ~keysHeld & current;
		keysHeld = current;
		pressFrames++;
		if (keysPressed != 0) {
			if (lastPressed != 0 && pressFrames < 4 && lastPressed == keysPressed) {
				keysRepeat = keysPressed;
				lastPressed = 0;
				return;
			} else {
				pressFrames = 0;
				keysRepeat = 0;
				lastPressed = keysPressed;
				return;
			}
		} else {
			if (keysRepeat != 0) {
				keysRepeat = 0;
				return;
			} else {
				return;
			}
		}
	}

	public static boolean isHeld(int key) {
		return (keysHeld & key) != 0;
	}

	public static boolean anyKeyPressed() {
		return keysPressed != 0;
	}

	/**
	 * True only in the frame the key went down.
	 */
	public static boolean isPressed(int key) {
		return (keysPressed & key) != 0;
	}

	/**
	 * Queuing a snapshot per event means a press and release within one frame still give one frame
	 * with the bit set.
	 */
	public final void keyPressed(int keyCode) {
		keyMask |= keyToMask(keyCode);
		enqueueKey(keyMask);
	}

	/**
	 * Also zeroes CardGameScreen.keyHoldFrames, so the card screen's hold count restarts with the
	 * next press.
	 */
	public final void keyReleased(int keyCode) {
		keyMask &= ~keyToMask(keyCode);
		enqueueKey(keyMask);
		CardGameScreen.keyHoldFrames = 0;
	}

	/**
	 * Turns a tap into key presses: the bottom corners act as left and right soft keys, each
	 * screen maps its own regions to direction or fire codes, and card play (status 16) defers to
	 * handleTouch. In status 3, or card mode 5, any tap is a fire press. These presses stay down
	 * until pointerReleased clears all keys.
	 */
	public final void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		if (gameStatus != 3 && (gameStatus != 16 || CardGameScreen.mode != 5)) {
			if (x > 1 && x < 50 && y > 270 && y < 320)
				keyPressed(-6);
			else if (x > 190 && x < 240 && y > 270 && y < 320)
				keyPressed(-7);
			switch (gameStatus) {
			default:
				break;
			case 4:
				// A 40 by 60 box around buttonPositions[1] is fire; otherwise layoutMode picks
				// which pair acts as left and right.
				if (x > buttonPositions[1][0] - 20 && x < buttonPositions[1][0] + 20 && y > buttonPositions[1][1] - 30 && y < buttonPositions[1][1] + 30)
					keyPressed(-5);
				else if (layoutMode == 0) {
					if (x > buttonPositions[0][0] - 15 && x < buttonPositions[0][0] + 15 && y > buttonPositions[0][1] - 20 && y < buttonPositions[0][1] + 20) {
						keyPressed(-3);
						return;
					}
					if (x > buttonPositions[2][0] - 15 && x < buttonPositions[2][0] + 15 && y > buttonPositions[2][1] - 20 && y < buttonPositions[2][1] + 20)
						keyPressed(-4);
				} else {
					if (x > buttonPositions[5][0] - 15 && x < buttonPositions[5][0] + 15 && y > buttonPositions[5][1] - 20 && y < buttonPositions[5][1] + 20) {
						keyPressed(-3);
						return;
					}
					if (x > buttonPositions[3][0] - 15 && x < buttonPositions[3][0] + 15 && y > buttonPositions[3][1] - 20 && y < buttonPositions[3][1] + 20)
						keyPressed(-4);
				}
				break;
			case 6:
				// Rows sit 35 px apart from y 50; a tap on a row other than 3 turns the reset
				// choice off. Within the chosen row, x 128 to 138 is left and 163 to 173 is right.
				if (x > 45 && x < 195)
					for (byte b = 0; b < 4; b++) {
						if (y > 50 + b * 35 && y < 78 + b * 35) {
							settingsRow = b;
							if (settingsRow != 3)
								resetYes = false;
							break;
						}
					}
				if (x > 128 && x < 138 && y > 54 + settingsRow * 35 && y < 74 + settingsRow * 35) {
					keyPressed(-3);
					return;
				}
				if (x > 163 && x < 173 && y > 54 + settingsRow * 35 && y < 74 + settingsRow * 35)
					keyPressed(-4);
				break;
			case 7:
			case 8:
			case 9:
				// Small targets at x 110 to 130: y 210 to 217 is up and 219 to 230 is down.
				if (x > 110 && x < 130 && y > 210 && y < 217)
					keyPressed(-1);
				else if (x > 110 && x < 130 && y > 219 && y < 230)
					keyPressed(-2);
				break;
			case 10:
				if (x > curvePoints[2][0] && x < curvePoints[2][0] + 50 && y > curvePoints[2][1] && y < curvePoints[2][1] + 50)
					keyPressed(-3);
				else if (x > curvePoints[4][0] && x < curvePoints[4][0] + 50 && y > curvePoints[4][1] && y < curvePoints[4][1] + 50)
					keyPressed(-4);
				else if (x > 110 && x < 130 && y > 210 && y < 217)
					keyPressed(-1);
				else if (x > 110 && x < 130 && y > 219 && y < 230)
					keyPressed(-2);
				break;
			case 16:
				handleTouch(x, y);
				break;
			}
		} else
			keyPressed(-5);
	}

	/**
	 * Maps taps during card play by CardGameScreen.mode. In the hand rows (y 255 to 285) the card
	 * index comes from startX = 120 - ((n + 1) / 2) * 8 - 2 with 8 px per card: with 17 cards
	 * startX is 46, a tap at x 100 gives card 6, and a tap at x 190, in the last card's extra 10
	 * px, is clamped to 16. Several modes confirm with a fire press when the tapped item is
	 * already selected.
	 */
	private void handleTouch(int x, int y) {
		switch (CardGameScreen.mode) {
		default:
			break;
		case 2:
			// Four 25 px wide boxes at y 165 to 180 set game.choice 0 to 3 and confirm it.
			if (x > 55 && x < 80 && y > 165 && y < 180) {
				game.choice = 0;
				keyPressed(-5);
				return;
			}
			if (x > 85 && x < 110 && y > 165 && y < 180) {
				game.choice = 1;
				keyPressed(-5);
				return;
			}
			if (x > 115 && x < 140 && y > 165 && y < 180) {
				game.choice = 2;
				keyPressed(-5);
				return;
			}
			if (x > 145 && x < 170 && y > 165 && y < 180) {
				game.choice = 3;
				keyPressed(-5);
				return;
			}
			break;
		case 4:
			// Acts only on seat 0's turn; the bottom row maps to star, 0 and pound, and the box
			// around 120, 220 is fire.
			if (game.currentPlayer != 0)
				return;
			if (x > 30 && x < 70 && y > 295 && y < 315) {
				keyPressed(KEY_STAR);
				return;
			}
			if (x > 75 && x < 115 && y > 295 && y < 315) {
				keyPressed(KEY_NUM0);
				return;
			}
			if (x > 120 && x < 160 && y > 295 && y < 315) {
				keyPressed(KEY_POUND);
				return;
			}
			if (x > 100 && x < 140 && y > 200 && y < 240) {
				keyPressed(-5);
				return;
			}
			if (y >= 255 && y < 285) {
				int startX = 120 - (game.handSizes[0] + 1) / 2 * 8;
				startX -= 2;
				if (x >= startX && x < startX + 8 * game.handSizes[0] + 10) {
					game.cursor = (byte) ((x - startX) / 8);
					if (game.cursor > game.handSizes[0] - 1)
						game.cursor = (byte) (game.handSizes[0] - 1);
					// Toggles the card and marks it in dragMask, so a drag starting here does not
					// toggle it back.
					game.selectedFlags[game.cursor] ^= 0x1;
					game.phase = 0;
					if (dragMask == null)
						dragMask = new byte[game.handSizes[0]];
					dragMask[game.cursor] = 1;
				}
			}
			break;
		case 6:
			if (game.swapPicking) {
				int startX = 120 - (game.handSizes[0] + 1) / 2 * 8;
				startX -= 2;
				if (x >= startX && x < startX + 8 * game.handSizes[0] + 10) {
					byte sel = (byte) ((x - startX) / 8);
					if (sel > game.handSizes[0] - 1)
						sel = (byte) (game.handSizes[0] - 1);
					if (game.swapCursor == sel) {
						keyPressed(-5);
						return;
					}
					game.swapCursor = sel;
				}
			} else {
				if (x > 120 && x < 160 && y > 295 && y < 315) {
					keyPressed(KEY_POUND);
					return;
				}
				// A 3 by 3 grid of 43 by 42 px cells around centers from 77, 131, numbered from 1:
				// a tap at 120, 150 gives (120 - 57) / 43 + 1 + (150 - 111) / 42 * 3 = 2, and
				// sprite 4 moves to 120, 131.
				if (x > 57 && x < 186 && y > 111 && y < 195) {
					byte sel = (byte) ((x - 77 + 20) / 43 + 1 + (y - 131 + 20) / 42 * 3);
					if (game.cursorPos == sel) {
						keyPressed(-5);
						return;
					}
					game.cursorPos = sel;
					sprites[4].posX = 77 + 43 * ((sel - 1) % 3);
					sprites[4].posY = 131 + 42 * ((sel - 1) / 3);
					// Zero width makes the marquee measure its new text and restart.
					marqueeWidth = 0;
				}
			}
			break;
		case 7:
			// Pause rows are 30 px tall from y 60, 100, 140 and 175; the first row is ignored once
			// the game is over. Rows 1 to 3 also have left and right arrows at x 125 to 140 and
			// 163 to 178.
			if (x > 30 && x < 210) {
				if (y > 60 && y < 90) {
					if (!game.over) {
						game.pauseMenuIndex = 0;
						keyPressed(-5);
					}
				} else if (y > 100 && y < 130) {
					game.pauseMenuIndex = 1;
					keyPressed(-5);
				} else if (y > 140 && y < 170) {
					game.pauseMenuIndex = 2;
					keyPressed(-5);
				} else if (y > 175 && y < 205) {
					game.pauseMenuIndex = 3;
					keyPressed(-5);
				}
			}
			if (y > 100 && y < 130 || y > 140 && y < 170 || y > 175 && y < 205)
				if (x > 125 && x < 140)
					keyPressed(-3);
				else if (x > 163 && x < 178)
					keyPressed(-4);
			break;
		case 9:
			if (x < 120 && y < 160) {
				// Only the first tap counts, since viewedSeat changes only while it is 0: the left
				// half gives 2, the right half 1.
				if (game.viewedSeat == 0) {
					sprites[7].setSequence(1);
					game.viewedSeat = 2;
				}
			} else if (x > 120 && y < 160 && game.viewedSeat == 0) {
				sprites[7].setSequence(0);
				game.viewedSeat = 1;
			}
			break;
		case 10:
			if (y >= 255 && y < 285) {
				int startX = 120 - (game.handSizes[0] + 1) / 2 * 8;
				startX -= 2;
				if (x >= startX && x < startX + 8 * game.handSizes[0] + 10) {
					byte sel;
					if ((sel = (byte) ((x - startX) / 8)) > game.handSizes[0] - 1)
						sel = (byte) (game.handSizes[0] - 1);
					// A second tap on the card already at skillCursor confirms.
					if (game.skillCursor == sel) {
						keyPressed(-5);
						return;
					}
					game.skillCursor = sel;
				}
			}
			break;
		}
	}

	/**
	 * Clearing every key lifts the presses made by pointerPressed and ends any card drag.
	 */
	public final void pointerReleased(int x, int y) {
		pointerY = 0;
		pointerX = 0;
		resetKeys();
		if (gameStatus == 16 && CardGameScreen.mode == 4)
			dragMask = null;
	}

	/**
	 * While dragging across the hand on seat 0's turn in mode 4, each card passed over toggles
	 * once; dragMask remembers which cards this drag has already toggled.
	 */
	public final void pointerDragged(int x, int y) {
		if (gameStatus == 16 && CardGameScreen.mode == 4 && y >= 255 && y < 285 && game.currentPlayer == 0) {
			if (dragMask == null)
				dragMask = new byte[game.handSizes[0]];
			int startX = 120 - (game.handSizes[0] + 1) / 2 * 8;
			startX -= 2;
			if (x >= startX && x < startX + 8 * game.handSizes[0] + 10) {
				game.cursor = (byte) ((x - startX) / 8);
				if (game.cursor > game.handSizes[0] - 1)
					game.cursor = (byte) (game.handSizes[0] - 1);
				if (dragMask[game.cursor] == 0) {
					game.selectedFlags[game.cursor] ^= 0x1;
					game.phase = 0;
					dragMask[game.cursor] = 1;
				}
			}
		}
	}

	/**
	 * 1, 2, 5 and 6 are Canvas.UP, LEFT, RIGHT and DOWN. Unlisted codes give 0 and set no
	 * bit.
	 */
	private static int keyToMask(int keyCode) {
		int mask = 0;
		switch (keyCode) {
		case -1:
		case 1:
		case KEY_NUM2:
			mask = 1;
			break;
		case -2:
		case 6:
		case KEY_NUM8:
			mask = 2;
			break;
		case -3:
		case 2:
		case KEY_NUM4:
			mask = 4;
			break;
		case -4:
		case 5:
		case KEY_NUM6:
			mask = 8;
			break;
		// Fire, left soft and right soft use the high bits 1048576, 65536 and 131072, which the
		// screens test with isPressed.
		case -5:
		case 20:
		case KEY_NUM5:
			mask = 1048576;
			break;
		case -6:
		case 21:
			mask = 65536;
			break;
		case -7:
		case 22:
			mask = 131072;
			break;
		case KEY_STAR:
			mask = 16384;
			break;
		case KEY_NUM0:
			mask = 16;
			break;
		case KEY_NUM1:
			mask = 32;
			break;
		case KEY_NUM3:
			mask = 128;
			break;
		case KEY_NUM7:
			mask = 2048;
			break;
		case KEY_NUM9:
			mask = 8192;
			break;
		case KEY_POUND:
			mask = 32768;
			break;
		}
		return mask;
	}

	/**
	 * Reads 90 pairs of big-endian shorts from /cfValue, the first of each pair into tableFirst
	 * and the second into tableSecond; a failed read is printed and leaves the remaining entries
	 * unchanged.
	 */
	private void loadCfValues() {
		try {
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/cfValue"));
			for (int i = 0; i < 90; i++) {
				tableFirst[i] = dis.readShort();
				tableSecond[i] = dis.readShort();
			}
			dis.close();
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Builds sprites from /a: a count, then spriteCount + 5 header entries of a flag byte and a
	 * long, then per entry either an int for a shared entry or a skipped short followed by the
	 * Actor's own data. Entries 28 to 31 and 44 read nothing and copy entry 27 or 43, which are
	 * read earlier. A sharing flag must name a lower index, since the array fills in order.
	 */
	private static void loadSpriteData() {
		try {
			dataStream = new DataInputStream("/a".getClass().getResourceAsStream("/a"));
			spriteCount = dataStream.readUnsignedShort();
			spriteFlags = new byte[spriteCount + 5];
			Actor.scratchLongs = new long[spriteCount + 5];
			for (int i = 0; i < spriteCount + 5; i++) {
				if (i == 28 || i == 29 || i == 30 || i == 31) {
					spriteFlags[i] = spriteFlags[27];
					Actor.scratchLongs[i] = Actor.scratchLongs[27];
				} else if (i == 44) {
					spriteFlags[i] = spriteFlags[43];
					Actor.scratchLongs[i] = Actor.scratchLongs[43];
				} else {
					spriteFlags[i] = dataStream.readByte();
					Actor.scratchLongs[i] = dataStream.readLong();
				}
			}
			sprites = new Actor[spriteCount + 5];
			Actor.scratchInts = new int[spriteCount + 5];
			for (int i = 0; i < spriteCount + 5; i++) {
				if (i == 28 || i == 29 || i == 30 || i == 31) {
					sprites[i] = new Actor();
					sprites[i].copyFrom(sprites[27]);
					sprites[i].kind = (byte) i;
					sprites[i].reset();
					Actor.scratchInts[i] = Actor.scratchInts[27];
				} else if (i == 44) {
					sprites[i] = new Actor();
					sprites[i].copyFrom(sprites[43]);
					sprites[i].kind = (byte) i;
					sprites[i].reset();
					Actor.scratchInts[i] = Actor.scratchInts[43];
				} else {
					// high bit set: this entry shares the sprite data of another entry
					if ((spriteFlags[i] & 0x80) != 0) {
						sprites[i] = sprites[spriteFlags[i] & 0x7F];
						Actor.scratchInts[i] = dataStream.readInt();
					} else {
						dataStream.readUnsignedShort();
						Actor tempSprite = new Actor();
						sprites[i] = tempSprite;
						tempSprite.readFrom(dataStream);
						Actor.scratchInts[i] = tempSprite.headerFlags;
						sprites[i].reset();
						sprites[i].kind = (byte) i;
						sprites[i].setSequence(0);
					}
				}
			}
			dataStream.close();
			dataStream = null;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Loads a sprite image once; 28 to 31 take 27's image and 44 takes 43's, so 27 and 43 must be
	 * loaded first or the copies stay null.
	 */
	public static void loadSprite(int spriteIdx) {
		try {
			if (spriteImages[spriteIdx] != null)
				return;
			if (spriteIdx == 28 || spriteIdx == 29 || spriteIdx == 30 || spriteIdx == 31) {
				spriteImages[spriteIdx] = spriteImages[27];
				return;
			}
			if (spriteIdx == 44) {
				spriteImages[spriteIdx] = spriteImages[43];
				return;
			}
			if (spriteImages[spriteIdx] != null)
				return;
			spriteImages[spriteIdx] = loadImage(resourcePaths[spriteIdx]);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Marks the sprite inactive and drops its image; a later loadSprite reloads it.
	 */
	private static void unloadSprite(int spriteIdx) {
		sprites[spriteIdx].active = false;
		spriteImages[spriteIdx] = null;
	}

	public static byte readSignedByte(DataInputStream stream) throws Exception {
		return stream.readByte();
	}

	public static byte readUnsignedByte(DataInputStream stream) throws Exception {
		return (byte) (stream.readByte() & 0xFF);
	}

	/**
	 * Big-endian: bytes 0x01 then 0x02 give 258.
	 */
	public static int readUnsignedShort(DataInputStream stream) throws Exception {
		int result = (stream.readByte() & 0xFF) << 8;
		result |= stream.readByte() & 0xFF;
		return result;
	}

	/**
	 * The high byte keeps its sign, so bytes 0xFF then 0xFE give -2.
	 */
	public static short readShort(DataInputStream stream) throws Exception {
		int result = stream.readByte() << 8;
		result |= stream.readByte() & 0xFF;
		return (short) result;
	}

	/**
	 * Four bytes, most significant first.
	 */
	public static int readInt(DataInputStream stream) throws Exception {
		int result = (stream.readByte() & 0xFF) << 24;
		result |= (stream.readByte() & 0xFF) << 16;
		result |= (stream.readByte() & 0xFF) << 8;
		result |= stream.readByte() & 0xFF;
		return result;
	}

	public static int readBytes(DataInputStream stream, byte[] bytes, int offset, int length) throws Exception {
		// Returns the count read, or -1 if the buffer is null, too small, or a read fails. Bytes
		// read before a failure stay in the buffer.
		if (bytes != null && offset + length <= bytes.length) {
			int p = 0;
			try {
				while (p < length) {
					bytes[offset + p] = stream.readByte();
					++p;
				}
			} catch (Exception exc) {
				exc.printStackTrace();
				return -1;
			}
			return p;
		}
		return -1;
	}

	/**
	 * Reads the store named near: record 1 is one ASCII digit for savedMode, record 2 the first
	 * score's digits followed by a sign digit, and record 3 the second score's digits. An empty
	 * store gets the records 0, 301 and 50 written, with scores[0] set to 30, the value 301
	 * decodes to.
	 */
	private static void loadRecords() {
		game.scores[1] = 0;
		try {
			RecordStore rs = null;
			byte[] modeRecord = null;
			rs = RecordStore.openRecordStore("near", true);
			if (rs.getNumRecords() > 0) {
				modeRecord = rs.getRecord(1);
				// Subtracting 48 turns an ASCII digit into its value.
				savedMode = (byte) (modeRecord[0] - 48);
				byte[] temp = rs.getRecord(2);
				// Each digit but the last is appended to scores[0]: record 301 gives 30, and its
				// final 1 keeps it positive.
				for (int i = 0; i < temp.length - 1; i++)
					game.scores[0] = game.scores[0] * 10 + (temp[i] - 48);

				// the last digit stores the sign: 0 means negative
				if (temp[temp.length - 1] - 48 == 0)
					game.scores[0] *= -1;
				temp = rs.getRecord(3);
				for (int i = 0; i < temp.length; i++)
					game.scores[1] = game.scores[1] * 10 + (temp[i] - 48);

			} else {
				savedMode = 0;
				game.scores[0] = 30;
				byte[] temp = Integer.toString(savedMode).getBytes();
				rs.addRecord(temp, 0, temp.length);
				temp = Integer.toString(301).getBytes();
				rs.addRecord(temp, 0, temp.length);
				temp = Integer.toString(50).getBytes();
				rs.addRecord(temp, 0, temp.length);
			}
			rs.closeRecordStore();
			rs = null;
			modeRecord = null;
			System.gc();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Writes the first score as its magnitude times ten plus a sign digit, so 45 becomes 451 and
	 * -12 becomes 120. Records 1 and 3 are rewritten only when gameMode is 0, and record 3 gets 0
	 * for a score of 0 or less. Nothing is written when the store has no records.
	 */
	public static void saveRecords() {
		try {
			RecordStore rs = null;
			String data = null;
			rs = RecordStore.openRecordStore("near", true);
			if (rs.getNumRecords() > 0) {
				if (game.scores[0] >= 0)
					data = Integer.toString(game.scores[0] * 10 + 1);
				else
					data = Integer.toString(-game.scores[0] * 10);
				byte[] temp = data.getBytes();
				rs.setRecord(2, temp, 0, temp.length);
				if (gameMode == 0) {
					temp = Integer.toString(savedMode).getBytes();
					rs.setRecord(1, temp, 0, temp.length);
					if (game.scores[1] <= 0)
						temp = Integer.toString(0).getBytes();
					else
						temp = Integer.toString(game.scores[1]).getBytes();
					rs.setRecord(3, temp, 0, temp.length);
				}
			}
			rs.closeRecordStore();
			rs = null;
			System.gc();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Opening with create makes sure the store exists and closing it allows deleteRecordStore,
	 * which MIDP refuses for an open store.
	 */
	private static void deleteRecords() {
		try {
			RecordStore rs = null;
			rs = RecordStore.openRecordStore("near", true);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore("near");
			// The first-run records are written again, so later rounds are saved.
			loadRecords();
			rs = null;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Plays one of soundFiles, doing nothing while sound is off. stopSound nulls the player, so
	 * each call creates a new Player, opening indices below 7 as WAV and the rest as MIDI; a
	 * loopCount of -1 loops without end. Only the music indices 9 and 10 are remembered in
	 * lastSound.
	 */
	public static void playSound(byte soundIndex, int loopCount) {
		try {
			if (!soundOn)
				return;
			stopSound();
			if (player == null) {
				String fileName = new StringBuffer("/soundRes/").append(soundFiles[soundIndex]).toString();
				InputStream is = instance.getClass().getResourceAsStream(fileName);
				if (soundIndex < 7) {
					player = Manager.createPlayer(is, "audio/x-wav");
				} else
					player = Manager.createPlayer(is, "audio/midi");
				player.realize();
				player.setLoopCount(loopCount);
			}
			player.start();
			if (soundIndex == 9 || soundIndex == 10)
				lastSound = soundIndex;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public static void stopSound() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	/**
	 * Vibrates for one second on sound 2 when vibration is on, then, with sound on, builds and
	 * realizes the player as playSound does but leaves it stopped for resumeSound to start.
	 */
	private static void vibrateAndPrepare(byte soundIndex, int loopCount) {
		try {
			if (vibrateOn && soundIndex == 2)
				Display.getDisplay(GameMidlet.instance).vibrate(1000);
			if (!soundOn)
				return;
			stopSound();
			if (player == null) {
				String fileName = new StringBuffer("/soundRes/").append(soundFiles[soundIndex]).toString();
				InputStream is = instance.getClass().getResourceAsStream(fileName);
				if (soundIndex < 7) {
					player = Manager.createPlayer(is, "audio/x-wav");
				} else
					player = Manager.createPlayer(is, "audio/midi");
				player.realize();
				player.setLoopCount(loopCount);
			}
			if (soundIndex == 9 || soundIndex == 10)
				lastSound = soundIndex;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Opens /fileName.mid with the chosen content type and realizes it without starting; when the
	 * resource is missing no player is created.
	 */
	private void playMusic(String fileName, boolean loop, int mimeTypeIndex) {
		try {
			InputStream is = null;
			if ((is = getClass().getResourceAsStream(new StringBuffer("/").append(fileName).append(".mid").toString())) != null) {
				player = Manager.createPlayer(is, soundMimeTypes[mimeTypeIndex]);
				player.realize();
				if (loop)
					player.setLoopCount(-1);
			}
			System.gc();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Restarts the current player if there is one; media errors are ignored.
	 */
	private static void resumeSound() {
		try {
			if (player != null)
				player.start();
		} catch (Exception exc) {
		}
	}

	/**
	 * Stops the current player if there is one, keeping it for resumeSound; media errors are
	 * ignored.
	 */
	private static void pauseSound() {
		try {
			if (player != null)
				player.stop();
		} catch (Exception exc) {
		}
	}

	/**
	 * Frees the player in stop, deallocate, close order and clears currentMusic.
	 */
	private static void releaseSound() {
		try {
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
				currentMusic = "";
				System.gc();
			}
		} catch (Exception exc) {
		}
	}

	public static void resetClip() {
		screen.setClip(0, 0, 240, 320);
	}

	/**
	 * Breaks text into lines narrower than maxWidth, also breaking at each delimiter, which is
	 * consumed. Only text followed by a delimiter is emitted, so callers end their text with one:
	 * with wide enough lines, "ab||c|" gives "ab", an empty line and "c".
	 */
	public static String[] splitLines(String text, int maxWidth, Font font, char delimiter) {
		String[] result = null;
		Vector lineList = new Vector();
		int width = 0;
		int i = 0;
		String tempLine = "";
		while (i < text.length()) {
			char ch = text.charAt(i);
			// The width test includes the new character, so reaching maxWidth ends the line before
			// it.
			if ((width += font.charWidth(ch)) < maxWidth && ch != delimiter) {
				tempLine = new StringBuffer(String.valueOf(tempLine)).append(ch).toString();
				i++;
				continue;
			}
			// a character that overflows the line is kept for the next line
			if (ch == delimiter)
				i++;
			lineList.addElement(tempLine);
			width = 0;
			tempLine = "";
		}
		result = new String[lineList.size()];
		for (int j = 0; j < result.length; j++)
			result[j] = (String) lineList.elementAt(j);

		System.gc();
		return result;
	}

	/**
	 * Returns a value from min to max inclusive: randomInt(0, 2) takes the absolute random value
	 * modulo 3.
	 */
	public static int randomInt(int min, int max) {
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Fills a rectangle by tiling an image under a clip; with no tile it builds a 10 by 10 image
	 * of fillColor, whose top byte is used as alpha. An empty or negative area draws nothing.
	 */
	public static void fillTiled(int x, int y, int width, int height, Image tile, int fillColor) {
		if (width * height <= 0)
			return;
		Image tileImage = null;
		if (tile == null) {
			int[] data = new int[100];
			for (int i = 0; i < data.length; i++) {
				data[i] = fillColor;
			}
			tileImage = Image.createRGBImage(data, 10, 10, true);
			data = null;
		} else
			tileImage = tile;
		screen.setClip(x, y, width, height);
		for (int i = 0; i * tileImage.getWidth() < width; i++) {
			for (int j = 0; j * tileImage.getHeight() < height; j++) {
				screen.drawImage(tileImage, x + i * tileImage.getWidth(), y + j * tileImage.getHeight(), 20);
			}
		}
		resetClip();
	}

	/**
	 * Opens a rectangle from its center over five calls and, once animShrinkDone is set false,
	 * closes it again. The first call, with animX and animY at 0, starts at x + w / 2 with steps
	 * of a tenth of the size: for x 20 and width 200 the left edge goes from 120 to 100, 80, 60,
	 * 40 and 20, finishing on the fifth call. Closing ends past the center, where animX and animY
	 * return to 0 so the next call starts over.
	 */
	public static void animateRect(int targetX, int targetY, int targetWidth, int targetHeight) {
		if (animX == 0 && animY == 0) {
			animX = targetX + targetWidth + targetX >> 1;
			animY = targetY + targetHeight + targetY >> 1;
			animWidth = 0;
			animHeight = 0;
			animStepX = targetWidth / 10;
			animStepY = targetHeight / 10;
			animDone = false;
		}
		if (!animDone) {
			animX -= animStepX;
			animY -= animStepY;
			animWidth += animStepX * 2;
			animHeight += animStepY * 2;
			if (animX <= targetX) {
				animX = targetX;
				animY = targetY;
				animWidth = targetWidth;
				animHeight = targetHeight;
				animDone = true;
			}
		} else if (!animShrinkDone) {
			animX += animStepX;
			animY += animStepY;
			animWidth -= animStepX * 2;
			animHeight -= animStepY * 2;
			if ((animX > targetX + targetWidth + targetX >> 1)) {
				animX = 0;
				animY = 0;
				animShrinkDone = true;
			}
		}
	}

	public static void drawBanner(int top, int height) {
		// The banner widens 40 px a frame to 240, then takes its full box. While bannerHeld is
		// true it stays open. Otherwise its height shrinks 10 px a frame toward the middle, then
		// it narrows 40 px a frame until bannerDone.
		if (bannerShowing && bannerWidth < 240) {
			bannerWidth += 40;
			if (bannerWidth >= 240) {
				bannerY = top;
				bannerHeight = height;
				textLines = null;
			}
		} else if (!bannerHeld) {
			if (bannerHeight > 10) {
				bannerY += 5;
				bannerHeight -= 10;
			} else {
				bannerY = top + height / 2;
				bannerHeight = 0;
				bannerWidth -= 40;
				if (bannerWidth <= 0)
					bannerDone = true;
			}
		}
		screen.setColor(16776960);
		if (bannerHeld) {
			screen.drawLine(0, top, bannerWidth, top);
			screen.drawLine(240 - bannerWidth, top + height, 240, top + height);
		} else {
			screen.drawLine(240 - bannerWidth, bannerY, 240, bannerY);
			screen.drawLine(240 - bannerWidth, bannerY + bannerHeight, 240, bannerY + bannerHeight);
		}
		// The band is filled black only at full width, and its text is drawn only at full height,
		// so bannerLines must be set by then.
		if (bannerWidth >= 240) {
			screen.setColor(0);
			screen.fillRect(0, bannerY + 1, 240, bannerHeight - 1);
			if (bannerHeight == height) {
				screen.setFont(textFont);
				screen.setColor(16777215);
				for (int p = 0; p < bannerLines.length; p++) {
					screen.drawString(bannerLines[p], 5, top + 8 + lineHeight * p, 20);
				}
			}
		}
		// After 48 frames the hold and show flags drop, which starts the closing.
		if (++bannerFrame > 48) {
			bannerFrame = 0;
			bannerHeld = false;
			bannerShowing = false;
		}
	}

	/**
	 * Draws digits from an image of ten equal cells, 0 to 9, counting digits by dividing by powers
	 * of ten. Left-aligned, 305 puts 3 at x, 0 one cell plus spacing to the right and 5 after it;
	 * otherwise the last digit ends at x and the others run left. 0 draws a single 0 cell, and
	 * negative numbers draw nothing, so callers pass the magnitude.
	 */
	public static void drawNumber(Image numImage, int num, int x, int y, int spacing, boolean leftAlign) {
		int cellWidth = numImage.getWidth() / 10;
		int cellHeight = numImage.getHeight();
		if (num == 0) {
			screen.drawRegion(numImage, 0, 0, cellWidth, cellHeight, 0, x, y, 20);
			return;
		}
		int len = 0;
		for (int i = 1; num / i > 0; i *= 10)
			len++;

		int n = num;
		for (int i = 0; i < len; i++) {
			if (leftAlign)
				screen.drawRegion(numImage, n % 10 * cellWidth, 0, cellWidth, cellHeight, 0, x + (len - 1 - i) * (cellWidth + spacing), y, 20);
			else
				screen.drawRegion(numImage, n % 10 * cellWidth, 0, cellWidth, cellHeight, 0, x - cellWidth - i * (cellWidth + spacing), y, 20);
			n /= 10;
		}
	}

	/**
	 * Draws the popup bubble for 30 frames, then hides it. Mode 7 clears it at once; it shows only
	 * when popups are enabled or mode is 2, and not while popupPosition is 3 or the text is empty.
	 * The text wraps at 120 px, the box is the first line's width plus 10 wide and lineHeight per
	 * line plus 8 tall, and dialogImage is mirrored or rotated onto each corner.
	 */
	private static void drawPopup() {
		if (CardGameScreen.mode == 7) {
			popupText = "";
			popupTimer = 0;
			popupLines = null;
			popupPosition = 3;
		}
		if (!popupEnabled && CardGameScreen.mode != 2)
			return;
		if (popupPosition == 3 || popupText.equals(""))
			return;
		int x = 30;
		if (popupPosition == 1)
			x = 210;
		screen.setFont(textFont);
		popupLines = splitLines(new StringBuffer(String.valueOf(popupText)).append('|').toString(), 120, textFont, '|');
		int width = 0;
		for (int p = 0; p < popupLines[0].length(); p++) {
			width += textFont.charWidth(popupLines[0].charAt(p));
		}
		width += 10;
		int height = lineHeight * popupLines.length + 8;
		if (popupPosition == 1) {
			x -= width;
		}
		screen.setColor(16314554);
		screen.fillRoundRect(x, 60, width, height, 20, 20);
		screen.setColor(16634979);
		screen.drawRoundRect(x - 1, 59, width + 1, height + 1, 20, 20);
		screen.setColor(0);
		screen.drawRoundRect(x - 2, 58, width + 3, height + 3, 20, 20);
		screen.drawImage(dialogImage, x - 2, 58, 20);
		screen.drawRegion(dialogImage, 0, 0, dialogImage.getWidth(), dialogImage.getHeight(), Sprite.TRANS_MIRROR, x + width + 2, 58, 24);
		screen.drawRegion(dialogImage, 0, 0, dialogImage.getWidth(), dialogImage.getHeight(), Sprite.TRANS_ROT180, x + width + 2, 60 + height + 2, 40);
		screen.drawRegion(dialogImage, 0, 0, dialogImage.getWidth(), dialogImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, x - 2, 60 + height + 2, 36);
		screen.setColor(5449239);
		for (int p = 0; p < popupLines.length; p++) {
			screen.drawString(popupLines[p], x + 5, 65 + lineHeight * p, 20);
		}
		if (++popupTimer >= 30) {
			popupText = "";
			popupTimer = 0;
			popupLines = null;
			popupPosition = 3;
			System.gc();
		}
	}

	/**
	 * Draws 32 black rows of 10 px, staggered 5 px per row toward the middle with odd rows
	 * mirrored from the left, and slides them 40 px per call. A closing call at offset 0 or more
	 * jumps to -400, and blackoutDone rises once the offset passes -40 when closing, after ten
	 * calls, or passes 280 in any case.
	 */
	public static void drawStripes(boolean isClosing) {
		if (isClosing && stripeOffset >= 0)
			stripeOffset = -400;
		screen.setColor(0);
		for (int row = 0; row < 32; row++) {
			int x = stripeOffset;
			if (row < 16)
				x += 5 * row;
			else
				x += 5 * (32 - row);
			if (row % 2 == 1)
				x = -(x + 80);
			screen.fillRect(x, row * 10, 320, 10);
		}
		stripeOffset += 40;
		if (isClosing && stripeOffset > -40 || stripeOffset > 280)
			blackoutDone = true;
	}

	/**
	 * Prints the path and returns null when the image cannot be created, so callers receive null.
	 */
	private static Image loadImage(String filename) {
		Image img = null;
		try {
			img = Image.createImage(filename);
		} catch (Exception exc) {
			System.out.println(new StringBuffer("----->").append(filename).append("--->Exception").toString());
		}
		return img;
	}

	/**
	 * Skips the reload when fileName equals currentMusic; otherwise frees the current player and
	 * prepares the new music.
	 */
	private void switchMusic(String fileName, boolean loop, int mimeTypeIndex) {
		if (currentMusic.equals(fileName))
			return;
		releaseSound();
		playMusic(fileName, loop, mimeTypeIndex);
	}

	/**
	 * Advances the logo script one row per frame until the last row, then keeps drawing that row
	 * on black for 21 more frames before the splash loader, status 0.
	 */
	private void drawIntro(Graphics graphics) {
		if (introPlaying) {
			sceneIndex++;
			if (sceneIndex >= sceneScript.length - 1) {
				introPlaying = false;
				introDelay = 0;
			}
			drawIntroScene(graphics);
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
			drawIntroScene(graphics);
			introDelay++;
			if (introDelay > 20) {
				introDelay = 0;
				setStatus((byte) 0);
			}
		}
	}

	/**
	 * Draws the logo background and up to three columns from the current script row. Frame -1
	 * hides a column; frames 3 and 4 use the x of columns 0 and 2; frame 5 draws logo51 for offset
	 * 18, logo frame 5 for 15, logo52 for -2 and nothing for 0; other frames are centered at y
	 * offset + logoY + 83.
	 */
	private void drawIntroScene(Graphics graphics) {
		graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
		graphics.setColor(0);
		graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
		graphics.drawImage(dialogBgImage, 120, 160, 3);
		for (int i = 0; i < 3; i++) {
			if (sceneScript[sceneIndex][i * 2] != -1) {
				int x = logoColumnX[i];
				if (sceneScript[sceneIndex][i * 2] == 3)
					x = logoColumnX[0];
				else if (sceneScript[sceneIndex][i * 2] == 4)
					x = logoColumnX[2];
				if (sceneScript[sceneIndex][i * 2] == 5) {
					// Columns 1 and 2 draw the logo51 and logo52 images one pixel left.
					int[] deltas = new int[3];
					deltas[1] = -1;
					deltas[2] = -1;
					if (sceneScript[sceneIndex][i * 2 + 1] == animDeltas[0])
						graphics.drawImage(logo51Image, x + deltas[i], logoY + 55, 17);
					else if (sceneScript[sceneIndex][i * 2 + 1] == animDeltas[1])
						graphics.drawImage(logoFrameImages[sceneScript[sceneIndex][i * 2]], x, logoY + 28 + 55, 3);
					else if (sceneScript[sceneIndex][i * 2 + 1] == animDeltas[2])
						graphics.drawImage(logo52Image, x + deltas[i], logoY + 55, 17);
				} else {
					graphics.drawImage(logoFrameImages[sceneScript[sceneIndex][i * 2]], x, sceneScript[sceneIndex][i * 2 + 1] + logoY + 28 + 55, 3);
				}
			}
		}
	}

	/**
	 * Loads the intro images and resets the script to its first row, with the columns at 48, 120
	 * and 190 and logoY at 80.
	 */
	private static void loadIntro() {
		if (gameLogoImage == null)
			gameLogoImage = loadImage("/logo/gameLogo.png");
		if (dialogBgImage == null)
			dialogBgImage = loadImage("/logo/d_bg.png");
		if (soundAskImage2 == null)
			soundAskImage2 = loadImage("/logo/d_soundAsk.png");
		sceneIndex = 0;
		logoFrameImages = new Image[6];
		for (int i = 0; i < 6; i++) {
			if (logoFrameImages[i] == null)
				logoFrameImages[i] = loadImage(new StringBuffer("/logo/logo").append(i).append(".png").toString());
		}
		if (logo51Image == null)
			logo51Image = loadImage("/logo/logo51.png");
		if (logo52Image == null)
			logo52Image = loadImage("/logo/logo52.png");
		logoColumnX[0] = 48;
		logoColumnX[1] = 120;
		logoColumnX[2] = 190;
		logoY = 80;
		introPlaying = true;
	}

	/**
	 * Drops the intro images; logoFrameImages must already exist from loadIntro.
	 */
	private static void unloadIntro() {
		gameLogoImage = null;
		dialogBgImage = null;
		soundAskImage2 = null;
		for (int i = 0; i < logoFrameImages.length; i++) {
			if (logoFrameImages[i] != null)
				logoFrameImages[i] = null;
		}
		logo51Image = null;
		logo52Image = null;
	}

	/**
	 * Asks the platform to open a fixed address; a missing handler is only printed.
	 */
	private static void openWebsite() {
		try {
			GameMidlet.instance.platformRequest("http://portal.example/go");
		} catch (ConnectionNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
	}
}
