/*
 * Runs the table screen of a three-seat card game: it deals cards, runs the bidding, draws the
 * hands and the last plays, works out score changes, shows the result screen, and runs an item
 * panel that includes a card swap. GameController owns the images, sprites, popup, key state and
 * sounds, and this class draws through its own graphics field. State moves forward through
 * setState: advanceTurn sets dealt, drawBoard turns that into state 1, the deal in drawPhase ends
 * in state 2, and bidding in updateScoring ends in state 4. Hands live in handCards and handSizes,
 * indexed by seat 0 to 2. Seat 0 is the one driven by key input; seats 1 and 2 are driven by code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CardGameScreen {
    public byte[] deck;
    /**
     * One hand analyser per seat. updateScoring reloads it with setCards, and the AI bidding reads
     * its extras, singles and sequences lists.
     */
    public CardGroup[] seats;
    public byte[] markedCards;
    /**
     * Raised or selected markers for seat 0, indexed by hand position rather than by card value. A
     * 1 draws that card 5 pixels higher.
     */
    public byte[] selectedFlags;
    /**
     * Set to 1 once a seat's hand has been loaded into its analyser for this bidding round. The
     * end of bidding sets it back to 0 so that the next round loads the hand again.
     */
    public byte[] bidLevels;
    public byte[] playedFlags;
    /**
     * When 1 for seat 1 or 2, a sprite is drawn in place of the pile image beside that seat's
     * stacked backs.
     */
    public byte[] finished3;
    /**
     * Together with a last-play size of 0, a value of 1 makes drawLastPlays show the pass image
     * for that seat.
     */
    public byte[] passed;
    /**
     * When 1, that side seat's hand is drawn face up in a vertical column instead of as stacked
     * backs.
     */
    public byte[] penalties;
    /**
     * Reset to 0 whenever seat 0 raises or lowers a card.
     */
    public byte phase;
    /**
     * Cards each seat put down most recently. lastPlaySizes gives how many entries of each row are
     * valid.
     */
    public byte[][] lastPlays;
    public int[] lastPlaySizes;
    public boolean playing;
    public byte dealCount;
    public static byte resultMode = 0;
    public static int counter = 0;
    public static int tick = 0;
    private int resultIndex;
    private int choice2;
    public byte currentPlayer;
    /**
     * Highest bid so far, from 0 to 3. It also scales the points in computeScoreChanges, and it
     * greys out the lower options in the bid panel.
     */
    public byte doubled;
    /**
     * Number of bids taken in this round. Bidding ends when it reaches 3.
     */
    public byte bonus;
    /**
     * Frames the current bidder has spent. The AI seats wait until it reaches 10, and it is reset
     * to 0 after every bid.
     */
    public byte bonusCount;
    /**
     * Score multiplier. computeScoreChanges doubles it with a left shift on each bomb condition.
     */
    public byte multiplier;
    public byte roundKind;
    public byte bombCount;
    /**
     * Points gained or lost by each seat in the last hand. They are signed, and the dealer's share
     * is twice each other seat's share in magnitude.
     */
    public int[] handPoints;
    public String[] bannerNames;
    /**
     * Selected item cell in the panel, from 1 to 6, with 0 meaning none. Index cursorPos - 1 reads
     * STEP_COUNTS, hintCells and GameTexts.itemDescriptions.
     */
    public int cursorPos;
    /**
     * Length of the yellow wipe lines above and below the item bar. It grows by 30 per frame while
     * the panel opens and shrinks by 30 while it closes.
     */
    public int lineX;
    /**
     * True while the card-swap picker of item 3 owns the bar and its keys.
     */
    public boolean animFrame;
    /**
     * Hand position of seat 0 that the swap picker currently points at.
     */
    public byte choiceA;
    /**
     * Frames the swap prompt has been shown. It is capped at 20, and any key jumps straight to 20.
     */
    public byte choiceB;
    /**
     * Number of card swaps done. Item 3 can only be started while this is below 5.
     */
    public byte choiceC;
    /**
     * Cost of each item, compared with scores[0] and drawn under the item grid.
     */
    public static final int[] STEP_COUNTS;
    public int insertIndex;
    /**
     * Three cards that go to the winning bidder's hand when bidding ends.
     */
    public byte[] initialHand;
    /**
     * When 1, item 6 is described as used once.
     */
    public byte cardState;
    public byte[] itemFlags;

    private GameController canvas;
    private Image backdrop;
    public Graphics graphics;
    private int idleFrames2;
    private int idleY;

    /**
     * Anchor point for each seat's last-play area. The pass image is centred at seat 0's point,
     * right-aligned at seat 1's and left-aligned at seat 2's.
     */
    public static final int[][] POSITIONS_A = {
            {120, 215}, {157, 155}, {65, 185}};
    /**
     * Anchor per seat for the turn marker sprite. updateHintPosition adds 10 to both coordinates.
     */
    public static final int[][] POSITIONS_B = {
            {110, 220}, {135, 160}, {65, 187}};
    /**
     * Remaining uses of each of the six items. A 0 draws the used-up overlay on that cell and
     * blocks confirming the item.
     */
    public byte[] hintCells;

    /**
     * Running totals per seat. computeScoreChanges adds handPoints to them, and starting a new
     * game reloads seats 1 and 2 from character data while keeping seat 0's total.
     */
    public int[] scores = new int[3];

    /**
     * Has two modes. While waiting is set and popups are enabled, it shows a quote from each
     * opponent in turn, one for seat 1 and then one for seat 2, moving on each time popupTimer
     * reaches 29, and at the end it clears waiting. Otherwise it asks for a deal by setting dealt,
     * keeping the starting seat in pendingSeat. A random seat is drawn only when pendingSeat is
     * negative.
     */
    private void advanceTurn() {
        if (waiting && GameController.popupEnabled) {
            // An empty popup text means no quote has been shown yet, so the first one is started
            // here.
            if (GameController.popupText.equals("")) {
                GameController.popupPosition = 1;
                GameController.popupText = GameTexts.characterQuotes[kindIndex[1]][0];
                return;
            }

            if (GameController.popupPosition == 1 && GameController.popupTimer == 29) {
                GameController.popupPosition = 2;
                GameController.popupTimer = 0;
                GameController.popupText = GameTexts.characterQuotes[kindIndex[2]][0];
                return;
            }

            if (GameController.popupPosition == 2 && GameController.popupTimer == 29) {
                GameController.popupText = "";
                GameController.popupTimer = 0;
                GameController.popupLines = null;
                GameController.popupPosition = 3;
                // Clearing waiting means the next call takes the deal branch.
                waiting = false;
            }
        } else {
            if (pendingSeat < 0)
                currentPlayer = (byte) GameController.randomInt(0, 2);
            dealt = true;
            pendingSeat = currentPlayer;
        }
    }

    /**
     * False while the deal animation is still adding cards. Once true, each seat shows its real
     * hand size.
     */
    public boolean animating;
    /**
     * Deal request from advanceTurn. drawBoard consumes it in mode 0.
     */
    public boolean dealt;
    /**
     * Shared frame clock. During the deal it paces one card every four frames, and afterwards seat
     * 0's branch uses it to time sorting and the change of state.
     */
    public int frameCounter;
    /**
     * Number of cards currently drawn for the seat being painted. Every seat shares it, and every
     * seat grows together during the deal.
     */
    public int cardCount;
    public byte[][] handCards;
    public int[] handSizes;
    public int[] ranking;
    /**
     * Seat that won the bidding, which is the seat the scoring treats as dealer.
     */
    public byte dealerIndex;

    /**
     * True during the short pause after the deal, while seat 0 still shows card backs.
     */
    public boolean busy;

    /**
     * Draws seat x's hand and drives the deal timing. Before animating, cardCount goes up by one
     * every fourth call until it reaches 17, and then busy starts. On the first busy frame,
     * frameCounter is still 0, so all three hands are sorted. Once frameCounter passes 3, the deal
     * ends with state 2. Only seat 0's branch advances frameCounter during that pause.
     */
    private void drawPhase(int x) {
        if (!animating) {
            if (++frameCounter > 3) {
                frameCounter = 0;
                ++cardCount;
            }

            if (cardCount >= 17) {
                busy = true;
                animating = true;
            }
        } else {
            cardCount = handSizes[x];
        }

        int k;
        switch (x) {
            case 0:
                // Centres seat 0's hand on x = 120 with an 8-pixel step. For example, 17 cards
                // give 120 - 8 * 9 - 2 = 46, so the last card starts at 46 + 128 = 174.
                int posX = 120 - 8 * ((cardCount + 1) / 2) - 2;
                if (busy) {
                    for (k = 0; k < cardCount; ++k) {
                        graphics.drawImage(GameController.cardBackImage, posX + 8 * k, 255, Graphics.LEFT + Graphics.TOP);
                    }

                    if (frameCounter == 0) {
                        for (k = 0; k < 3; ++k)
                            sortCards(handCards[k]);
                    } else if (frameCounter > 3) {
                        busy = false;
                        GameController.stopSound();
                        setState((byte) 2);
                    }

                    ++frameCounter;
                    return;
                } else {
                    for (k = 0; k < cardCount; ++k) {
                        if (selectedFlags[k] == 1) {
                            drawCard(handCards[x][k], posX + 8 * k, 250);
                        } else {
                            drawCard(handCards[x][k], posX + 8 * k, 255);
                        }
                    }
                }

                break;
            case 1:
                if (penalties[x] == 1) {
                    for (k = 0; k < cardCount; ++k) {
                        // The face-up column sits one card width, bidLevel2, from the right edge,
                        // with a 10-pixel step centred on y = 160.
                        drawCard(handCards[x][k], 240 - bidLevel2, 160 - 10 * (cardCount / 2) + 10 * k);
                    }
                } else {
                    // The stacked backs shift down 4 pixels and right 1 pixel per card, starting
                    // higher for larger hands. For example, 17 cards start at (188, 152) and end
                    // at (204, 216).
                    posX = 205 - cardCount;
                    int posY = 220 - 4 * cardCount;
                    for (k = 0; k < cardCount; ++k) {
                        graphics.drawRegion(GameController.sideBackImage, 0, 0, GameController.sideBackImage.getWidth(), GameController.sideBackImage.getHeight(), Sprite.TRANS_MIRROR, posX + k, posY + 4 * k, Graphics.RIGHT + Graphics.TOP);
                    }

                    if (finished3[1] == 1) {
                        GameController.sprites[43].posX = 215;
                        GameController.sprites[43].posY = 248;
                        GameController.sprites[43].reversed = false;
                        GameController.refreshSprite(43);
                    } else {
                        graphics.drawImage(GameController.pileImage, 240 - GameController.pileImage.getWidth() + 4, 218, Graphics.LEFT + Graphics.TOP);
                    }
                    drawNumber(cardCount, 253 - GameController.pileImage.getWidth(), 227); // 牌堆数量
                }
                break;
            case 2:
                if (penalties[x] == 1) {
                    for (k = 0; k < cardCount; ++k) {
                        drawCard(handCards[x][k], 0, 160 - 10 * (cardCount / 2) + 10 * k);
                    }
                } else {
                    // Mirror of seat 1's stack: it starts at 35 + n and moves one pixel left per
                    // card.
                    posX = 35 + cardCount;
                    int posY = 220 - 4 * cardCount;
                    for (k = 0; k < cardCount; ++k) {
                        graphics.drawImage(GameController.sideBackImage, posX - k, posY + 4 * k, Graphics.LEFT + Graphics.TOP);
                    }

                    if (finished3[2] == 1) {
                        GameController.sprites[44].posX = 30;
                        GameController.sprites[44].posY = 248;
                        GameController.sprites[44].reversed = true;
                        GameController.refreshSprite(44);
                    } else {
                        graphics.drawRegion(GameController.pileImage, 0, 0, GameController.pileImage.getWidth(), GameController.pileImage.getHeight(), Sprite.TRANS_MIRROR, GameController.pileImage.getWidth() - 4, 218, Graphics.RIGHT + Graphics.TOP);
                    }
                    drawNumber(cardCount, 0, 227); // 牌堆数量
                }
                break;
        }
    }

    // draws a number of one or two digits from the digit strip
    private void drawNumber(int value, int x, int y) {
        // The digit strip is split into ten equal columns, and digit d is taken from column d.
        int digitWidth = GameController.digitsImage.getWidth() / 10;
        // A single digit is drawn at x + 8, so it is centred where a two-digit number would sit.
        if (value < 10) {
            graphics.drawRegion(GameController.digitsImage, value * digitWidth, 0, digitWidth, GameController.digitsImage.getHeight(), 0, x + 8, y, Graphics.LEFT + Graphics.TOP);
            return;
        }
        // Two digits are drawn at x + 4 and x + 12. For example, 17 draws column 1 and then column
        // 7.
        graphics.drawRegion(GameController.digitsImage, value / 10 * digitWidth, 0, digitWidth, GameController.digitsImage.getHeight(), 0, x + 4, y, Graphics.LEFT + Graphics.TOP);
        graphics.drawRegion(GameController.digitsImage, value % 10 * digitWidth, 0, digitWidth, GameController.digitsImage.getHeight(), 0, x + 12, y, Graphics.LEFT + Graphics.TOP);
    }

    /**
     * Draws every seat's latest play or pass marker, except for the seat whose turn it is. Cards
     * are laid out with an 8-pixel step from a start x worked out per seat. When a seat passed
     * with no cards, x is left unchanged, but the card loop then runs zero times.
     */
    private void drawLastPlays() {
        int x = 0;
        for (int seat = 0; seat < 3; seat++) {
            if (seat != currentPlayer) {
                if (seat == 0) {
                    if (passed[seat] == 1 && lastPlaySizes[seat] == 0) {
                        graphics.drawImage(GameController.passImage, POSITIONS_A[seat][0], POSITIONS_A[seat][1], Graphics.HCENTER + Graphics.TOP);
                    } else {
                        // Seat 0's cards are roughly centred on its anchor. For example, 4 cards
                        // give 120 - 20 - 5 = 95, so the cards sit at 95, 103, 111 and 119.
                        x = POSITIONS_A[seat][0] - lastPlaySizes[seat] / 2 * 10 - 5;
                    }
                } else if (seat == 1) {
                    if (passed[seat] == 1 && lastPlaySizes[seat] == 0) {
                        graphics.drawImage(GameController.passImage, POSITIONS_A[seat][0], POSITIONS_A[seat][1], Graphics.RIGHT + Graphics.TOP);
                    } else {
                        // Seat 1's cards end left of its anchor: 157 - n * 10 - 5.
                        x = POSITIONS_A[seat][0] - lastPlaySizes[seat] * 10 - 5;
                    }
                } else if (seat == 2) {
                    if (passed[seat] == 1 && lastPlaySizes[seat] == 0) {
                        graphics.drawImage(GameController.passImage, POSITIONS_A[seat][0], POSITIONS_A[seat][1], Graphics.LEFT + Graphics.TOP);
                    } else {
                        x = POSITIONS_A[seat][0];
                    }
                }
                for (int j = 0; j < lastPlaySizes[seat]; j++) {
                    drawCard(lastPlays[seat][j], x + 8 * j, POSITIONS_A[seat][1]);
                }
            }
        }
    }

    // the card sheet holds 13 columns and 5 rows; values from 54 up are not drawn
    private void drawCard(byte card, int x, int y) {
        // Rows 0 to 3 hold 52 values, and row 4 holds 52 and 53.
        if (card >= 54) {
            return;
        }
        // For example, card 40 maps to column 1 and row 3 of the sheet.
        int column = card % 13;
        int row = card / 13;
        graphics.drawRegion(GameController.cardsImage, column * this.bidLevel2, row * barHeight, GameController.cardsImage.getWidth() / 13, GameController.cardsImage.getHeight() / 5, 0, x, y, Graphics.LEFT + Graphics.TOP);
    }

    /**
     * Hand position of seat 0 that the pointer is on.
     */
    public byte cursor;
    /**
     * Count of frames a move key has been held. It is static and shared, and it drives auto-repeat
     * in moveSelection.
     */
    public static byte offset;
    /**
     * When set, the item bar describes every item except item 5 as unusable.
     */
    public boolean cursedFlag;

    /**
     * Draws the pointer over seat 0's hand and handles the keys that move or raise cards, but only
     * on seat 0's turn. The pointer image is two halves side by side, and selectedFlags[cursor] of
     * 0 or 1 picks the left or right half. Both the move keys and the held keys wrap around the
     * hand.
     */
    private void moveSelection() {
        int px = 120 - 8 * ((handSizes[0] + 1) / 2) - 2;
        int py = selectedFlags[cursor] == 0 ? 255 : 253;
        graphics.drawRegion(GameController.cursorImage, (GameController.cursorImage.getWidth() >> 1) * selectedFlags[cursor], 0, GameController.cursorImage.getWidth() >> 1, GameController.cursorImage.getHeight(), 0, px + 8 * cursor, py, Graphics.LEFT | Graphics.BOTTOM);
        if (currentPlayer == 0) {
            if (GameController.keyPressed(8) || GameController.keyPressed(1024)) {
                cursor = ++cursor >= handSizes[0] ? 0 : cursor;
            } else if (GameController.keyPressed(4) || GameController.keyPressed(256)) {
                cursor = --cursor < 0 ? (byte) (handSizes[0] - 1) : cursor;
            } else if (GameController.keyPressed(1) || GameController.keyPressed(64)) {
                selectedFlags[cursor] = 1;
                phase = 0;
            } else if (GameController.keyPressed(2) || GameController.keyPressed(4096)) {
                selectedFlags[cursor] = 0;
                phase = 0;
            }
            if (GameController.keyHeld(8) || GameController.keyHeld(1024)) {
                offset++;
                // Auto-repeat moves on the 10th, 15th and 20th held frames, and after that on
                // every even frame.
                if (offset == 10 || offset == 15 || offset == 20 || offset > 20 && offset % 2 == 0)
                    cursor = ++cursor >= handSizes[0] ? 0 : cursor;
            } else if (GameController.keyHeld(4) || GameController.keyHeld(256)) {
                offset++;
                if (offset == 10 || offset == 15 || offset == 20 || offset > 20 && offset % 2 == 0)
                    cursor = --cursor < 0 ? (byte) (handSizes[0] - 1) : cursor;
            }
        }
    }

    private void updateHintPosition() {
        // Mode 7 leaves the turn marker where it is.
        if (mode != 7) {
            GameController.sprites[40].posX = POSITIONS_B[currentPlayer][0] + 10;
            GameController.sprites[40].posY = POSITIONS_B[currentPlayer][1] + 10;
            GameController.refreshSprite(40);
        }
    }

    /**
     * Runs one frame of bidding. Seat 0 bids through a four-option panel, and seats 1 and 2 bid by
     * a hand heuristic after waiting 10 frames. Each bid advances currentPlayer and increments
     * bonus. Bidding ends once three bids have been taken or someone bids 3. The three cards in
     * initialHand then go to dealerIndex's hand, that seat takes the turn, and the state becomes
     * 4.
     */
    private void updateScoring() {
        int i;
        for (i = 0; i < 3; i++) {
            if (bidLevels[i] == 0) {
                seats[i].reset();
                seats[i].setCards(handCards[i], handSizes[i]);
                bidLevels[i] = 1;
            }
        }

        bonusCount++;
        if (currentPlayer == 0) {
            GameController.animateRect(30, 140, 180, 70);

            // Waits until the panel animation reports both shrink and done before reading input.
            if (!GameController.animShrinkDone || !GameController.animDone) {
                return;
            }
            // Confirming sets animDone false. When the panel has run back to animX 0, the bid is
            // applied: choice 0, 1 and 2 give bids 3, 2 and 1, and choice 3 passes. For example,
            // choice 1 sets doubled to 2.
            if (GameController.animX == 0 && GameController.animDone) {
                if (choice < 3) {
                    doubled = (byte) (3 - choice);
                    dealerIndex = currentPlayer;
                }

                currentPlayer++;
                bonus++;
                bonusCount = 0;
                return;
            }
            // The options appear only after the static counter reaches 10.
            if (counter < 10)
                return;
            graphics.setColor(0x00FFFFFF);
            graphics.setFont(GameController.textFont);
            String[] options = {"3分", "2分", "1分", "不叫"};

            if (GameController.masterImage != null)
                graphics.drawImage(GameController.masterImage, 120, 100, Graphics.HCENTER + Graphics.TOP);

            int j;
            for (j = 0; j < 4; ++j) {
                graphics.setColor(0);
                // Each option is drawn first in black one pixel down and right as a shadow, and
                // then in its own colour on top.
                graphics.drawString(options[j], 61 + 30 * j, 161, Graphics.LEFT + Graphics.TOP);
                graphics.setColor(0x00FFFFFF);
                // Options that do not raise the current bid are greyed. A bid of 1 greys the 1
                // option, and a bid of 2 greys both the 2 and 1 options.
                if (doubled == 1 && j == 2 || doubled == 2 && (j == 2 || j == 1))
                    graphics.setColor(0x00999999);
                if (j == choice) {
                    graphics.setColor(0x005DD502);
                    graphics.drawImage(GameController.callerHandImage, 70 + 30 * j, 180, Graphics.LEFT + Graphics.TOP);
                }
                graphics.drawString(options[j], 60 + 30 * j, 160, Graphics.LEFT + Graphics.TOP);
            }

            if (GameController.keyPressed(65536) || GameController.keyPressed(1048576) || GameController.keyPressed(512)) {
                GameController.animDone = false;
            } else if (GameController.keyPressed(4) || GameController.keyPressed(256)) {
                // Moving left from pass skips the greyed options. With a bid of 1 it lands on 2,
                // and with a bid of 2 it lands on 3.
                if (doubled == 1 && choice == 3)
                    choice = 1;
                else if (doubled == 2 && choice == 3)
                    choice = 0;
                else
                    choice = --choice < 0 ? 3 : choice;
            } else if (GameController.keyPressed(8) || GameController.keyPressed(1024)) {
                // Moving right from the lowest allowed bid jumps over the greyed options straight
                // to pass.
                if (doubled == 1 && choice == 1 || doubled == 2 && choice == 0)
                    choice = 3;
                else
                    choice = ++choice > 3 ? 0 : choice;
            }
        } else {
            if (bonusCount >= 10) {
                // An AI bids 3 when any of these checks on its sorted hand or analyser holds.
                // Otherwise it bids 2 if the bid is still below 2 and a weaker check holds, and
                // otherwise 1 if nobody has bid yet. In every other case it passes.
                if (handCards[currentPlayer][1] == 52 || handCards[currentPlayer][2] % 13 == 12 || seats[currentPlayer].extras.size() > 0 || seats[currentPlayer].singles.size() > 2) {
                    doubled = 3;
                    dealerIndex = currentPlayer;
                } else if (doubled < 2 && (handCards[currentPlayer][3] % 13 == 11 || seats[currentPlayer].singles.size() == 2 || seats[currentPlayer].sequences.size() > 4 && ((Integer) seats[currentPlayer].sequences.elementAt(3)).intValue() >= 8)) {
                    doubled = 2;
                    dealerIndex = currentPlayer;
                } else if (doubled < 1) {
                    doubled = 1;
                    dealerIndex = currentPlayer;
                }
                GameController.popupPosition = currentPlayer;
                // dealerIndex equal to this seat means it just bid, so the popup shows the bid.
                // Otherwise it shows a pass.
                if (dealerIndex == currentPlayer)
                    GameController.popupText = new StringBuffer("  ").append(Integer.toString(doubled)).append("分  ").toString();
                else
                    GameController.popupText = "  不叫  ";
                currentPlayer = ++currentPlayer > 2 ? (byte) 0 : currentPlayer;
                bonus++;
                bonusCount = 0;
            }
        }

        if (bonus == 3 || doubled == 3) {
            for (i = 0; i < 3; i++) {
                // Adds one card per iteration, and each is counted in the dealer's hand size.
                insertCard(handCards[dealerIndex], initialHand[i]);
                handSizes[dealerIndex]++;
                // Clearing bidLevels makes the next bidding round reload every seat's analyser.
                bidLevels[i] = 0;
            }

            currentPlayer = dealerIndex;

            // A computer dealer leads, so active is cleared.
            if (dealerIndex != 0)
                active = false;
            setState((byte) 4);
        }
    }

    private void drawBoard() {
        // Nothing is drawn while playing is set.
        if (playing) return;

        // Mode 0 only waits for advanceTurn's deal request and then enters state 1. Other modes
        // draw one half of the role image at a LAYOUT point: the right half on the current player
        // in modes 1 and 2, and the left half on the dealer otherwise.
        if (mode == 0) {
            if (dealt) {
                dealt = false;
                setState((byte) 1);
            }
        } else {
            if (mode == 1 || mode == 2)
                graphics.drawRegion(GameController.roleImage, GameController.roleImage.getWidth() >> 1, 0, GameController.roleImage.getWidth() >> 1, GameController.roleImage.getHeight(), 0, LAYOUT[currentPlayer][0], LAYOUT[currentPlayer][1], Graphics.LEFT | Graphics.TOP);
            else
                graphics.drawRegion(GameController.roleImage, 0, 0, GameController.roleImage.getWidth() >> 1, GameController.roleImage.getHeight(), 0, LAYOUT[dealerIndex][0], LAYOUT[dealerIndex][1], Graphics.LEFT | Graphics.TOP);
        }
    }

    public int bidLevel2;
    public int barHeight;
    public byte choice;
    public static byte mode;

    public boolean waiting;
    public int pendingSeat;

    public boolean finished2;
    public static final int[][] LAYOUT;

    /**
     * Works out each seat's points for the finished hand and adds them to scores. The local offset
     * is +1 when the dealer side won, -1 when it lost, and 0 for the finished2 case. Its win or
     * loss test looks at seat (currentPlayer + 2) % 3, the seat just before the current one.
     * Points are offset * multiplier * doubled, and the dealer takes twice that with the opposite
     * sign to the others, so the three sum to zero. For example, with multiplier 2 and bid 3, a
     * dealer win gives +12, -6 and -6.
     */
    private void computeScoreChanges() {
        // This local variable hides the static key-repeat counter of the same name.
        int offset = 1;

        if (finished2) {
            offset = 0;
            // finished2 is cleared here, so it only affects one scoring.
            finished2 = false;
        } else if ((currentPlayer + 2) % 3 != dealerIndex) {
            offset = -1;
            if (handSizes[(currentPlayer + 2) % 3] >= 15) {
                bombCount++;
                multiplier <<= 1;
            }
        } else if (handSizes[0] + handSizes[1] + handSizes[2] == 34) {
            bombCount++;
            multiplier <<= 1;
        }

        if (bannerNames == null) {
            bannerNames = new String[3];
        }

        for (int i = 0; i < 3; i++) {
            if (i == dealerIndex) {
                handPoints[i] = offset * multiplier * doubled * 2;
            } else {
                handPoints[i] = -offset * multiplier * doubled;
            }
            this.scores[i] += handPoints[i];

            // Positive points get an explicit plus sign. Zero and negative values use
            // Integer.toString as is.
            if (handPoints[i] > 0) {
                bannerNames[i] = new StringBuffer("+").append(Integer.toString(handPoints[i])).toString();
            } else {
                bannerNames[i] = Integer.toString(handPoints[i]);
            }
        }
    }

    /**
     * Draws the result screen each frame. It scrolls the shared background strips, slides the
     * backdrop down to y = 40, and shows sprite 22 or 23 chosen by resultMode, by whether seat 0
     * gained points, by the dealer and by choice2. Once the slide is done, any key starts the next
     * game: it resets the table, reloads the opponents' scores from their character data, re-arms
     * the opening quotes, and switches the controller to status 16.
     */
    private void updateGame() {
        drawRow(kindIndex[0], kindIndex[1], kindIndex[2]);

        idleFrames2++;

        // The frame counter is capped so that it cannot overflow.
        if (idleFrames2 > 10000) {
            idleFrames2 = 10000;
        }
        // Every 30th frame moves the top strip left one pixel, wrapping from -240 to 240. Every
        // 50th frame moves the two cloud strips instead. When both fall on the same frame, as at
        // frame 149, only the first one runs.
        if (idleFrames2 % 30 == 29) {
            GameController.offset--;

            if (GameController.offset < -240) {
                GameController.offset = 240;
            }
        } else if (idleFrames2 % 50 == 49) {
            GameController.scrollX[0]--;
            GameController.scrollX[1]--;

            if (GameController.scrollX[0] < -43) {
                GameController.scrollX[0] = 240;
            }
            if (GameController.scrollX[1] < -43) {
                GameController.scrollX[1] = 240;
            }
        }

        if (idleY < 40) {
            idleY += 2;
        }
        if (GameController.backgroundImage != null) {
            graphics.drawImage(GameController.backgroundImage, 0, 0, Graphics.LEFT + Graphics.TOP);
        }

        // The background is drawn a second time, clipped to a 36 by 42 area, and then the full 240
        // by 320 clip is restored for the drawing that follows.
        if (GameController.backgroundImage != null) {
            graphics.setClip(0, 54, 36, 42);
            graphics.setColor(0);
            graphics.drawImage(GameController.backgroundImage, 0, 0, Graphics.LEFT + Graphics.TOP);
            graphics.setClip(0, 0, 240, 320);
        }
        GameController.refreshSprite(24);

        if (backdrop != null) {
            graphics.drawImage(backdrop, 120, idleY, Graphics.HCENTER + Graphics.TOP);
        }

        switch (resultMode) {
            case 0:
                if (handPoints[0] > 0) {
                    if (dealerIndex == 0) {
                        if (choice2 == 0) {
                            GameController.refreshSprite(22);
                        } else {
                            GameController.refreshSprite(23);
                        }
                    } else if (dealerIndex == 1) {
                        if (choice2 == 0) {
                            GameController.refreshSprite(23);
                        } else {
                            GameController.refreshSprite(22);
                        }
                    } else {
                        if (choice2 == 0) {
                            GameController.refreshSprite(22);
                        } else {
                            GameController.refreshSprite(23);
                        }
                    }
                } else {
                    if (dealerIndex == 0) {
                        if (choice2 == 0) {
                            GameController.refreshSprite(23);
                        } else {
                            GameController.refreshSprite(22);
                        }
                    } else if (dealerIndex == 1) {
                        if (choice2 == 0) {
                            GameController.refreshSprite(23);
                        } else {
                            GameController.refreshSprite(22);
                        }
                    } else {
                        if (choice2 == 0) {
                            GameController.refreshSprite(22);
                        } else {
                            GameController.refreshSprite(23);
                        }
                    }
                }

                break;
            case 1:
                if (handPoints[0] > 0) {
                    GameController.refreshSprite(22);
                } else {
                    GameController.refreshSprite(22);
                }
                break;
            case 2:
                if (handPoints[0] > 0) {
                }
                GameController.refreshSprite(23);
                break;
        }

        GameController.refreshSprite(37);

        // Keys are ignored until idleY reaches 40, so the backdrop always finishes sliding in
        // first.
        if (idleY >= 40 && GameController.anyKeyPressed()) {
            release();
            reset();
            GameController.animX = 0;
            GameController.animY = 0;
            GameController.animDone = true;
            idleFrames2 = 0;
            // Opponent scores come from the second field of each chosen character's data, parsed
            // as an integer.
            scores[1] = Integer.parseInt(GameTexts.characters[kindIndex[1]][1]);
            scores[2] = Integer.parseInt(GameTexts.characters[kindIndex[2]][1]);
            chooseLayout();

            // waiting makes advanceTurn show the opponents' quotes before dealing. pendingSeat 0
            // stops it from drawing a random starting seat.
            waiting = true;
            pendingSeat = 0;
            nextTurn();
            dealCount = 0;
            GameController.stopSound();
            canvas.setStatus((byte) 16);
        }
    }

    public byte[] kindIndex;

    public boolean active;

    /**
     * Draws the top score and the item panel, whose open, shown and close steps follow sprite 3's
     * sequence: 1 opens, 2 is fully shown, and 3 closes. While sequence 2 shows, it also handles
     * grid navigation, item descriptions, confirming items, and the card-swap picker that item 3
     * starts.
     */
    private void drawScoreboard() {
        GameController.fillTiled(0, 0, 240, 284, GameController.grayImage, 0);

        // Scores below 999 are drawn from x = 26, and larger ones from x = 24. A negative score is
        // drawn as a 7-pixel minus bar followed by its absolute value.
        if (this.scores[0] < 999) {
            if (this.scores[0] < 0) {
                graphics.setColor(0x00F1D7C6);
                graphics.fillRect(26, 10, 7, 1);
                GameController.drawNumber(GameController.topNumImage, -this.scores[0], 38, 7, 1, true);
            } else {
                GameController.drawNumber(GameController.topNumImage, this.scores[0], 26, 7, 1, true);
            }
        } else {
            if (this.scores[0] < 0) {
                graphics.setColor(0x00F1D7C6);
                graphics.fillRect(24, 10, 7, 1);
                GameController.drawNumber(GameController.topNumImage, -this.scores[0], 39, 7, 1, true);
            } else {
                GameController.drawNumber(GameController.topNumImage, this.scores[0], 24, 7, 1, true);
            }
        }

        GameController.refreshSprite(3);

        if (GameController.sprites[3].sequence == 2) {
            int i;
            for (i = 0; i < hintCells.length; i++) {
                // Cell i of the 3-column grid sits at (77 + 43 * (i % 3), 131 + 42 * (i / 3)). For
                // example, cell 4 is at (120, 173).
                GameController.sprites[4].drawFrame(6 + i, 77 + i % 3 * 43, 131 + i / 3 * 42, false, false);
                if (hintCells[i] == 0)
                    GameController.sprites[4].drawFrame(4, 77 + i % 3 * 43, 131 + i / 3 * 42, false, false);
            }
            GameController.refreshSprite(4);
            GameController.drawNumber(GameController.digitsImage, STEP_COUNTS[cursorPos - 1], 117, 231, 0, true);
        }

        graphics.setColor(0x00FFFF00);
        // Two yellow wipe lines grow from opposite edges, one above and one below the bar, as
        // lineX changes.
        graphics.drawLine(0, 250, lineX, 250);
        graphics.drawLine(240 - lineX, 255 + barHeight + 1, 240, 255 + barHeight + 1);

        if (GameController.sprites[3].sequence == 1) {
            lineX += 30;
        } else if (GameController.sprites[3].sequence == 3 && cursorPos != 2) {
            lineX -= 30;
        } else if (GameController.sprites[3].sequence == 2 || GameController.sprites[3].sequence == 3 && cursorPos == 2) {
            // The bar is cleared black while the panel is shown, or while it closes with cursorPos
            // at 2.
            graphics.setColor(0);
            graphics.fillRect(0, 251, 240, barHeight + 5);

            int i;
            if (cursorPos > 0 && !animFrame) {
                String text = GameTexts.itemDescriptions[cursorPos - 1];
                // The description gets a status suffix or is replaced. The override text for
                // cursedFlag comes first, then the in-effect and use-count notes, and finally a
                // message from GameTexts when scores[0] is below the item's cost.
                if (cursedFlag && cursorPos != 5) {
                    text = "公正卡已生效，该道具不可用";
                } else if (playing) {
                    if (cursorPos == 4 && hintCells[cursorPos - 1] == 0 || cursorPos == 5 && hintCells[cursorPos - 1] == 0) {
                        text = new StringBuffer(String.valueOf(text)).append("----已生效").toString();
                    } else if (cursorPos == 6 && cardState == 1) {
                        text = new StringBuffer(String.valueOf(text)).append("----已使用一次").toString();
                    } else if (cursorPos == 6 && hintCells[cursorPos - 1] == 0) {
                        text = new StringBuffer(String.valueOf(text)).append("----已使用两次").toString();
                    } else {
                        if (this.scores[0] < STEP_COUNTS[cursorPos - 1]) {
                            text = GameTexts.eventMessages[15];
                        }
                    }
                } else {
                    if (this.scores[0] < STEP_COUNTS[cursorPos - 1]) {
                        text = GameTexts.eventMessages[15];
                    } else if (cursorPos == 3 && choiceC > 0) {
                        text = new StringBuffer(String.valueOf(text)).append("----已使用").append(choiceC).append("次").toString();
                    }
                }
                GameController.drawMarquee(text, 258, 16777215);
            } else if (animFrame) {
                // For the first 20 frames the swap picker shows a prompt. Any key cuts it short.
                if (choiceB < 20) {
                    ++choiceB;
                    graphics.setFont(GameController.textFont);
                    graphics.setColor(0x00FFFFFF);
                    graphics.drawString("请选择需要被换掉的牌", 120, 258, 1 | 16);

                    if (GameController.anyKeyPressed())
                        choiceB = 20;
                } else {
                    int px = 120 - 8 * ((handSizes[0] + 1) / 2) - 2;
                    for (i = 0; i < handSizes[0]; i++) {
                        // The card about to be swapped is drawn 4 pixels higher.
                        if (i == choiceA)
                            drawCard(handCards[0][i], px + 8 * i, 251);
                        else
                            drawCard(handCards[0][i], px + 8 * i, 255);
                    }

                    if (GameController.keyPressed(131072) || GameController.keyPressed(32768)) {
                        animFrame = false;
                    } else if (GameController.keyPressed(8) || GameController.keyPressed(1024)) {
                        // Moving wraps within seat 0's hand. For example, with 17 cards, moving
                        // left from 0 gives (-1 + 17) % 17 = 16.
                        choiceA = (byte) ((++choiceA) % handSizes[0]);
                    } else if (GameController.keyPressed(4) || GameController.keyPressed(256)) {
                        choiceA = (byte) ((--choiceA + handSizes[0]) % handSizes[0]);
                    } else if (GameController.keyPressed(65536) || GameController.keyPressed(1048576) || GameController.keyPressed(512)) {
                        // swap the chosen card with a random card of a random opponent
                        choiceC++;
                        byte temp = handCards[0][choiceA];
                        // The card comes from a random position in a random opponent's hand (seat
                        // 1 or 2), and seat 0's chosen card goes to that opponent in its place.
                        int seat = GameController.randomInt(1, 2);
                        int j = GameController.randomInt(0, handSizes[seat] - 1);
                        byte cardB = handCards[seat][j];
                        removeCard(handCards[0], (int) choiceA);
                        // insertIndex is reset before each insertCard, and each changed hand is
                        // refreshed and its analyser rebuilt right after the insert.
                        insertIndex = 0;
                        insertCard(handCards[0], cardB);
                        refreshPile(0);
                        seats[0].rebuild();
                        removeCard(handCards[seat], j);
                        insertIndex = 0;
                        insertCard(handCards[seat], temp);
                        refreshPile(seat);
                        seats[seat].rebuild();
                        // After the swap, only the card just received is marked as selected, and
                        // the pointer moves onto it.
                        for (i = 0; i < handSizes[0]; i++) {
                            if (handCards[0][i] == cardB) {
                                selectedFlags[i] = 1;
                                cursor = (byte) i;
                            } else {
                                selectedFlags[i] = 0;
                            }
                        }
                        GameController.playSound((byte) 4, 1);
                        animFrame = false;
                        // The swap ends by closing the panel, and the return skips the rest of
                        // this frame's input.
                        GameController.sprites[3].setSequence(3);
                        return;
                    }
                }

            }

        }
        if (GameController.sprites[3].sequence == 2 && !animFrame) {
            if (GameController.keyPressed(131072) || GameController.keyPressed(32768)) {
                GameController.sprites[3].setSequence(3);
                cursorPos = 0;
            } else if (GameController.keyPressed(8) || GameController.keyPressed(1024)) {
                // Moving right or left wraps through cells 1 to 6.
                cursorPos = ++cursorPos > 6 ? 1 : cursorPos;
                GameController.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                GameController.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                GameController.marqueeWidth = 0;
            } else if (GameController.keyPressed(4) || GameController.keyPressed(256)) {
                cursorPos = --cursorPos <= 0 ? 6 : cursorPos;
                cursorPos = cursorPos > 6 ? 1 : cursorPos;
                GameController.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                GameController.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                GameController.marqueeWidth = 0;
            } else if (GameController.keyPressed(1) || GameController.keyPressed(64)) {
                // Moving up goes back one row only while the result stays at 1 or above. For
                // example, 5 goes to 2, but 2 would give -1, so it stays at 2.
                cursorPos -= 3;
                if (cursorPos > 0) {
                    GameController.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                    GameController.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                    GameController.marqueeWidth = 0;
                } else {
                    cursorPos += 3;
                }
            } else if (GameController.keyPressed(2) || GameController.keyPressed(4096)) {
                // Moving down only happens while the result stays at 6 or below. For example, 2
                // goes to 5, while 5 stays at 5.
                cursorPos += 3;
                if (cursorPos < 7) {
                    GameController.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                    GameController.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                    GameController.marqueeWidth = 0;
                } else {
                    cursorPos -= 3;
                }
            } else if (hintCells[cursorPos - 1] > 0 && this.scores[0] >= STEP_COUNTS[cursorPos - 1]) {
                if (GameController.keyPressed(65536) || GameController.keyPressed(1048576) || GameController.keyPressed(512)) {
                    if (playing) {
                        GameController.playSound((byte) 4, 1);
                        updatePhase();
                    } else {
                        // Outside play, item 3 opens the swap picker, starting on the last card,
                        // as long as fewer than 5 swaps have been done. Any other item plays the
                        // sound and closes the panel.
                        if (cursorPos == 3 && choiceC < 5) {
                            if (!animFrame) {
                                animFrame = true;
                                choiceA = (byte) (handSizes[0] - 1);
                                choiceB = 0;
                                return;
                            }
                        }

                        GameController.playSound((byte) 4, 1);
                        GameController.sprites[3].setSequence(3);
                    }
                }
            }
        }
    }
}
