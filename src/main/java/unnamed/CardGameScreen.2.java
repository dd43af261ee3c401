/*
 * Runs one frame of a three-seat card game. update() first draws the backdrop, the three rotating
 * top panels and each seat's phase graphics, then branches on the static mode byte to run the
 * current screen: level select or setup, play turns, the result countdown, menus, rules and the
 * quit confirmation. It finishes by drawing the prompt. State is shared through public fields and
 * the canvas's sprite table and input flags, and setState moves between modes, so each case relies
 * on fields that an earlier mode prepared. retractPanel and extendPanel slide sprite 2 vertically
 * by 7 pixels per frame.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 三人卡牌对局界面：每帧绘制与状态更新。
 */
public final class CardGameScreen {
	/**
	 * Chooses which branch of update() runs each frame. It is static, so every instance shares it;
	 * case 0 sets up a level, 4 runs play turns and 5 counts down to the result.
	 */
	public static byte mode;
	public Graphics graphics;
	public int counter2;
	public byte[][] handCards;
	public byte[] bidLevels;
	public boolean dirty;
	public int bidLevel2;
	public int barHeight;
	public byte[] discardFlags;
	public byte deckSize;
	public Sprite[] seats;
	public Sprite[] altSeats;
	/**
	 * One entry per seat; scores[0] is compared with each level's required score and with
	 * multiples of canvas.valueCap to pick the backdrop tier.
	 */
	public int[] scores = new int[3];
	public int[] handSizes;
	public byte[] cardFlags;
	public byte[] selectedFlags;
	public byte[] kinds;
	public byte[] seatFlags;
	public byte[] passed;
	public byte[] roundFlags;
	public byte phase;
	public byte[][] playedCards;
	public int[] comboSizes;
	/**
	 * Becomes true once the player confirms an unlocked level in mode 0; while it is false the
	 * selection rows keep drawing, and afterwards the black transition counts frames.
	 */
	public boolean finished = false;
	private Image backdrop;
	private GameCanvas canvas;
	/**
	 * Counts frames of seat 0's turn in mode 4; at 50, 150 and 300 an opponent quote may pop up,
	 * and it wraps to 0 at 400.
	 */
	public int idleTicks;
	/**
	 * Frame counter for the top-panel rotation; it starts sliding after 99 and resets to 0
	 * whenever a slide completes.
	 */
	private int cursorX;
	/**
	 * Index 0, 1 or 2 of the top panel currently being swapped out.
	 */
	private int cursorY;
	private int spareCounter;
	private String label;
	/**
	 * Vertical offsets of the three top panels, held between -35 (hidden) and 0 (shown).
	 */
	private int offsetA;
	private int offsetB;
	private int offsetC;

	/**
	 * Backdrop tier 0 to 2 taken from scores[0] against canvas.valueCap.
	 */
	public byte pageIndex = 0;
	public static int counter = 0;
	/**
	 * Counts black frames after a level is confirmed; setup runs on the ninth.
	 */
	public static int frameCount = 0;

	public final void update() {
		if (canvas.propImages[0] != null) {
			graphics.drawImage(canvas.propImages[0], 0, 0, 20);
		}

		// Table panels and seat graphics are skipped in mode 0 and while waiting.
		if (mode != 0 && !waiting) {
			++cursorX;
			// After 100 frames the current panel rises 2 px per frame and the next then drops back
			// to 0, which hands the rotation on; e.g. offsetA goes from 0 to -36 in 18 frames and
			// is clamped to -35.
			if (cursorX > 99) {
				// 顶部三块面板轮流收起与滑出
				if (cursorY == 0) {
					offsetA -= 2;
					if (offsetA < -35) {
						offsetA = -35;
					}
					// The equality test only succeeds because of the clamp just above.
					if (offsetA == -35) {
						offsetB += 2;
						if (offsetB > 0) {
							offsetB = 0;
							cursorX = 0;
							cursorY = 1;
						}
					}
				} else if (cursorY == 1) {
					offsetB -= 2;
					if (offsetB < -35) {
						offsetB = -35;
					}
					if (offsetB == -35) {
						offsetC += 2;
						if (offsetC > 0) {
							offsetC = 0;
							cursorX = 0;
							cursorY = 2;
						}
					}
				} else {
					offsetC -= 2;
					if (offsetC < -35) {
						offsetC = -35;
					}
					if (offsetC == -35) {
						offsetA += 2;
						if (offsetA > 0) {
							offsetA = 0;
							cursorX = 0;
							cursorY = 0;
						}
					}
				}
			}
			// Dealing starts whenever deckSize equals 54.
			if (deckSize == 54) {
				dealInitialCards();
			}
			drawSlots();
			drawBonus();
			drawBanner();

			for (int i = 0; i < 3; ++i) {
				drawPhase(i);
			}
		}
		drawBoard();
		switch (mode) {
			case 0:
				// counter is forced to 148 on every frame, so after the increment below it is 149
				// and the branch for values above 147 runs.
				counter = 148;
				if (canvas.gameMode == 2) {
					++counter;
					if (counter > 10000) {
						counter = 10000;
					}
					if (counter == 140) {
						canvas.sprites[23].restartSequence(1);
						canvas.sprites[22].restartSequence(1);
						canvas.sprites[26].setSequence(3);
					} else if (counter > 140) {
						if (counter == 147) {
							canvas.sprites[26].setSequence(4);
						}
						canvas.refreshSprite(26);
						if (counter > 147) {
							// Places sprite 35 over the entry of the selected level and clears the
							// label before rebuilding it.
							switch (dealIndex) {
								case 0:
									canvas.sprites[35].posX = 60;
									canvas.sprites[35].posY = 65;
									label = "";
									break;
								case 1:
									canvas.sprites[35].posX = 130;
									canvas.sprites[35].posY = 35;
									label = "";
									break;
								case 2:
									canvas.sprites[35].posX = 205;
									canvas.sprites[35].posY = 55;
									label = "";
									break;
								default:
									break;
							}
							drawRow(2, 170, 50, true);
							drawRow(1, 96, 44, false);
							drawRow(0, 20, 50, false);

							// The label joins every entry of the level's text row except the last
							// two; entry 1 is parsed separately as the required score and must be
							// an integer or parseInt throws.
							for (int i = 0; i < GameText.extraCharacters[dealIndex].length - 2; ++i) {
								label = new StringBuffer(String.valueOf(label)).append(GameText.extraCharacters[dealIndex][i]).toString();
							}
							canvas.drawScrollText(null, new StringBuffer(String.valueOf(label)).append('|').toString(), 45, 160, 150, 125, 3746081, false);
							// The unlock status is drawn only when scrollOffset is non-negative,
							// moved up one text line per scroll step.
							if (canvas.scrollOffset >= 0) {
								graphics.setClip(45, 160, 150, 125);
								graphics.setColor(0);
								graphics.setFont(canvas.textFont);
								int requiredScore = Integer.parseInt(GameText.extraCharacters[dealIndex][1]);
								if (scores[0] >= requiredScore) {
									graphics.setColor(65280);
									graphics.drawString("(\u5f00\u542f)", 100, 160 - canvas.scrollOffset * canvas.textFont.getHeight(), 20);
								} else {
									graphics.setColor(16711680);
									graphics.drawString("(\u672a\u5f00\u542f)", 100, 160 - canvas.scrollOffset * canvas.textFont.getHeight(), 20);
								}

								canvas.resetClip();
								if (scores[0] >= requiredScore) {
									canvas.drawSeatHints((int) canvas.slotTop, (int) canvas.slotRight);
								} else {
									canvas.drawSeatHints((int) canvas.slotLeft, (int) canvas.slotRight);
								}
							}
							if (canvas.scrollOffset > 0) {
								// Transform 3 is a 180-degree rotation, so the same arrow image
								// points the other way when the text has been scrolled.
								graphics.drawRegion(canvas.arrowImage, 0, 0, canvas.arrowImage.getWidth(), canvas.arrowImage.getHeight(), 3, 120, 280, 17);
							}
							// The second arrow appears while lines remain beyond the
							// 160/lineHeight - 1 visible ones.
							if (canvas.scrollOffset >= 0 && canvas.scrollOffset + 160 / canvas.lineHeight - 1 < canvas.textLines.length) {
								graphics.drawImage(canvas.arrowImage, 120, 290, 17);
							}
							if (!finished) {
								canvas.refreshSprite(35);
							}
							// Left and right inputs cycle dealIndex with wrap-around (0 goes back
							// to 2, 2 forward to 0) and reapply the mode.
							if (canvas.isPressed(4) || canvas.isPressed(256)) {
								canvas.scrollOffset = 0;
								--dealIndex;
								if (dealIndex < 0) {
									dealIndex = 2;
								}
								applyMode();
							}
							if (canvas.isPressed(8) || canvas.isPressed(1024)) {
								canvas.scrollOffset = 0;
								++dealIndex;
								if (dealIndex > 2) {
									dealIndex = 0;
								}
								applyMode();
							}
							// Confirmation counts only if scores[0] reaches the level's required
							// score; a locked level ignores it.
							if (canvas.isPressed(1048576) || canvas.isPressed(512) || canvas.isPressed(65536)) {
								int requiredScore = Integer.parseInt(GameText.extraCharacters[dealIndex][1]);
								if (scores[0] >= requiredScore && !finished) {
									finished = true;
								}
							}
							// Input 131072 leaves level select: it stops sound, drops the
							// background before garbage collection, and switches the canvas to
							// status 4.
							if (canvas.isPressed(131072)) {
								canvas.stopSound();
								canvas.sceneTimer = 30;
								canvas.background = null;
								System.gc();
								canvas.playSound((byte)9, -1);
								if (canvas.soundOn) {
									canvas.playSound((byte)9, -1);
								}
								canvas.setStatus((byte)4);
								canvas.sprites[26].setSequence(1);
								canvas.sprites[35].setSequence(0);
							}
						}
					}
					if (!finished) { // 尚未选定关卡
						drawRow(2, 170, 50, true);
						drawRow(1, 96, 44, false);
						drawRow(0, 20, 50, false);
						canvas.refreshSprite(23);
						canvas.refreshSprite(22);
						break;
					}

					// After confirmation the screen stays black while frameCount climbs to 9.
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					frameCount++;
					// On the ninth frame in gameMode 2 the backdrop follows the score tier; e.g.
					// with valueCap 100 and scores[0] 150, pageIndex becomes 1 and background4
					// loads with nightMode true.
					if (frameCount == 9) {
						if (canvas.gameMode == 2) {
							canvas.background = null;
							System.gc();
							if (scores[0] < canvas.valueCap) {
								pageIndex = 0;
								if (canvas.background == null) {
									// A failed load is swallowed and background stays null.
									try {
										canvas.background = Image.createImage("/background3.png");
									} catch (IOException e1) {
									}
									canvas.nightMode = false;
								}
							} else if (scores[0] < canvas.valueCap * 2) {
								pageIndex = 1;
								if (canvas.background == null) {
									try {
										canvas.background = Image.createImage("/background4.png");
									} catch (IOException e1) {
									}
									canvas.nightMode = true;
								}
							} else {
								pageIndex = 2;
								if (canvas.background == null) {
									try {
										canvas.background = Image.createImage("/background5.png");
									} catch (IOException e1) {
									}
									canvas.nightMode = false;
								}
							}
						}
						// Resets the counters, parks sprite 26 and enters mode 1, then
						// chooseLayout runs before advanceTurn.
						frameCount = 0;
						counter = 0;
						cursorX = 0;
						canvas.sprites[26].posY = 240;
						canvas.sprites[26].restartSequence(3);
						setState((byte)1);
						finished = false;
						chooseLayout();
						advanceTurn();
					}
				} else {
					// Other game modes skip level selection and do the same setup at once.
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					cursorX = 0;
					canvas.sprites[26].posY = 240;
					canvas.sprites[26].restartSequence(3);
					setState((byte)1);
					finished = false;
					chooseLayout();
					advanceTurn();
				}
				break;
			case 1:
				// drawRow takes each seat's character kind.
				drawRow((int) kindIndex[0], (int) kindIndex[1], (int) kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				break;
			case 2:
				drawRow((int) kindIndex[0], (int) kindIndex[1], (int) kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				canvas.sprites[26].posY = 200;
				if (currentPlayer == 0) {
					canvas.refreshSprite(26);
				}
				// counter is capped at 10000 so long states cannot overflow it.
				counter++;
				if (counter > 10000) {
					counter = 10000;
				}
				updateScoring();
				break;
			case 3:
				updateItemPrompt();
				if (canvas.blackoutActive) {
					canvas.stripes(false);
					if (canvas.blackoutDone) {
						canvas.blackoutDone = false;
						canvas.blackoutActive = false;
					}
				}
				break;
			case 4:
				drawRow((int) kindIndex[0], (int) kindIndex[1], (int) kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				// 胜负判定
				if (handSizes[(currentPlayer + 2) % 3] == 0) {
					canvas.popupPosition = 3;
					canvas.popupText = "";
					canvas.popupTimer = 0;
					canvas.popupLines = null;
					// computeScoreChanges must run before handPoints[0] is read; quote 6 is used
					// when seat 0 gains and quote 5 otherwise, spoken by the dealer or by a random
					// opponent when seat 0 is dealer.
					computeScoreChanges();
					if (handPoints[0] > 0) {
						if (dealerIndex == 0) {
							canvas.popupPosition = (byte) canvas.randomInt(1, 2);
							canvas.popupText = GameText.characterQuotes[kindIndex[canvas.popupPosition]][6];
						} else {
							canvas.popupPosition = dealerIndex;
							canvas.popupText = GameText.characterQuotes[kindIndex[canvas.popupPosition]][6];
						}
					} else if (dealerIndex == 0) {
						canvas.popupPosition = (byte) canvas.randomInt(1, 2);
						canvas.popupText = GameText.characterQuotes[kindIndex[canvas.popupPosition]][5];
					} else {
						canvas.popupPosition = dealerIndex;
						canvas.popupText = GameText.characterQuotes[kindIndex[canvas.popupPosition]][5];
					}
					canvas.sprites[26].posY = 195;
					canvas.sprites[26].restartSequence(3);
					setState((byte)5);
				} else {
					// 电脑玩家满足条件时施放技能
					if (canvas.gameMode != 1 && currentPlayer != 0 && !cursedFlag && !canvas.bannerHidden && !canvas.bannerDone
							&& canvas.bannerWidth <= 0 && handSizes[currentPlayer] <= 12
							&& (kindIndex[currentPlayer] != 1 || handSizes[currentPlayer] >= 2
									|| handSizes[0] + handSizes[3 - currentPlayer] >= 40)
							&& (kindIndex[currentPlayer] != 0 || strategy != 0 && handSizes[currentPlayer] >= 5)
							&& (kindIndex[currentPlayer] != 2 || handSizes[currentPlayer] >= 2)
							&& autoMode[currentPlayer] == 0) {
						// Reached only outside gameMode 1, on a computer seat with 12 or fewer
						// cards, with no curse, an idle banner, autoMode 0 for that seat and each
						// kind's card-count rule met.
						canvas.playSound((byte)6, 1);
						canvas.popupText = GameText.characterQuotes[kindIndex[currentPlayer]][7];
						canvas.popupPosition = currentPlayer;
						attack = kindIndex[currentPlayer];
						canvas.textLines = null;
						canvas.bannerShowing = true;
						canvas.bannerHidden = true;
						playAi(currentPlayer);
					}
					// Runs once per turn: bidLevels marks that this seat's pile has been
					// refreshed.
					if (bidLevels[currentPlayer] == 0 && handSizes[currentPlayer] > 0) {
						refreshPile(currentPlayer);
						seats[currentPlayer].refresh();
						bidLevels[currentPlayer] = 1;
					}
					// A dirty flag forces this seat to pass; the pre-increment with % 3 moves seat
					// 2 on to seat 0.
					if (dirty) {
						passSeat(currentPlayer);
						currentPlayer = (byte) (++currentPlayer % 3);
						dirty = false;
					} else {
						playTurn(currentPlayer);
					}
					drawPlayerCards();
					updateHintPosition();
					moveSelection();

					// Input 131072 opens the pause menu in mode 7.
					if (canvas.isPressed(131072)) {
						canvas.stopSound();
						canvas.playSound((byte)10, -1);
						hand = 0;
						canvas.sprites[26].posY = 330;
						canvas.sprites[26].restartSequence(6);
						setState((byte)7);
					}

					// Human input is read only when seat 0 is to move and the actor has finished
					// animating.
					if (Actor.animationDone && Actor.enabled
							&& currentPlayer == 0) {
						if (++idleTicks == 50) {
							if (canvas.randomInt(0, 1) == 0) {
								canvas.popupPosition = 1;
								canvas.popupText = GameText.characterQuotes[kindIndex[canvas.popupPosition]][1];
							}
						} else if (idleTicks == 150) {
							canvas.popupPosition = (byte) canvas.randomInt(1, 2);
							canvas.popupText = GameText.characterQuotes[kindIndex[canvas.popupPosition]][1];
						} else if (idleTicks == 300) {
							if (canvas.randomInt(0, 1) == 0) {
								canvas.popupPosition = 1;
								canvas.popupText = GameText.characterQuotes[kindIndex[canvas.popupPosition]][1];
							}
						} else if (idleTicks >= 400) {
							idleTicks = 0;
						}
						// Pointer boxes stand in for keys: x 74..145 with y 3..125 acts like input
						// 16, and x 197..238 with y 2..99 like input 8192.
						if (!canvas.isPressed(16)
								&& (canvas.pointerX <= 73 || canvas.pointerX >= 146 || canvas.pointerY <= 2 || canvas.pointerY >= 126)) {
							// In gameMode 2, input 16384 uses seat 0's skill, or shows mode 13
							// when autoMode[0] is nonzero.
							if (canvas.gameMode == 2 && !cursedFlag && canvas.isPressed(16384)) {
								canvas.pointerY = 0;
								canvas.pointerX = 0;
								if (autoMode[0] != 0) {
									setState((byte)13);
								} else {
									playAi(0);
								}
							} else if (!canvas.isPressed(8192) && (canvas.pointerX <= 196 || canvas.pointerX >= 239 || canvas.pointerY <= 1 || canvas.pointerY >= 100)) {
								// Confirm inputs check the selected cards and play them.
								if (canvas.isPressed(1048576) || canvas.isPressed(512)) {
									validateAndPlay();
								}
							} else {
								// Passing is allowed only when an opponent has cards on the table;
								// it clears the selection, marks the pass and hands the turn to
								// the next seat with its table area cleared.
								canvas.pointerY = 0;
								canvas.pointerX = 0;
								if (comboSizes[1] != 0 || comboSizes[2] != 0) {
									for (int i = 0; i < handSizes[0]; ++i) {
										selectedFlags[i] = 0;
									}
									passed[currentPlayer] = 1;
									// Because && binds tighter, this reads (comboRank < 8 &&
									// strategy == 5) || strategy == 6.
									if (comboRank < 8 && strategy == 5 || strategy == 6) {
										kinds[currentPlayer] = strategy;
									}
									// If the previous seat also passed, the lead is free again, so
									// strategy, bidCount and comboRank reset.
									if (passed[(currentPlayer + 2) % 3] == 1) {
										strategy = 0;
										bidCount = 0;
										comboRank = 0;
									}
									// No modulo is needed here because this branch only runs on
									// seat 0's turn, so currentPlayer becomes 1.
									passed[++currentPlayer] = 0;
									bidLevels[currentPlayer] = 0;
									for (int i = 0; i < comboSizes[currentPlayer]; ++i) {
										playedCards[currentPlayer][i] = 0;
									}
									comboSizes[currentPlayer] = 0;
									phase = 0;
									log.removeAllElements();
									cursor = 0;
									canvas.playSound((byte)3, 1);
								} else {
									// With nothing on the table, pass only resets strategy and
									// phase.
									strategy = 0;
									phase = 0;
								}
							}
						} else {
							// Input 16 advances phase and, on an empty table, cycles strategy
							// through 0..6; e.g. 6 becomes 7 and wraps to 0.
							canvas.pointerY = 0;
							canvas.pointerX = 0;
							if (comboSizes[1] == 0 && comboSizes[2] == 0) {
								strategy = ++strategy > 6 ? (byte)0 : strategy;
							}
							++phase;
							moved = true;
						}
					}

					// During play sprite 2 rises toward 286 every frame.
					retractPanel();
					canvas.drawSeatHints((int) canvas.slotLeft, (int) canvas.slotRight);
				}
				break;
			case 5: // 结算画面
				drawRow((int) kindIndex[0], (int) kindIndex[1], (int) kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				drawPlayerCards();
				if (!Actor.enabled) {
					break;
				}
				// Frames tick one per call until difficulty reaches 50.
				if (difficulty < 50) {
					++difficulty;
					break;
				}
				if (difficulty == 30) {
					if (canvas.gameMode == 2) {
						if (pageIndex == 0 && scores[0] >= canvas.valueCap) {
							canvas.background = null;
							System.gc();

							try {
								canvas.background = Image.createImage("/background4.png");
							} catch (IOException e1) {
							}
							++pageIndex;
						}
						if (pageIndex == 1 && scores[0] >= canvas.valueCap * 2) {
							canvas.background = null;
							System.gc();

							try {
								canvas.background = Image.createImage("/background5.png");
							} catch (IOException e1) {
							}
							++pageIndex;
						}
					}
					++difficulty;
					break;
				}
				// At 50 the win or lose image loads from the sign of handPoints[0], the counters
				// reset, sortOrder keeps the points, and the level picks sprite 22 and 23
				// sequences before records are saved and mode 11 starts.
				if (difficulty == 50) {
					try {
						if (handPoints[0] > 0) {
							backdrop = Image.createImage("/win.png");
						} else {
							backdrop = Image.createImage("/lose.png");
						}
					} catch (IOException e1) {
						// A missing image only prints the trace; backdrop keeps its previous
						// value.
						e1.printStackTrace();
					}
					canvas.loadSprite(37);
					canvas.sprites[37].setSequence(0);
					idleY = 0;
					idleFrames2 = 0;
					difficulty = 0;
					canvas.offset = 0;
					canvas.scrollX[0] = 57;
					canvas.scrollX[1] = 154;
					canvas.sprites[22].posY = 230;
					canvas.sprites[23].posY = 230;
					sortOrder = handPoints[0];
					switch (dealIndex) {
						case 0:
							if (handPoints[0] > 0) {
								canvas.sprites[22].restartSequence(10);
								canvas.sprites[22].posX = 268;
								canvas.sprites[22].looping = false;
								canvas.sprites[23].restartSequence(10);
								canvas.sprites[23].posX = 268;
								canvas.sprites[23].looping = false;
							} else {
								canvas.sprites[22].restartSequence(11);
								canvas.sprites[22].posX = 328;
								canvas.sprites[22].looping = false;
								canvas.sprites[23].restartSequence(11);
								canvas.sprites[23].posX = 328;
								canvas.sprites[23].looping = false;
							}
							break;
						case 1:
							if (handPoints[0] > 0) {
								canvas.sprites[22].restartSequence(11);
								canvas.sprites[22].posX = 328;
								canvas.sprites[22].looping = false;
							} else {
								canvas.sprites[22].restartSequence(10);
								canvas.sprites[22].posX = 268;
								canvas.sprites[22].looping = false;
							}
							break;
						case 2:
							if (handPoints[0] > 0) {
								canvas.sprites[23].restartSequence(11);
								canvas.sprites[23].posX = 328;
								canvas.sprites[23].looping = false;
							} else {
								canvas.sprites[23].restartSequence(10);
								canvas.sprites[23].posX = 260;
								canvas.sprites[23].looping = false;
							}
							break;
						default:
							break;
					}
					canvas.saveRecords();
					if (handPoints[0] > 0) {
						canvas.playSound((byte)7, 1);
					} else {
						canvas.playSound((byte)8, 1);
					}
					setState((byte)11);
				}
				break;
			case 6:
				// Hand and selection are drawn only when not waiting, but the panel keeps moving.
				if (!waiting) {
					drawPlayerCards();
					moveSelection();
				}
				drawScoreboard();
				extendPanel(canvas.slotTop, canvas.slotRight);
				break;
			case 7:
				drawPlayerCards();
				moveSelection();
				updateStartMenu();
				break;
			case 8:
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				if (!waiting) {
					drawPlayerCards();
					moveSelection();
				}
				updateMenu();
				// nextAction 3 or an active blackout leaves the panel in place; actions 4 and 5
				// show a different hint pair.
				if (nextAction == 3 || canvas.blackoutActive) {
					break;
				}
				if (nextAction != 5 && nextAction != 4) {
					extendPanel(canvas.slotTop, canvas.slotBottom);
					break;
				}
				extendPanel(canvas.slotTop, canvas.slotLeft);
				break;
			case 9:
				drawPlayerCards();
				moveSelection();
				updateViewHand();
				// The hint pair depends on whether the viewed hand came from seat 0.
				if (fromSeat == 0) {
					canvas.drawSeatHints((int) canvas.slotTop, (int) canvas.slotLeft);
				} else {
					canvas.drawSeatHints((int) canvas.slotLeft, (int) canvas.slotRight);
				}
				break;
			case 10:
				drawRow((int) kindIndex[0], (int) kindIndex[1], (int) kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				drawPlayerCards();
				moveSelection();
				handleSkill(0);
				break;
			case 11:
				updateGame();
				break;
			case 12: // 设定
				canvas.stateTimer++;
				canvas.refreshSprite(26);
				canvas.drawSettingsMenu();
				break;
			case 13: // 技能已用过时的提示
				drawRow((int) kindIndex[0], (int) kindIndex[1], (int) kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				drawPlayerCards();
				moveSelection();
				// Two bars grow 30 px per frame from opposite edges, hold for 50 frames counted by
				// choiceB, then shrink 5 px per frame. From 0 they reach 270 in 9 frames and take
				// 54 frames to return to 0, which restores mode 4.
				if (autoMode[0] != 0) {
					graphics.setColor(16776960);
					graphics.drawLine(0, 250, lineX, 250);
					graphics.drawLine(240 - lineX, 255 + barHeight + 1, 240, 255 + barHeight + 1);
					if (firstTurn && lineX <= 240) {
						lineX += 30;
						return;
					}
					if (lineX >= 240) {
						choiceB++;
						if (choiceB <= 50) {
							return;
						}
						firstTurn = false;
					}
					if (!firstTurn && lineX >= 0) {
						lineX -= 5;
						if (lineX == 0) {
							choiceB = 0;
							firstTurn = true;
							setState((byte)4);
						}
					}
					// Once the bars finish growing, a black strip under them carries the centred
					// message.
					graphics.setColor(0);
					graphics.fillRect(0, 251, 240, barHeight + 5);
					graphics.setFont(canvas.textFont);
					graphics.setColor(16777215);
					graphics.drawString("\u4e00\u5c40\u53ea\u80fd\u4f7f\u7528\u4e00\u6b21\u6280\u80fd", 120, 258, 17);
					return;
				}
				break;
			case 14: // 规则画面
				canvas.sprites[26].posX = 120;
				canvas.sprites[26].posY = 170;
				canvas.refreshSprite(26);
				canvas.drawRules(35, 61);
				// When more than five rule lines remain, the arrow bobs by birdFrame, which cycles
				// 0, 1, 2.
				if (canvas.scrollIndex + 5 < canvas.ruleLines.length) {
					canvas.screen.drawImage(canvas.arrowImage, 194, 179 + canvas.birdFrame, 0);
					canvas.birdFrame = ++canvas.birdFrame < 3 ? canvas.birdFrame : 0;
				}
				if (canvas.isPressed(131072)) {
					setState((byte)7);
				}
				canvas.drawSeatHints((int) canvas.slotLeft, (int) canvas.slotRight);
				break;
			case 15: // 确认是否返回主菜单
				canvas.screen.setClip(0, 0, 240, 320);
				canvas.screen.setColor(0);
				canvas.screen.fillRect(0, 0, 240, 320);
				canvas.screen.setFont(canvas.textFont);
				canvas.screen.setColor(16777215);
				canvas.screen.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 120, 160, 33);
				canvas.screen.drawString("\u786e\u5b9a", 1, 320, 36);
				canvas.screen.drawString("\u8fd4\u56de", 240, 320, 40);
				// Input 65536 confirms the return to the main menu and calls release(); 131072
				// goes back to mode 7.
				if (canvas.isPressed(65536)) {
					canvas.setStatus((byte)4);
					release();
				} else if (canvas.isPressed(131072)) {
					setState((byte)7);
				}
				break;
			default:
				break;
		}
		// The prompt is drawn last so it sits above every mode's graphics.
		drawPrompt();
	}

	// region Helper: panel slide animations
	private static void retractPanel() {
		// Moves sprite 2 up 7 px per frame and snaps it to 286; from 320 it passes 313, 306, 299,
		// 292 and 285, then settles on 286.
		if (GameCanvas.sprites[2].posY > 286) {
			GameCanvas.sprites[2].posY -= 7;
			return;
		}
		GameCanvas.sprites[2].posY = 286;
	}

	private static void extendPanel(int i, int i1) {
		// Seat hints for the given slots are drawn only once sprite 2 has reached 320.
		if (GameCanvas.sprites[2].posY < 320) {
			GameCanvas.sprites[2].posY += 7;
			return;
		}
		GameCanvas.sprites[2].posY = 320;
		GameCanvas.drawSeatHints(i, i1);
	}

	/**
	 * One x, y pair per seat.
	 */
	public static final int[][] POSITIONS_A = {{120, 215}, {157, 155}, {65, 185}};
	public byte cursor;
	public static byte offset;
	public int timer;
	/**
	 * Seat that speaks the result quote; when it is 0, a random opponent speaks instead.
	 */
	public byte dealerIndex;
	/**
	 * Seat whose turn it is, kept in 0..2 by the % 3 steps.
	 */
	public byte currentPlayer;
	public byte bonus;
	public byte multiplier;
	public int[] handPoints;
	public String[] bannerNames;
	public boolean darkBackdrop;

	/**
	 * Draws the first top panel at offsetA and three cards from x = 124, spaced bidLevel2 + 14
	 * apart; modes 1 and 2 show verticalCardImage instead of the discardFlags cards.
	 */
	private void drawSlots() {
		if (canvas.propImages[2] != null) {
			graphics.drawImage(canvas.propImages[2], 112, offsetA, 20);
		}

		for (int i = 0; i < 3; ++i) {
			if (mode != 1 && mode != 2) {
				drawCard(discardFlags[i], 124 + i * (bidLevel2 + 14), 4 + offsetA);
			} else {
				graphics.drawImage(canvas.verticalCardImage, 124 + i * (bidLevel2 + 14), 4 + offsetA, 20);
			}
		}
	}

	/**
	 * The two numbers appear from mode 4 on; a two-digit multiplier starts 4 px further left.
	 */
	private void drawBonus() {
		if (canvas.propImages[1] != null) {
			graphics.drawImage(canvas.propImages[1], 112, offsetB, 20);
		}
		if (mode >= 4 && !waiting) {
			canvas.drawNumber(canvas.topNumImage, bonus, 155, 19 + offsetB, 1, true);
			if (multiplier < 10) {
				canvas.drawNumber(canvas.topNumImage, multiplier, 212, 19 + offsetB, 1, true);
			} else {
				canvas.drawNumber(canvas.topNumImage, multiplier, 208, 19 + offsetB, 1, true);
			}
		}
	}

	private void drawBanner() {
		if (canvas.propImages[3] != null) {
			graphics.drawImage(canvas.propImages[3], 112, offsetC, 20);
		}
	}

	/**
	 * Keeps handPoints[0] from the last result screen.
	 */
	public static int sortOrder;

	/**
	 * Frame counter for the result screen, set back to 0 when it reaches 50.
	 */
	public static byte difficulty;
	private int idleFrames2;

	private int idleY;

	/**
	 * Current length of the mode 13 bars.
	 */
	public int lineX;

	public boolean animFrame;

	public byte choiceA;
	public byte choiceB;
	/**
	 * True while the mode 13 bars are growing; it is cleared for the shrink and set again at the
	 * end.
	 */
	public boolean firstTurn;

	public byte hand;

	private int[] columnX;

	public static byte nextAction;

	public byte attack;
	public byte fromSeat;
	public int bidCount;
	public int comboRank;

	/**
	 * Cycles 0..6 on input and resets to 0 when the lead becomes free.
	 */
	public static byte strategy;

	public boolean moved;

	/**
	 * Emptied whenever seat 0 passes.
	 */
	public Vector log;

	/**
	 * Character kind per seat; it indexes GameText.characterQuotes and drives drawRow and the AI
	 * skill rules.
	 */
	public byte[] kindIndex;
	public boolean cursedFlag;

	/**
	 * Per seat; a nonzero value blocks the AI skill, and for seat 0 it sends the skill input to
	 * mode 13.
	 */
	public byte[] autoMode;

	public boolean active;
	public boolean waiting;

	public byte currentPlayer2;
	/**
	 * Selected level 0..2, wrapped by the level-select inputs and read again on the result screen.
	 */
	public static byte dealIndex = 0;
	public boolean busy;

}
