/*
 * Holds the state and drawing helpers for a three-seat card table screen. The constructor sets
 * default field values and then calls reset. reset allocates the per-seat arrays only where they
 * are still null, refills them for a new round, and ends by calling nextTurn, which picks the next
 * mode through setState. release hands each seat group its clear call and then drops every array,
 * so the next reset rebuilds them. chooseLayout and applyMode position and animate opponent
 * sprites 22 and 23 through GameCanvas statics, and drawRow and drawImage paint player images on a
 * 240 by 320 clip. The static fields mode, levelIndex, nextAction and strategy are shared by every
 * instance, and reset clears the last two.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CardGameScreen {
   public Graphics graphics;
   public int cardWidth;
   /**
    * Height of the black bar drawn between the two yellow lines at y 250 and y 256 + barHeight.
    */
   public int barHeight;
   /**
    * Holds the three cards dealInitialCards draws before dealing the hands. sortedBottomCards keeps a
    * sorted copy of them.
    */
   public byte[] bottomCards;
   /**
    * The first deckSize entries are the cards still available. takeCardFromDeck shrinks this
    * prefix by one per draw.
    */
   /**
    * Card ids 0 to 53, written in identity order by reset. deckSize is kept beside it as the count
    * of ids in use.
    */
   public byte[] deck;
   public byte deckSize;
   /**
    * One hand analyser per seat. updateBidding reloads it with setCards, and the AI bidding reads
    * its quads, singles and straightRanks lists.
    */
   /**
    * Indexed by seat 0..2. Each entry exposes rank lists (singles, pairs, triples, quads,
    * straightRanks, pairRunRanks, tripleRunRanks) and an allGroups object with lists of the same
    * names plus jokers, which the searches read instead when hasThreat is set or the tag is 1 or
    * 2.
    */
   /**
    * Per-seat rank lists (allGroups.quads, allGroups.jokers, allGroups.pairs, quads, jokers) that
    * decide what each seat can play.
    */
   public CardGroup[] seats;
   public CardGroup[] altSlots;
   /**
    * One entry per seat; scores[0] is compared with each level's required score and with
    * multiples of canvas.valueCap to pick the backdrop tier.
    */
   /**
    * Running totals per seat. computeScoreChanges adds handPoints to them, and starting a new
    * game reloads seats 1 and 2 from character data while keeping seat 0's total.
    */
   /**
    * scores[0] decides which frame sprite 2 shows after a skill or a prompt. scores[1] is saved
    * into savedScore or restored from it when nextAction 1 is confirmed.
    */
   /**
    * Only indexes 1 and 2 are written in this file, by chooseLayout, always with two of the values
    * 30, 60 and 90.
    */
   public int[] scores = new int[3];
   /**
    * When nextAction 1 is confirmed, scores[1] is copied here in gameMode 0 and copied back in
    * other modes.
    */
   public int savedScore;
   /**
    * One row per seat, sorted in sortCards order. Only the first handSizes[seat] entries count,
    * and the skill code caps a hand at 20 cards.
    */
   /**
    * Card values per seat, valid up to handSizes[seat]. value % 13 is the rank matched against
    * the group lists, and values of 52 and above are treated apart in the attachment fallbacks of
    * strategies 9 and 11.
    */
   /**
    * Cards in each player's hand, indexed by player and then position; only the first
    * handSizes[player] entries count.
    */
   /**
    * Card codes per seat. Codes below 52 carry their rank as code % 13, and codes of 52 or more
    * never match any rank search below.
    */
   /**
    * handCards[p] holds seat p's cards. Only the first handSizes[p] entries are live, and the code
    * stops adding cards once a hand reaches 20.
    */
   /**
    * One row per seat, each with room for 20 card ids, while reset sets the matching handSizes
    * entry to 17.
    */
   public byte[][] handCards;
   /**
    * Count of valid cards in each handCards row; every removal in playTurn decrements it by one.
    */
   /**
    * Live card count of each hand. planMove lowers it as it removes cards, and every rank search
    * scans handCards only below this bound.
    */
   public int[] handSizes;
   public byte[] marks;
   /**
    * Raised or selected markers for seat 0, indexed by hand position rather than by card value. A
    * 1 draws that card 5 pixels higher.
    */
   /**
    * One entry per hand index of seat 0: 1 marks a card chosen by the current selection step.
    * Seat 0's cards are only marked here, never moved or removed.
    */
   /**
    * One flag per position in the current hand, where 1 marks a card chosen for play; entries are
    * removed in step with the hand so flags stay aligned with cards.
    */
   /**
    * Flags by hand position for seat 0. planMove sets 1 on each card it proposes, instead of
    * removing the card.
    */
   public byte[] selectedFlags;
   /**
    * Set to 1 once a seat's hand has been loaded into its analyser for this bidding round. The
    * end of bidding sets it back to 0 so that the next round loads the hand again.
    */
   /**
    * Zeroed for a seat that plays two jokers or a quad taken from allGroups, and for
    * currentPlayer at the end of every acted turn.
    */
   public byte[] groupsLoaded;
   /**
    * Reset to zero for the player after a committed play of type 5 or 6.
    */
   public byte[] passedType;
   /**
    * When 1 for seat 1 or 2, a sprite is drawn in place of the pile image beside that seat's
    * stacked backs.
    */
   /**
    * Set to 1 once a seat ends a turn with two cards or fewer. Nothing here clears it, and many
    * pass tests read it for the dealer, the acting seat and its neighbours.
    */
   /**
    * Read at the third seat index 3 - seat - dealerIndex. A 1 there makes a non-dealer seat lead
    * the rank of its last hand card.
    */
   /**
    * Only read for the landlord here: a value of 1 lets a non-landlord seat lead its pair in the
    * fallback routine.
    */
   public byte[] fewCardsLeft;
   /**
    * Together with a last-play size of 0, a value of 1 makes drawLastPlays show the pass image
    * for that seat.
    */
   /**
    * 1 when a seat passed on the combination on the table. Case 8 sets it directly, and a seat's
    * flag is cleared when the turn rotates to it.
    */
   /**
    * Per-player flag where 1 means that player has passed; it is cleared for the next player on
    * commit.
    */
   /**
    * A computer seat with 0 here that chose nothing is made to throw a card at the end of
    * planMove.
    */
   public byte[] passed;
   /**
    * When 1, that side seat's hand is drawn face up in a vertical column instead of as stacked
    * backs.
    */
   public byte[] faceUp;
   /**
    * Reset to 0 whenever seat 0 raises or lowers a card.
    */
   /**
    * Selection step for seat 0. Values 1 to candidates.size() pick a logged rank; in the quad cases the
    * next value can pick the two jokers, and any step past that sets it back to 0. Seat 0's logic
    * runs only while this is non-zero.
    */
   /**
    * Zero selects full validation, and above zero a play only updates type and rank; it is reset
    * to zero after every committed play.
    */
   public byte phase;
   /**
    * Cards each seat put down most recently. comboSizes gives how many entries of each row are
    * valid.
    */
   /**
    * Cards each seat has put on the table this turn, filled from index 0 upward. comboSizes says
    * how many are valid, and the incoming seat's entries are zeroed when the turn rotates.
    */
   /**
    * Per-player buffer of the combination being submitted, whose first comboSizes[player] entries
    * hold it; comboSizes[1] and comboSizes[2] are also read as the other players' standing plays.
    */
   /**
    * Cards each seat put down, filled from index comboSizes[seat] upward.
    */
   public byte[][] playedCards;
   /**
    * Count of valid cards in each playedCards row; the acting seat's count is zeroed at the start
    * of its turn.
    */
   public int[] comboSizes;
   /**
    * Chooses which branch of update() runs each frame. It is static, so every instance shares it;
    * case 0 sets up a level, 4 runs play turns and 5 counts down to the result.
    */
   /**
    * Static, so setState's last value is visible to every screen instance and survives reset.
    */
   public static byte mode;
   /**
    * Cleared after every committed play; while false in the later phase, with an opponent not yet
    * passed, a play keeps the existing type.
    */
   public boolean active;
   public boolean waiting;
   public byte roundCount;
   /**
    * Selected level 0..2, wrapped by the level-select inputs and read again on the result screen.
    */
   /**
    * Seat index 0 to 2. When gameMode is 2, chooseLayout reads it. Otherwise chooseLayout
    * overwrites it, and applyMode switches on it.
    */
   public static byte levelIndex = 0;
   public static int counter = 0;
   /**
    * Becomes true once the player confirms an unlocked level in mode 0; while it is false the
    * selection rows keep drawing, and afterwards the black transition counts frames.
    */
   public boolean levelChosen = false;
   private Image backdrop;
   /**
    * Backdrop tier 0 to 2 taken from scores[0] against canvas.valueCap.
    */
   public byte stageTier = 0;
   private GameCanvas canvas;
   /**
    * Counts frames of seat 0's turn in mode 4; at 50, 150 and 300 an opponent quote may pop up,
    * and it wraps to 0 at 400.
    */
   /**
    * Reset to zero whenever a non-empty selection is submitted.
    */
   public int idleTicks;
   /**
    * Counts black frames after a level is confirmed; setup runs on the ninth.
    */
   public static int frameCount = 0;
   /**
    * Frame counter for the top-panel rotation; it starts sliding after 99 and resets to 0
    * whenever a slide completes.
    */
   private int panelTimer;
   /**
    * Index 0, 1 or 2 of the top panel currently being swapped out.
    */
   private int activePanel;
   private int layoutVariant;
   private int pick;
   private String label;
   /**
    * Seat order filled by chooseLayout. In every branch its three entries are a permutation of 0,
    * 1 and 2.
    */
   public int[] ranking;
   /**
    * Vertical offsets of the three top panels, held between -35 (hidden) and 0 (shown).
    */
   private int slotsPanelY;
   private int bonusPanelY;
   private int bannerPanelY;
   /**
    * Number of cards currently drawn for the seat being painted. Every seat shares it, and every
    * seat grows together during the deal.
    */
   public int cardCount;
   /**
    * Shared frame clock. During the deal it paces one card every four frames, and afterwards seat
    * 0's branch uses it to time sorting and the change of state.
    */
   public int frameCounter;
   /**
    * True during the short pause after the deal, while seat 0 still shows card backs.
    */
   public boolean busy;
   /**
    * False while the deal animation is still adding cards. Once true, each seat shows its real
    * hand size.
    */
   public boolean dealDone;
   /**
    * One x, y pair per seat.
    */
   /**
    * Anchor point for each seat's last-play area. The pass image is centred at seat 0's point,
    * right-aligned at seat 1's and left-aligned at seat 2's.
    */
   public static final int[][] PLAY_POSITIONS = new int[][]{{120, 215}, {157, 155}, {65, 185}};
   /**
    * Hand position of seat 0 that the pointer is on.
    */
   /**
    * Reset to 0 whenever the turn rotates.
    */
   public byte cursor;
   /**
    * Count of frames a move key has been held. It is static and shared, and it drives auto-repeat
    * in moveSelection.
    */
   public static byte keyHoldFrames;
   /**
    * Anchor per seat for the turn marker sprite. updateTurnMarker adds 10 to both coordinates.
    */
   public static final int[][] MARKER_POSITIONS = new int[][]{{110, 220}, {135, 160}, {65, 187}};
   /**
    * Deal request from advanceTurn. drawBoard consumes it in mode 0.
    */
   public boolean dealt;
   public boolean skipNextScore;
   /**
    * Incremented before currentPlayer is taken as rotation % 3. A negative value makes
    * updateItemPrompt go to state 0 instead of state 1.
    */
   /**
    * Starts at -1 in the constructor, which makes nextTurn call setState(0) until something sets
    * rotation to zero or more. reset never changes it.
    */
   public int rotation;
   /**
    * Seat that speaks the result quote; when it is 0, a random opponent speaks instead.
    */
   /**
    * Seat that won the bidding, which is the seat the scoring treats as dealer.
    */
   /**
    * Seat of the dealer. handleSkill and showSkillReaction use it to choose which opponent receives a
    * card or shows the popup.
    */
   /**
    * Seat whose hand size and position relative to the acting seat drive most of the pass
    * decisions below.
    */
   public byte dealerIndex;
   /**
    * Seat whose turn it is, kept in 0..2 by the % 3 steps.
    */
   /**
    * Seat whose turn it is, 0..2. It advances modulo 3 only after a non-zero seat acts or after
    * seat 0 has passed.
    */
   /**
    * Index of the player whose selection is processed; it is incremented on a committed play.
    */
   public byte currentPlayer;
   /**
    * Number of bids taken in this round. Bidding ends when it reaches 3.
    */
   public byte bidsTaken;
   /**
    * Highest bid so far, from 0 to 3. It also scales the points in computeScoreChanges, and it
    * greys out the lower options in the bid panel.
    */
   public byte highestBid;
   public byte bidLevel;
   public byte choice;
   public static final int[][] LORD_POSITIONS = new int[][]{{50, 300}, {215, 200}, {0, 200}};
   /**
    * Score multiplier. computeScoreChanges doubles it with a left shift on each bomb condition.
    */
   /**
    * Shifted left by doubleCardUses when a waiting round resumes, so a doubleCardUses of 2 multiplies it by
    * four.
    */
   public byte multiplier;
   public byte bombPlays;
   public byte rocketPlays;
   /**
    * Frames the current bidder has spent. The AI seats wait until it reaches 10, and it is reset
    * to 0 after every bid.
    */
   public byte bidFrames;
   /**
    * Points gained or lost by each seat in the last hand. They are signed, and the dealer's share
    * is twice each other seat's share in magnitude.
    */
   public int[] handPoints;
   public String[] bannerNames;
   public boolean darkBackdrop;
   /**
    * Keeps handPoints[0] from the last result screen.
    */
   public static int lastPoints = 0;
   /**
    * Frame counter for the result screen, set back to 0 when it reaches 50.
    */
   public static byte resultDelay;
   private int scrollFrames;
   private int backdropY;
   /**
    * Remaining uses of each of the six items. A 0 draws the used-up overlay on that cell and
    * blocks confirming the item.
    */
   /**
    * Six cells laid out three per row, matching how updateItemPrompt positions sprite 4 with % 3
    * and / 3.
    */
   public byte[] itemsLeft;
   public byte hintIndex;
   /**
    * Selected item cell in the panel, from 1 to 6, with 0 meaning none. Index cursorPos - 1 reads
    * ITEM_COSTS, itemsLeft and GameText.itemDescriptions.
    */
   public int cursorPos;
   /**
    * Current length of the mode 13 bars.
    */
   /**
    * Length of the yellow wipe lines above and below the item bar. It grows by 30 per frame while
    * the panel opens and shrinks by 30 while it closes.
    */
   /**
    * Width of the yellow lines in the skill bar. handleSkill grows or shrinks it by 30 per frame.
    */
   public int lineX;
   /**
    * True while the card-swap picker of item 3 owns the bar and its keys.
    */
   public boolean swapPicking;
   /**
    * Hand position of seat 0 that the swap picker currently points at.
    */
   public byte swapCursor;
   /**
    * Frames the swap prompt has been shown. It is capped at 20, and any key jumps straight to 20.
    */
   /**
    * Counts frames up to 50 while the card-selection message shows for kinds 2 and 3. handleSkill
    * sets it back to 0 when the bar closes.
    */
   public byte barMessageFrames;
   /**
    * Number of card swaps done. Item 3 can only be started while this is below 5.
    */
   public byte swapCount;
   /**
    * Cost of each item, compared with scores[0] and drawn under the item grid.
    */
   /**
    * Cost of each nonzero cursorPos, read at cursorPos - 1 and deducted from scores[0].
    */
   public static final int[] ITEM_COSTS = new int[]{3, 2, 2, 5, 5, 5};
   /**
    * Index of the highlighted card in seat 0's hand during skills 1 and 2. It wraps modulo
    * handSizes[0].
    */
   public byte skillCursor;
   /**
    * True while the mode 13 bars are growing; it is cleared for the shrink and set again at the
    * end.
    */
   /**
    * True while the skill bar is opening (lineX grows) and false while it closes. When the
    * closing animation reaches 0 it is set back to true.
    */
   public boolean barOpening;
   public byte pauseMenuIndex;
   public boolean over;
   public static int idleFrames = 0;
   /**
    * For values 1 to 3 it is a 1-based index into MESSAGES. It also picks the branches of
    * updateMenu, where 4 and 5 lead to the blackout transitions.
    */
   /**
    * Set to 3 just before setState(8) when the current player submits nothing while another play
    * is down.
    */
   public static byte nextAction;
   /**
    * Vertical positions of the start-menu items and of the pointer, indexed by menu item.
    */
   private int[] menuItemY;
   public static final String[] MESSAGES = new String[]{"确定返回主菜单？", "确定退出游戏？", "确定过牌？", "资金不足无法比赛", "挑战成功"};
   public boolean skipped;
   /**
    * Index into GameText.skillDescriptions. The value 16 means no prompt is pending, and
    * drawPrompt sets it back to 16 when its banner finishes.
    */
   public byte skillPrompt;
   public String targetName;
   public int promptHeight;
   /**
    * A value of 0 means the viewer is still choosing a seat. Otherwise it is 1 or 2, taken from
    * the frame of sprite 7 plus one.
    */
   public byte viewedSeat;
   /**
    * Frame counter for the hand-view timeout in updateViewHand. Because it is reset once it
    * passes 125, the byte never overflows.
    */
   public byte viewTimer;
   /**
    * insertCard starts its search here and moves it just past each card it places. A sorted batch
    * therefore goes in with one forward scan. It must be set to 0 before each new batch, as every
    * caller does.
    */
   public int insertStart;
   /**
    * Three cards that go to the winning bidder's hand when bidding ends.
    */
   public byte[] sortedBottomCards;
   /**
    * Size parameter of the combination on the table. Run searches need comboLength - 4 consecutive
    * straightRanks, comboLength - 2 pairRunRanks or comboLength - 1 tripleRunRanks, and strategies 9
    * and 10 attach comboLength singles or pairs.
    */
   /**
    * Number of units in the current combination: cards in a run of singles, pairs in a pair run,
    * triples in a triple run, and 1 for most single-unit types.
    */
   /**
    * Group count of the last computer play: 1 for a single, pair, triple or bomb, otherwise the
    * number of ranks in the sequence.
    */
   public int comboLength;
   /**
    * Rank that must be beaten; every value added to candidates is strictly above it, and for runs the
    * logged value is the run's top rank. A non-zero seat sets it when it plays a quad, and case 8
    * resets it to 0 after two passes in a row.
    */
   /**
    * Rank that a following play of the same type must exceed: value % 13 for ordinary cards, the
    * whole value (52 or more) for a lone high card, and 53 for the four-card type 13.
    */
   public int comboRank;
   /**
    * Cycles 0..6 on input and resets to 0 when the lead becomes free.
    */
   /**
    * Reset to 0 in updateMenu when two seats in a row have passed, together with comboRank and
    * comboLength.
    */
   /**
    * Type of the combination on the table, shared by every instance because it is static. Case 8
    * sets it to 0 after two passes in a row, a two-joker play sets it to 8, and a quad taken from
    * allGroups under 13 sets it to 7.
    */
   /**
    * Type code of the current combination as classified below: 1 run of singles, 2 run of pairs,
    * 3 run of triples, 4 triple, 5 pair, 6 single, 7 four of a rank, 8 two cards of 52 or more, 9
    * triples with one extra card each, 10 triples with a pair each, 11 triple plus one, 12 triple
    * plus pair, and 13 the special four-card and six-card types.
    */
   /**
    * Static, so one value is shared by every instance; checkCombination and rateCandidate write it
    * and reactToTurn branches on it.
    */
   /**
    * Entry case for planMove on input, and the kind of play chosen on output: 1 to 3 are
    * straights of singles, pairs and triples, 4 a triple, 5 a pair, 6 a single, 7 a bomb, 9 to 12
    * the kicker variants.
    */
   /**
    * This field is static, so it is shared by all instances. pickBid uses it as an index into
    * extraFlags, and playAi case 8 resets it to 0.
    */
   public static byte strategy;
   /**
    * When nonzero in the later-phase path, it replaces strategy once and is then cleared.
    */
   /**
    * For seat 0, which keeps strategy 3, 4 or 6, this tells which variant was marked (8 to 12).
    * Every other outcome leaves it at zero.
    */
   public static byte pendingStrategy;
   /**
    * Delay counter for non-zero seats: starting from 0, a seat acts on the sixteenth call that
    * passes the readiness checks.
    */
   public byte aiDelay;
   /**
    * Gate for the whole turn. The idle timer sets it only for non-zero seats and never for seat
    * 0, and it is cleared after each acted turn.
    */
   public boolean moved;
   /**
    * When true, the candidate searches read the seat's allGroups lists instead of its own lists.
    * It is cleared at the end of every acted turn.
    */
   public boolean hasThreat;
   /**
    * Emptied whenever seat 0 passes.
    */
   /**
    * Emptied with removeAllElements when a seat passes in updateMenu.
    */
   /**
    * Candidate ranks as Integer objects for the turn in progress. playTurn fills it only while it
    * is empty, so later calls for the same seat reuse the first list; it is emptied only when the
    * turn rotates. Non-zero seats always take element 0, and seat 0 steps through it by phase.
    */
   /**
    * Emptied after each committed play.
    */
   /**
    * Integer ranks tried before singles and pairs; a value below 52 matches any hand card whose
    * value % 13 equals it, a value of 52 or more matches only that exact card.
    */
   public Vector candidates;
   /**
    * Rank tested against hand cards when attachments are picked for strategies 9, 11 and 12:
    * strategy 9 keeps back the comboLength ranks ending at it, 11 keeps back cards of this rank, and
    * 12 skips a pair of this rank.
    */
   /**
    * Set to the starting rank whenever patterns 9 to 13 are played.
    */
   public int lastRank;
   /**
    * Character kind per seat; it indexes GameText.characterQuotes and drives drawRow and the AI
    * skill rules.
    */
   /**
    * Per-seat kind value. It picks the branch in handleSkill, the sprite at 11 + kind, and the
    * row of GameText.characterQuotes used for that seat's popup.
    */
   /**
    * Row of GameText.characters for each seat; column 9 of that row is parsed as the seat's tag.
    * Never read for seat 0.
    */
   /**
    * kindIndex[p] selects seat p's row in GameText.characters and also chooses which branch playAi
    * runs for that seat.
    */
   /**
    * A value of 2 keeps the seat before the landlord from taking the middle candidate.
    */
   /**
    * Filled by chooseLayout with a permutation of 0, 1 and 2, and entry 0 always ends up equal to
    * levelIndex.
    */
   public byte[] kindIndex;
   /**
    * When set, computer seats may use sequences and triples only if the top rank stays below 10
    * or 11, depending on the kind.
    */
   public boolean followLocked;
   public boolean forceLead;
   /**
    * Zeroed at the end of every turn that acts; may be null, which the clearing step checks for.
    */
   public byte[] extraFlags;
   /**
    * Counts cards taken for the group being built: 2 for a pair, 4 for a quad. It is reset when
    * the group is complete, and because it is a field it keeps a partial count if a loop ends
    * before the group fills.
    */
   /**
    * Cards matched toward the current group of 2, 3 or 4. It is reset only when a group fills, so
    * a search that ends early leaves its count for the next search.
    */
   /**
    * Counts cards taken for the current rank and goes back to 0 when a group fills, so it carries
    * between loops and calls.
    */
   public byte groupCounter;
   /**
    * When set, the item bar describes every item except item 5 as unusable.
    */
   public boolean fairCardActive;
   /**
    * When 1, item 6 is described as used once.
    */
   /**
    * Counted up to 2 by cursorPos 6 and used as the shift amount for multiplier.
    */
   public byte doubleCardUses;
   /**
    * Per seat; a nonzero value blocks the AI skill, and for seat 0 it sends the skill input to
    * mode 13.
    */
   /**
    * Set to 1 for a seat once its skill has been applied.
    */
   public byte[] skillUsed;
   public byte[] playerStacks;
   public boolean forcePass;

   /**
    * Acts only when gameMode is 1 or 2 and does nothing otherwise. For example, rotation 2 is
    * pre-incremented to 3, so currentPlayer becomes 3 % 3 = 0 and mode 1 is entered. It runs as
    * the last step of reset, so it overrides the currentPlayer value of 0 that reset just stored.
    */
   private void nextTurn() {
      if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 1) {
         this.waiting = false;
         this.roundCount++;
         if (this.rotation >= 0) {
            this.currentPlayer = (byte)(++this.rotation % 3);
            this.setState((byte)1);
         } else {
            this.setState((byte)0);
         }
      }
   }

   /**
    * The null check lets release be called twice, or before reset has built the seats. Each seat's
    * update runs before its reference is dropped.
    */
   private void release() {
      if (this.seats != null) {
         for (int i = 0; i < 3; i++) {
            this.seats[i].clear();
         }
      }

      // Every array nulled here is rebuilt by the next reset, because each allocation there is
      // guarded by a null check. playerStacks and skillUsed are rebuilt on every reset regardless.
      this.seats = null;
      this.altSlots = null;
      this.bottomCards = null;
      this.sortedBottomCards = null;
      this.handCards = null;
      this.playedCards = null;
      this.handSizes = null;
      this.comboSizes = null;
      this.groupsLoaded = null;
      this.passedType = null;
      this.fewCardsLeft = null;
      this.faceUp = null;
      this.handPoints = null;
      this.bannerNames = null;
      this.selectedFlags = null;
      this.deck = null;
      this.candidates = null;
      this.playerStacks = null;
      this.skillUsed = null;
      // This is only a request for collection once the references are gone. No memory is freed
      // immediately.
      System.gc();
   }

   /**
    * Plain field defaults are assigned first. canvas and graphics are stored before reset runs, so
    * the screen is fully wired before the first nextTurn and setState.
    */
   public CardGameScreen(GameCanvas canvas) {
      GameCanvas.randomInt(20, 50);
      this.panelTimer = 0;
      this.activePanel = 0;
      this.layoutVariant = 0;
      this.pick = 0;
      this.ranking = new int[3];
      this.slotsPanelY = 0;
      this.bonusPanelY = -35;
      this.bannerPanelY = -35;
      this.cursor = 0;
      // A rotation of -1 sends the first nextTurn to mode 0 rather than advancing a player.
      this.rotation = -1;
      this.multiplier = 1;
      this.scrollFrames = 0;
      this.backdropY = -44;
      this.itemsLeft = new byte[6];
      this.barOpening = true;
      this.menuItemY = new int[]{70, 100, 130, 160};
      this.skillPrompt = 16;
      this.targetName = "";
      this.lastRank = 0;
      this.kindIndex = new byte[3];
      this.followLocked = true;
      this.forceLead = false;
      this.canvas = canvas;
      this.cardWidth = 20;
      this.barHeight = 28;
      this.graphics = GameCanvas.screen;
      this.reset();
   }

   /**
    * Allocation happens only on first use or after release, while the per-round values are
    * rewritten every time, so repeated calls reuse the same arrays.
    */
   public final void reset() {
      if (this.seats == null) {
         this.seats = new CardGroup[3];
         this.altSlots = new CardGroup[3];

         for (int i = 0; i < 3; i++) {
            this.seats[i] = new CardGroup();
            this.altSlots[i] = new CardGroup();
         }
      }

      // sortedBottomCards is created under the bottomCards check, so the two are always allocated or
      // skipped together.
      if (this.bottomCards == null) {
         this.bottomCards = new byte[3];
         this.sortedBottomCards = new byte[3];
      }

      // This single guard also creates handSizes, comboSizes, groupsLoaded, passedType, fewCardsLeft, passed,
      // faceUp and handPoints. A non-null handCards therefore implies that all of these exist.
      if (this.handCards == null) {
         this.handCards = new byte[3][];
         this.playedCards = new byte[3][];

         for (int i = 0; i < 3; i++) {
            this.handCards[i] = new byte[20];
            this.playedCards[i] = new byte[20];
         }

         this.handSizes = new int[3];
         this.comboSizes = new int[3];
         this.groupsLoaded = new byte[3];
         this.passedType = new byte[3];
         this.fewCardsLeft = new byte[3];
         this.passed = new byte[3];
         this.faceUp = new byte[3];
         this.handPoints = new int[3];
      }

      if (this.selectedFlags == null) {
         this.selectedFlags = new byte[20];
      }

      // The selection marks are cleared on every call, so no highlighted card carries over into a
      // new round.
      for (int i = 0; i < 20; i++) {
         this.selectedFlags[i] = 0;
      }

      // This resets each seat's counters, while the card bytes in handCards and playedCards are
      // left as they were.
      for (int i = 0; i < 3; i++) {
         this.handSizes[i] = 17;
         this.comboSizes[i] = 0;
         this.groupsLoaded[i] = 0;
         this.passed[i] = 0;
         this.faceUp[i] = 0;
      }

      if (this.deck == null) {
         this.deck = new byte[54];
      }

      // The deck is restored to ids 0 to 53 in order, and deckSize 54 marks every id as present.
      for (int i = 0; i < 54; i++) {
         this.deck[i] = (byte)i;
      }

      this.deckSize = 54;
      this.cardCount = 0;
      this.frameCounter = 0;
      this.busy = false;
      this.dealDone = false;
      // The value 3 lies outside the seat indexes 0 to 2 used by the per-seat arrays.
      this.dealerIndex = 3;
      this.currentPlayer = 0;
      this.choice = 0;
      this.highestBid = 0;
      this.bidsTaken = 0;
      this.multiplier = 1;
      this.bombPlays = 0;
      this.rocketPlays = 0;
      this.bidFrames = 0;
      this.idleTicks = 0;
      this.phase = 0;
      // nextAction and strategy are static, so clearing them here also affects any other instance.
      nextAction = 0;
      this.pauseMenuIndex = 0;
      this.aiDelay = 0;
      strategy = 0;
      // The existing Vector is emptied rather than replaced, so anything holding a reference to
      // candidates sees it cleared.
      if (this.candidates == null) {
         this.candidates = new Vector();
      } else {
         this.candidates.removeAllElements();
      }

      this.active = true;
      this.fairCardActive = false;
      this.doubleCardUses = 0;
      // These are static flags on Actor, switched on for every actor when a round starts.
      Actor.animationDone = true;
      Actor.enabled = true;
      this.playerStacks = new byte[3];
      this.skillUsed = new byte[3];
      // This must stay last, because it may call setState, which should see a fully reset round.
      this.nextTurn();
   }

   /**
    * Stores the new mode in the static field and then runs that mode's entry side effects. Mode 1
    * plays sound 5 unless skipped is set. Mode 7 puts sprite 26 at 120,170 and zeroes idleFrames.
    * Mode 14 rewinds GameCanvas.scrollIndex and arrowOffset. Any other mode only records the value.
    */
   public final void setState(byte newMode) {
      mode = newMode;
      if (mode == 1 && !this.skipped) {
         GameCanvas.playSound((byte)5, 1);
      }

      switch (mode) {
         case 7:
            GameCanvas.sprites[26].posX = 120;
            GameCanvas.sprites[26].posY = 170;
            idleFrames = 0;
            break;
         case 14:
            GameCanvas.scrollIndex = 0;
            GameCanvas.arrowOffset = 0;
            break;
      }
   }

   /**
    * Restarts sprites 23 and 22 with sequence numbers chosen by levelIndex. levelIndex 0 gives both
    * sequence 1. levelIndex 1 gives sprite 22 sequence 2. levelIndex 2 gives sprite 23 sequence 2.
    * Any other value leaves both sprites untouched.
    */
   private static void applyMode() {
      switch (levelIndex) {
         case 0:
            GameCanvas.sprites[23].restartSequence(1);
            GameCanvas.sprites[22].restartSequence(1);
            break;
         case 1:
            GameCanvas.sprites[23].restartSequence(1);
            GameCanvas.sprites[22].restartSequence(2);
            break;
         case 2:
            GameCanvas.sprites[23].restartSequence(2);
            GameCanvas.sprites[22].restartSequence(1);
      }
   }

   // Places the two opponent sprites around the table and sets the seat order.
   private void chooseLayout() {
      // Three x,y anchors. A sprite placed at anchor 0 or 1 is always drawn reversed, and one at
      // anchor 2 is not, so facing follows the side of the table.
      int[][] seatPositions = new int[][]{{20, 281}, {26, 157}, {216, 157}};
      // gameMode 2 keeps the current levelIndex and randomizes only layoutVariant. Every other game
      // mode draws pick from randomInt(0, 5) and lets the chosen case set levelIndex and layoutVariant
      // itself.
      if (GameCanvas.gameMode == 2) {
         // A layoutVariant of 0 selects the first branch below, and any other value selects the else
         // branch.
         this.layoutVariant = GameCanvas.randomInt(0, 1);
         this.ranking[0] = levelIndex;
         // In every branch the pair of scores follows kindIndex as 30 times (3 minus kindIndex).
         // For example, levelIndex 1 with layoutVariant 0 sets kindIndex to 1,2,0, which gives scores[1]
         // = 30 and scores[2] = 90.
         switch (levelIndex) {
            case 0:
               // With levelIndex 0, neither opponent sprite takes anchor 0. Sprites 22 and 23 split
               // anchors 1 and 2 according to layoutVariant.
               this.ranking[1] = 2;
               this.ranking[2] = 1;
               if (this.layoutVariant == 0) {
                  GameCanvas.sprites[22].posX = seatPositions[1][0];
                  GameCanvas.sprites[22].posY = seatPositions[1][1];
                  GameCanvas.sprites[22].reversed = true;
                  GameCanvas.sprites[22].restartSequence(3);
                  GameCanvas.sprites[23].posX = seatPositions[2][0];
                  GameCanvas.sprites[23].posY = seatPositions[2][1];
                  GameCanvas.sprites[23].reversed = false;
                  GameCanvas.sprites[23].restartSequence(3);
                  this.kindIndex[0] = 0;
                  this.kindIndex[1] = 2;
                  this.kindIndex[2] = 1;
                  this.scores[1] = 30;
                  this.scores[2] = 60;
               } else {
                  GameCanvas.sprites[23].posX = seatPositions[1][0];
                  GameCanvas.sprites[23].posY = seatPositions[1][1];
                  GameCanvas.sprites[23].reversed = true;
                  GameCanvas.sprites[23].restartSequence(3);
                  GameCanvas.sprites[22].posX = seatPositions[2][0];
                  GameCanvas.sprites[22].posY = seatPositions[2][1];
                  GameCanvas.sprites[22].reversed = false;
                  GameCanvas.sprites[22].restartSequence(3);
                  this.kindIndex[0] = 0;
                  this.kindIndex[1] = 1;
                  this.kindIndex[2] = 2;
                  this.scores[1] = 60;
                  this.scores[2] = 30;
               }
               break;
            case 1:
               // With levelIndex 1, sprite 22 always takes anchor 0, and layoutVariant only decides
               // whether sprite 23 goes to anchor 2 or anchor 1.
               this.ranking[1] = 0;
               this.ranking[2] = 2;
               GameCanvas.sprites[22].posX = seatPositions[0][0];
               GameCanvas.sprites[22].posY = seatPositions[0][1];
               GameCanvas.sprites[22].reversed = true;
               GameCanvas.sprites[22].restartSequence(3);
               if (this.layoutVariant == 0) {
                  GameCanvas.sprites[23].posX = seatPositions[2][0];
                  GameCanvas.sprites[23].posY = seatPositions[2][1];
                  GameCanvas.sprites[23].reversed = false;
                  GameCanvas.sprites[23].restartSequence(3);
                  this.kindIndex[0] = 1;
                  this.kindIndex[1] = 2;
                  this.kindIndex[2] = 0;
                  this.scores[1] = 30;
                  this.scores[2] = 90;
               } else {
                  GameCanvas.sprites[23].posX = seatPositions[1][0];
                  GameCanvas.sprites[23].posY = seatPositions[1][1];
                  GameCanvas.sprites[23].reversed = true;
                  GameCanvas.sprites[23].restartSequence(3);
                  this.kindIndex[0] = 1;
                  this.kindIndex[1] = 0;
                  this.kindIndex[2] = 2;
                  this.scores[1] = 90;
                  this.scores[2] = 30;
               }
               break;
            case 2:
               // With levelIndex 2, the roles are swapped: sprite 23 always takes anchor 0, and
               // sprite 22 goes to anchor 2 or anchor 1.
               this.ranking[1] = 0;
               this.ranking[2] = 1;
               GameCanvas.sprites[23].posX = seatPositions[0][0];
               GameCanvas.sprites[23].posY = seatPositions[0][1];
               GameCanvas.sprites[23].reversed = true;
               GameCanvas.sprites[23].restartSequence(3);
               if (this.layoutVariant == 0) {
                  GameCanvas.sprites[22].posX = seatPositions[2][0];
                  GameCanvas.sprites[22].posY = seatPositions[2][1];
                  GameCanvas.sprites[22].reversed = false;
                  GameCanvas.sprites[22].restartSequence(3);
                  this.kindIndex[0] = 2;
                  this.kindIndex[1] = 1;
                  this.kindIndex[2] = 0;
                  this.scores[1] = 60;
                  this.scores[2] = 90;
               } else {
                  GameCanvas.sprites[22].posX = seatPositions[1][0];
                  GameCanvas.sprites[22].posY = seatPositions[1][1];
                  GameCanvas.sprites[22].reversed = true;
                  GameCanvas.sprites[22].restartSequence(3);
                  this.kindIndex[0] = 2;
                  this.kindIndex[1] = 0;
                  this.kindIndex[2] = 1;
                  this.scores[1] = 90;
                  this.scores[2] = 60;
               }
         }
      } else {
         this.pick = GameCanvas.randomInt(0, 5);
         // The six cases give kindIndex each of the six orderings of 0, 1 and 2 exactly once.
         // Cases come in pairs sharing a levelIndex: 0 and 1 use levelIndex 0, 2 and 3 use 1, and 4
         // and 5 use 2. Within each pair, layoutVariant is 0 and then 1. Any value outside 0 to 5 leaves
         // all state unchanged.
         switch (this.pick) {
            case 0:
               // ranking here does not follow levelIndex the way it does under gameMode 2. Case
               // 2, for example, stores ranking[0] = 2 while setting levelIndex to 1.
               this.ranking[0] = 0;
               this.ranking[1] = 2;
               this.ranking[2] = 1;
               levelIndex = 0;
               this.layoutVariant = 0;
               GameCanvas.sprites[22].posX = seatPositions[1][0];
               GameCanvas.sprites[22].posY = seatPositions[1][1];
               GameCanvas.sprites[22].reversed = true;
               GameCanvas.sprites[22].restartSequence(3);
               GameCanvas.sprites[23].posX = seatPositions[2][0];
               GameCanvas.sprites[23].posY = seatPositions[2][1];
               GameCanvas.sprites[23].reversed = false;
               GameCanvas.sprites[23].restartSequence(3);
               this.kindIndex[0] = 0;
               this.kindIndex[1] = 2;
               this.kindIndex[2] = 1;
               this.scores[1] = 30;
               this.scores[2] = 60;
               break;
            case 1:
               this.ranking[0] = 0;
               this.ranking[1] = 1;
               this.ranking[2] = 2;
               levelIndex = 0;
               this.layoutVariant = 1;
               GameCanvas.sprites[23].posX = seatPositions[1][0];
               GameCanvas.sprites[23].posY = seatPositions[1][1];
               GameCanvas.sprites[23].reversed = true;
               GameCanvas.sprites[23].restartSequence(3);
               GameCanvas.sprites[22].posX = seatPositions[2][0];
               GameCanvas.sprites[22].posY = seatPositions[2][1];
               GameCanvas.sprites[22].reversed = false;
               GameCanvas.sprites[22].restartSequence(3);
               this.kindIndex[0] = 0;
               this.kindIndex[1] = 1;
               this.kindIndex[2] = 2;
               this.scores[1] = 60;
               this.scores[2] = 30;
               break;
            case 2:
               this.ranking[0] = 2;
               this.ranking[1] = 0;
               this.ranking[2] = 1;
               levelIndex = 1;
               this.layoutVariant = 0;
               GameCanvas.sprites[22].posX = seatPositions[0][0];
               GameCanvas.sprites[22].posY = seatPositions[0][1];
               GameCanvas.sprites[22].reversed = true;
               GameCanvas.sprites[22].restartSequence(3);
               GameCanvas.sprites[23].posX = seatPositions[2][0];
               GameCanvas.sprites[23].posY = seatPositions[2][1];
               GameCanvas.sprites[23].reversed = false;
               GameCanvas.sprites[23].restartSequence(3);
               this.kindIndex[0] = 1;
               this.kindIndex[1] = 2;
               this.kindIndex[2] = 0;
               this.scores[1] = 30;
               this.scores[2] = 90;
               break;
            case 3:
               this.ranking[0] = 2;
               this.ranking[1] = 1;
               this.ranking[2] = 0;
               levelIndex = 1;
               this.layoutVariant = 1;
               GameCanvas.sprites[22].posX = seatPositions[0][0];
               GameCanvas.sprites[22].posY = seatPositions[0][1];
               GameCanvas.sprites[22].reversed = true;
               GameCanvas.sprites[22].restartSequence(3);
               // Cases 3 and 5 put both opponents on reversed anchors 0 and 1 and leave anchor 2
               // empty. Unlike gameMode 2, this branch can therefore produce a layout with no
               // unreversed opponent.
               GameCanvas.sprites[23].posX = seatPositions[1][0];
               GameCanvas.sprites[23].posY = seatPositions[1][1];
               GameCanvas.sprites[23].reversed = true;
               GameCanvas.sprites[23].restartSequence(3);
               this.kindIndex[0] = 1;
               this.kindIndex[1] = 0;
               this.kindIndex[2] = 2;
               this.scores[1] = 90;
               this.scores[2] = 30;
               break;
            case 4:
               this.ranking[0] = 1;
               this.ranking[1] = 0;
               this.ranking[2] = 2;
               levelIndex = 2;
               this.layoutVariant = 0;
               GameCanvas.sprites[23].posX = seatPositions[0][0];
               GameCanvas.sprites[23].posY = seatPositions[0][1];
               GameCanvas.sprites[23].reversed = true;
               GameCanvas.sprites[23].restartSequence(3);
               GameCanvas.sprites[22].posX = seatPositions[2][0];
               GameCanvas.sprites[22].posY = seatPositions[2][1];
               GameCanvas.sprites[22].reversed = false;
               GameCanvas.sprites[22].restartSequence(3);
               this.kindIndex[0] = 2;
               this.kindIndex[1] = 1;
               this.kindIndex[2] = 0;
               this.scores[1] = 60;
               this.scores[2] = 90;
               break;
            case 5:
               this.ranking[0] = 1;
               this.ranking[1] = 2;
               this.ranking[2] = 0;
               levelIndex = 2;
               this.layoutVariant = 1;
               GameCanvas.sprites[23].posX = seatPositions[0][0];
               GameCanvas.sprites[23].posY = seatPositions[0][1];
               GameCanvas.sprites[23].reversed = true;
               GameCanvas.sprites[23].restartSequence(3);
               GameCanvas.sprites[22].posX = seatPositions[1][0];
               GameCanvas.sprites[22].posY = seatPositions[1][1];
               GameCanvas.sprites[22].reversed = true;
               GameCanvas.sprites[22].restartSequence(3);
               this.kindIndex[0] = 2;
               this.kindIndex[1] = 0;
               this.kindIndex[2] = 1;
               this.scores[1] = 90;
               this.scores[2] = 60;
         }
      }
   }

   /**
    * Draws three player images at fixed places: the bottom one at 0,260, the left one at 0,125,
    * and the right one mirrored. The right image's x is 240 minus its width, so a 60-pixel-wide
    * image starts at 180 and its right edge touches the screen edge.
    */
   private void drawRow(int bottomIndex, int leftIndex, int rightIndex) {
      this.drawImage(bottomIndex, 0, 260, false);
      this.drawImage(leftIndex, 0, 125, false);
      this.drawImage(rightIndex, 240 - GameCanvas.playerImages[rightIndex].getWidth(), 125, true);
   }

   // Draws a player image, mirrored horizontally when requested.
   private void drawImage(int index, int x, int y, boolean mirrored) {
      // A missing image is skipped silently, so callers may pass the index of an image that has
      // not been loaded.
      if (GameCanvas.playerImages[index] != null) {
         if (!mirrored) {
            // The clip is widened to the full 240 by 320 screen before drawing, so a clip left by
            // earlier painting cannot cut the image off.
            this.graphics.setClip(0, 0, 240, 320);
            // Anchor 20 is Graphics.TOP | LEFT (16 + 4), so x and y give the image's top-left
            // corner.
            this.graphics.drawImage(GameCanvas.playerImages[index], x, y, 20);
         } else {
            this.graphics.setClip(0, 0, 240, 320);
            // Copies the whole image with Sprite.TRANS_MIRROR. The image is flipped left to right
            // and still anchored at its top-left corner.
            this.graphics
               .drawRegion(
                  GameCanvas.playerImages[index],
                  0,
                  0,
                  GameCanvas.playerImages[index].getWidth(),
                  GameCanvas.playerImages[index].getHeight(),
                  Sprite.TRANS_MIRROR,
                  x,
                  y,
                  20
               );
         }
      }
   }

/*
 * Runs one frame of a three-seat card game. update() first draws the backdrop, the three rotating
 * top panels and each seat's phase graphics, then branches on the static mode byte to run the
 * current screen: level select or setup, play turns, the result countdown, menus, rules and the
 * quit confirmation. It finishes by drawing the prompt. State is shared through public fields and
 * the canvas's sprite table and input flags, and setState moves between modes, so each case relies
 * on fields that an earlier mode prepared. retractPanel and extendPanel slide sprite 2 vertically
 * by 7 pixels per frame.
 */

/**
 * 三人卡牌对局界面：每帧绘制与状态更新。
 */

	public byte[] cardFlags;
	public byte[] seatFlags;
	public byte[] roundFlags;
	private int spareCounter;

	public final void update() {
		if (canvas.propImages[0] != null) {
			graphics.drawImage(canvas.propImages[0], 0, 0, 20);
		}

		// Table panels and seat graphics are skipped in mode 0 and while waiting.
		if (mode != 0 && !waiting) {
			++panelTimer;
			// After 100 frames the current panel rises 2 px per frame and the next then drops back
			// to 0, which hands the rotation on; e.g. slotsPanelY goes from 0 to -36 in 18 frames and
			// is clamped to -35.
			if (panelTimer > 99) {
				// 顶部三块面板轮流收起与滑出
				if (activePanel == 0) {
					slotsPanelY -= 2;
					if (slotsPanelY < -35) {
						slotsPanelY = -35;
					}
					// The equality test only succeeds because of the clamp just above.
					if (slotsPanelY == -35) {
						bonusPanelY += 2;
						if (bonusPanelY > 0) {
							bonusPanelY = 0;
							panelTimer = 0;
							activePanel = 1;
						}
					}
				} else if (activePanel == 1) {
					bonusPanelY -= 2;
					if (bonusPanelY < -35) {
						bonusPanelY = -35;
					}
					if (bonusPanelY == -35) {
						bannerPanelY += 2;
						if (bannerPanelY > 0) {
							bannerPanelY = 0;
							panelTimer = 0;
							activePanel = 2;
						}
					}
				} else {
					bannerPanelY -= 2;
					if (bannerPanelY < -35) {
						bannerPanelY = -35;
					}
					if (bannerPanelY == -35) {
						slotsPanelY += 2;
						if (slotsPanelY > 0) {
							slotsPanelY = 0;
							panelTimer = 0;
							activePanel = 0;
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
				drawHand(i);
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
							switch (levelIndex) {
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
							drawImage(2, 170, 50, true);
							drawImage(1, 96, 44, false);
							drawImage(0, 20, 50, false);

							// The label joins every entry of the level's text row except the last
							// two; entry 1 is parsed separately as the required score and must be
							// an integer or parseInt throws.
							for (int i = 0; i < GameText.extraCharacters[levelIndex].length - 2; ++i) {
								label = new StringBuffer(String.valueOf(label)).append(GameText.extraCharacters[levelIndex][i]).toString();
							}
							canvas.drawScrollText(null, new StringBuffer(String.valueOf(label)).append('|').toString(), 45, 160, 150, 125, 3746081, false);
							// The unlock status is drawn only when scrollOffset is non-negative,
							// moved up one text line per scroll step.
							if (canvas.scrollOffset >= 0) {
								graphics.setClip(45, 160, 150, 125);
								graphics.setColor(0);
								graphics.setFont(canvas.textFont);
								int requiredScore = Integer.parseInt(GameText.extraCharacters[levelIndex][1]);
								if (scores[0] >= requiredScore) {
									graphics.setColor(65280);
									graphics.drawString("(\u5f00\u542f)", 100, 160 - canvas.scrollOffset * canvas.textFont.getHeight(), 20);
								} else {
									graphics.setColor(16711680);
									graphics.drawString("(\u672a\u5f00\u542f)", 100, 160 - canvas.scrollOffset * canvas.textFont.getHeight(), 20);
								}

								canvas.resetClip();
								if (scores[0] >= requiredScore) {
									canvas.drawSoftKeyLabels(canvas.softKeyOk, canvas.softKeyBack);
								} else {
									canvas.drawSoftKeyLabels(canvas.softKeyNone, canvas.softKeyBack);
								}
							}
							if (canvas.scrollOffset > 0) {
								// Turned by 180 degrees, the same arrow image points the other
								// way when the text has been scrolled.
								graphics.drawRegion(canvas.arrowImage, 0, 0, canvas.arrowImage.getWidth(), canvas.arrowImage.getHeight(), Sprite.TRANS_ROT180, 120, 280, 17);
							}
							// The second arrow appears while lines remain beyond the
							// 160/lineHeight - 1 visible ones.
							if (canvas.scrollOffset >= 0 && canvas.scrollOffset + 160 / canvas.lineHeight - 1 < canvas.textLines.length) {
								graphics.drawImage(canvas.arrowImage, 120, 290, 17);
							}
							if (!levelChosen) {
								canvas.refreshSprite(35);
							}
							// Left and right inputs cycle levelIndex with wrap-around (0 goes back
							// to 2, 2 forward to 0) and reapply the mode.
							if (canvas.isPressed(4) || canvas.isPressed(256)) {
								canvas.scrollOffset = 0;
								--levelIndex;
								if (levelIndex < 0) {
									levelIndex = 2;
								}
								applyMode();
							}
							if (canvas.isPressed(8) || canvas.isPressed(1024)) {
								canvas.scrollOffset = 0;
								++levelIndex;
								if (levelIndex > 2) {
									levelIndex = 0;
								}
								applyMode();
							}
							// Confirmation counts only if scores[0] reaches the level's required
							// score; a locked level ignores it.
							if (canvas.isPressed(1048576) || canvas.isPressed(512) || canvas.isPressed(65536)) {
								int requiredScore = Integer.parseInt(GameText.extraCharacters[levelIndex][1]);
								if (scores[0] >= requiredScore && !levelChosen) {
									levelChosen = true;
								}
							}
							// Input 131072 leaves level select: it stops sound, drops the
							// background before garbage collection, and switches the canvas to
							// status 4.
							if (canvas.isPressed(131072)) {
								canvas.stopSound();
								canvas.sceneTimer = 30;
								canvas.stageImage = null;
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
					if (!levelChosen) { // 尚未选定关卡
						drawImage(2, 170, 50, true);
						drawImage(1, 96, 44, false);
						drawImage(0, 20, 50, false);
						canvas.refreshSprite(23);
						canvas.refreshSprite(22);
						break;
					}

					// After confirmation the screen stays black while frameCount climbs to 9.
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					frameCount++;
					// On the ninth frame in gameMode 2 the backdrop follows the score tier; e.g.
					// with valueCap 100 and scores[0] 150, stageTier becomes 1 and background4
					// loads with nightMode true.
					if (frameCount == 9) {
						if (canvas.gameMode == 2) {
							canvas.stageImage = null;
							System.gc();
							if (scores[0] < canvas.valueCap) {
								stageTier = 0;
								if (canvas.stageImage == null) {
									// A failed load is swallowed and background stays null.
									try {
										canvas.stageImage = Image.createImage("/background3.png");
									} catch (IOException e1) {
									}
									canvas.nightMode = false;
								}
							} else if (scores[0] < canvas.valueCap * 2) {
								stageTier = 1;
								if (canvas.stageImage == null) {
									try {
										canvas.stageImage = Image.createImage("/background4.png");
									} catch (IOException e1) {
									}
									canvas.nightMode = true;
								}
							} else {
								stageTier = 2;
								if (canvas.stageImage == null) {
									try {
										canvas.stageImage = Image.createImage("/background5.png");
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
						panelTimer = 0;
						canvas.sprites[26].posY = 240;
						canvas.sprites[26].restartSequence(3);
						setState((byte)1);
						levelChosen = false;
						chooseLayout();
						advanceTurn();
					}
				} else {
					// Other game modes skip level selection and do the same setup at once.
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					panelTimer = 0;
					canvas.sprites[26].posY = 240;
					canvas.sprites[26].restartSequence(3);
					setState((byte)1);
					levelChosen = false;
					chooseLayout();
					advanceTurn();
				}
				break;
			case 1:
				// drawRow takes each seat's character kind.
				drawRow(kindIndex[0], kindIndex[1], kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				break;
			case 2:
				drawRow(kindIndex[0], kindIndex[1], kindIndex[2]);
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
				updateBidding();
				break;
			case 3:
				updateItemPrompt();
				if (canvas.blackoutActive) {
					canvas.drawStripes(false);
					if (canvas.blackoutDone) {
						canvas.blackoutDone = false;
						canvas.blackoutActive = false;
					}
				}
				break;
			case 4:
				drawRow(kindIndex[0], kindIndex[1], kindIndex[2]);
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
					if (canvas.gameMode != 1 && currentPlayer != 0 && !fairCardActive && !canvas.bannerHeld && !canvas.bannerDone
							&& canvas.bannerWidth <= 0 && handSizes[currentPlayer] <= 12
							&& (kindIndex[currentPlayer] != 1 || handSizes[currentPlayer] >= 2
									|| handSizes[0] + handSizes[3 - currentPlayer] >= 40)
							&& (kindIndex[currentPlayer] != 0 || strategy != 0 && handSizes[currentPlayer] >= 5)
							&& (kindIndex[currentPlayer] != 2 || handSizes[currentPlayer] >= 2)
							&& skillUsed[currentPlayer] == 0) {
						// Reached only outside gameMode 1, on a computer seat with 12 or fewer
						// cards, with fairCardActive unset, an idle banner, skillUsed 0 for that seat and each
						// kind's card-count rule met.
						canvas.playSound((byte)6, 1);
						canvas.popupText = GameText.characterQuotes[kindIndex[currentPlayer]][7];
						canvas.popupPosition = currentPlayer;
						skillPrompt = kindIndex[currentPlayer];
						canvas.textLines = null;
						canvas.bannerShowing = true;
						canvas.bannerHeld = true;
						playAi(currentPlayer);
					}
					// Runs once per turn: groupsLoaded marks that this seat's pile has been
					// refreshed.
					if (groupsLoaded[currentPlayer] == 0 && handSizes[currentPlayer] > 0) {
						refreshPile(currentPlayer);
						seats[currentPlayer].refresh();
						groupsLoaded[currentPlayer] = 1;
					}
					// forcePass makes this seat pass; the pre-increment with % 3 moves seat
					// 2 on to seat 0.
					if (forcePass) {
						passSeat(currentPlayer);
						currentPlayer = (byte) (++currentPlayer % 3);
						forcePass = false;
					} else {
						playTurn(currentPlayer);
					}
					drawLastPlays();
					updateTurnMarker();
					moveSelection();

					// Input 131072 opens the pause menu in mode 7.
					if (canvas.isPressed(131072)) {
						canvas.stopSound();
						canvas.playSound((byte)10, -1);
						pauseMenuIndex = 0;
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
							// when skillUsed[0] is nonzero.
							if (canvas.gameMode == 2 && !fairCardActive && canvas.isPressed(16384)) {
								canvas.pointerY = 0;
								canvas.pointerX = 0;
								if (skillUsed[0] != 0) {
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
										passedType[currentPlayer] = strategy;
									}
									// If the previous seat also passed, the lead is free again, so
									// strategy, comboLength and comboRank reset.
									if (passed[(currentPlayer + 2) % 3] == 1) {
										strategy = 0;
										comboLength = 0;
										comboRank = 0;
									}
									// No modulo is needed here because this branch only runs on
									// seat 0's turn, so currentPlayer becomes 1.
									passed[++currentPlayer] = 0;
									groupsLoaded[currentPlayer] = 0;
									for (int i = 0; i < comboSizes[currentPlayer]; ++i) {
										playedCards[currentPlayer][i] = 0;
									}
									comboSizes[currentPlayer] = 0;
									phase = 0;
									candidates.removeAllElements();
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
								strategy = ++strategy > 6 ? 0 : strategy;
							}
							++phase;
							moved = true;
						}
					}

					// During play sprite 2 rises toward 286 every frame.
					retractPanel();
					canvas.drawSoftKeyLabels(canvas.softKeyNone, canvas.softKeyBack);
				}
				break;
			case 5: // 结算画面
				drawRow(kindIndex[0], kindIndex[1], kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				drawLastPlays();
				if (!Actor.enabled) {
					break;
				}
				// Frames tick one per call until resultDelay reaches 50; frame 30 first checks the
				// story stage.
				if (resultDelay < 50 && resultDelay != 30) {
					++resultDelay;
					break;
				}
				if (resultDelay == 30) {
					if (canvas.gameMode == 2) {
						if (stageTier == 0 && scores[0] >= canvas.valueCap) {
							canvas.stageImage = null;
							System.gc();

							try {
								canvas.stageImage = Image.createImage("/background4.png");
							} catch (IOException e1) {
							}
							++stageTier;
						}
						if (stageTier == 1 && scores[0] >= canvas.valueCap * 2) {
							canvas.stageImage = null;
							System.gc();

							try {
								canvas.stageImage = Image.createImage("/background5.png");
							} catch (IOException e1) {
							}
							++stageTier;
						}
					}
					++resultDelay;
					break;
				}
				// At 50 the win or lose image loads from the sign of handPoints[0], the counters
				// reset, lastPoints keeps the points, and the level picks sprite 22 and 23
				// sequences before records are saved and mode 11 starts.
				if (resultDelay == 50) {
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
					backdropY = 0;
					scrollFrames = 0;
					resultDelay = 0;
					canvas.bgOffset = 0;
					canvas.scrollX[0] = 57;
					canvas.scrollX[1] = 154;
					canvas.sprites[22].posY = 230;
					canvas.sprites[23].posY = 230;
					lastPoints = handPoints[0];
					switch (levelIndex) {
						case 0:
							if (handPoints[0] > 0) {
								canvas.sprites[22].restartSequence(10);
								canvas.sprites[22].posX = 268;
								canvas.sprites[22].reversed = false;
								canvas.sprites[23].restartSequence(10);
								canvas.sprites[23].posX = 268;
								canvas.sprites[23].reversed = false;
							} else {
								canvas.sprites[22].restartSequence(11);
								canvas.sprites[22].posX = 328;
								canvas.sprites[22].reversed = false;
								canvas.sprites[23].restartSequence(11);
								canvas.sprites[23].posX = 328;
								canvas.sprites[23].reversed = false;
							}
							break;
						case 1:
							if (handPoints[0] > 0) {
								canvas.sprites[22].restartSequence(11);
								canvas.sprites[22].posX = 328;
								canvas.sprites[22].reversed = false;
							} else {
								canvas.sprites[22].restartSequence(10);
								canvas.sprites[22].posX = 268;
								canvas.sprites[22].reversed = false;
							}
							break;
						case 2:
							if (handPoints[0] > 0) {
								canvas.sprites[23].restartSequence(11);
								canvas.sprites[23].posX = 328;
								canvas.sprites[23].reversed = false;
							} else {
								canvas.sprites[23].restartSequence(10);
								canvas.sprites[23].posX = 268;
								canvas.sprites[23].reversed = false;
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
					drawLastPlays();
					moveSelection();
				}
				drawScoreboard();
				extendPanel(canvas.softKeyOk, canvas.softKeyBack);
				break;
			case 7:
				drawLastPlays();
				moveSelection();
				updatePauseMenu();
				break;
			case 8:
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				if (!waiting) {
					drawLastPlays();
					moveSelection();
				}
				updateMenu();
				// nextAction 3 or an active blackout leaves the panel in place; actions 4 and 5
				// show a different label pair.
				if (nextAction == 3 || canvas.blackoutActive) {
					break;
				}
				if (nextAction != 5 && nextAction != 4) {
					extendPanel(canvas.softKeyOk, canvas.softKeyNo);
					break;
				}
				extendPanel(canvas.softKeyOk, canvas.softKeyNone);
				break;
			case 9:
				drawLastPlays();
				moveSelection();
				updateViewHand();
				// The label pair depends on whether the viewed hand came from seat 0.
				if (viewedSeat == 0) {
					canvas.drawSoftKeyLabels(canvas.softKeyOk, canvas.softKeyNone);
				} else {
					canvas.drawSoftKeyLabels(canvas.softKeyNone, canvas.softKeyBack);
				}
				break;
			case 10:
				drawRow(kindIndex[0], kindIndex[1], kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				drawLastPlays();
				moveSelection();
				handleSkill(0);
				break;
			case 11:
				updateResult();
				break;
			case 12: // 设定
				canvas.stateTimer++;
				canvas.refreshSprite(26);
				canvas.drawSettingsMenu();
				break;
			case 13: // 技能已用过时的提示
				drawRow(kindIndex[0], kindIndex[1], kindIndex[2]);
				canvas.refreshSprite(23);
				canvas.refreshSprite(22);
				drawLastPlays();
				moveSelection();
				// Two bars grow 30 px per frame from opposite edges, hold for 50 frames counted by
				// barMessageFrames, then shrink 5 px per frame. From 0 they reach 270 in 9 frames and take
				// 54 frames to return to 0, which restores mode 4.
				if (skillUsed[0] != 0) {
					graphics.setColor(16776960);
					graphics.drawLine(0, 250, lineX, 250);
					graphics.drawLine(240 - lineX, 255 + barHeight + 1, 240, 255 + barHeight + 1);
					if (barOpening && lineX <= 240) {
						lineX += 30;
						return;
					}
					if (lineX >= 240) {
						barMessageFrames++;
						if (barMessageFrames <= 50) {
							return;
						}
						barOpening = false;
					}
					if (!barOpening && lineX >= 0) {
						lineX -= 5;
						if (lineX == 0) {
							barMessageFrames = 0;
							barOpening = true;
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
				// When more than five rule lines remain, the arrow bobs by arrowOffset, which cycles
				// 0, 1, 2.
				if (canvas.scrollIndex + 5 < canvas.ruleLines.length) {
					canvas.screen.drawImage(canvas.arrowImage, 194, 179 + canvas.arrowOffset, 0);
					canvas.arrowOffset = ++canvas.arrowOffset < 3 ? canvas.arrowOffset : 0;
				}
				if (canvas.isPressed(131072)) {
					setState((byte)7);
				}
				canvas.drawSoftKeyLabels(canvas.softKeyNone, canvas.softKeyBack);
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

	private static void extendPanel(int leftLabel, int rightLabel) {
		// Soft key labels are drawn only once sprite 2 has reached 320.
		if (GameCanvas.sprites[2].posY < 320) {
			GameCanvas.sprites[2].posY += 7;
			return;
		}
		GameCanvas.sprites[2].posY = 320;
		GameCanvas.drawSoftKeyLabels(leftLabel, rightLabel);
	}
	public int timer;

	/**
	 * Draws the first top panel at slotsPanelY and three cards from x = 124, spaced cardWidth + 14
	 * apart; modes 1 and 2 show verticalCardImage instead of the bottomCards cards.
	 */
	private void drawSlots() {
		if (canvas.propImages[2] != null) {
			graphics.drawImage(canvas.propImages[2], 112, slotsPanelY, 20);
		}

		for (int i = 0; i < 3; ++i) {
			if (mode != 1 && mode != 2) {
				drawCard(bottomCards[i], 124 + i * (cardWidth + 14), 4 + slotsPanelY);
			} else {
				graphics.drawImage(canvas.verticalCardImage, 124 + i * (cardWidth + 14), 4 + slotsPanelY, 20);
			}
		}
	}

	/**
	 * The two numbers appear from mode 4 on; a two-digit multiplier starts 4 px further left.
	 */
	private void drawBonus() {
		if (canvas.propImages[1] != null) {
			graphics.drawImage(canvas.propImages[1], 112, bonusPanelY, 20);
		}
		if (mode >= 4 && !waiting) {
			canvas.drawNumber(canvas.topNumImage, bidsTaken, 155, 19 + bonusPanelY, 1, true);
			if (multiplier < 10) {
				canvas.drawNumber(canvas.topNumImage, multiplier, 212, 19 + bonusPanelY, 1, true);
			} else {
				canvas.drawNumber(canvas.topNumImage, multiplier, 208, 19 + bonusPanelY, 1, true);
			}
		}
	}

	private void drawBanner() {
		if (canvas.propImages[3] != null) {
			graphics.drawImage(canvas.propImages[3], 112, bannerPanelY, 20);
		}
	}


/*
 * Runs the table screen of a three-seat card game: it deals cards, runs the bidding, draws the
 * hands and the last plays, works out score changes, shows the result screen, and runs an item
 * panel that includes a card swap. GameCanvas owns the images, sprites, popup, key state and
 * sounds, and this class draws through its own graphics field. State moves forward through
 * setState: advanceTurn sets dealt, drawBoard turns that into state 1, the deal in drawHand ends
 * in state 2, and bidding in updateBidding ends in state 4. Hands live in handCards and handSizes,
 * indexed by seat 0 to 2. Seat 0 is the one driven by key input; seats 1 and 2 are driven by code.
 */

    public byte[] markedCards;
    public byte[] playedFlags;
    public boolean playing;
    public static int tick = 0;
    private int resultIndex;
    public byte roundKind;
    public byte bombCount;
    public byte[] itemFlags;

    /**
     * Has two modes. While waiting is set and popups are enabled, it shows a quote from each
     * opponent in turn, one for seat 1 and then one for seat 2, moving on each time popupTimer
     * reaches 29, and at the end it clears waiting. Otherwise it asks for a deal by setting dealt,
     * keeping the starting seat in rotation. A random seat is drawn only when rotation is
     * negative.
     */
    private void advanceTurn() {
        if (waiting && GameCanvas.popupEnabled) {
            // An empty popup text means no quote has been shown yet, so the first one is started
            // here.
            if (GameCanvas.popupText.equals("")) {
                GameCanvas.popupPosition = 1;
                GameCanvas.popupText = GameText.characterQuotes[kindIndex[1]][0];
                return;
            }

            if (GameCanvas.popupPosition == 1 && GameCanvas.popupTimer == 29) {
                GameCanvas.popupPosition = 2;
                GameCanvas.popupTimer = 0;
                GameCanvas.popupText = GameText.characterQuotes[kindIndex[2]][0];
                return;
            }

            if (GameCanvas.popupPosition == 2 && GameCanvas.popupTimer == 29) {
                GameCanvas.popupText = "";
                GameCanvas.popupTimer = 0;
                GameCanvas.popupLines = null;
                GameCanvas.popupPosition = 3;
                // Clearing waiting means the next call takes the deal branch.
                waiting = false;
            }
        } else {
            if (rotation < 0)
                currentPlayer = (byte) GameCanvas.randomInt(0, 2);
            dealt = true;
            rotation = currentPlayer;
        }
    }

    /**
     * Draws the seat's hand and drives the deal timing. Before dealDone, cardCount goes up by one
     * every fourth call until it reaches 17, and then busy starts. On the first busy frame,
     * frameCounter is still 0, so all three hands are sorted. Once frameCounter passes 3, the deal
     * ends with state 2. Only seat 0's branch advances frameCounter during that pause.
     */
    private void drawHand(int seat) {
        if (!dealDone) {
            if (++frameCounter > 3) {
                frameCounter = 0;
                ++cardCount;
            }

            if (cardCount >= 17) {
                busy = true;
                dealDone = true;
            }
        } else {
            cardCount = handSizes[seat];
        }

        int k;
        switch (seat) {
            case 0:
                // Centres seat 0's hand on x = 120 with an 8-pixel step. For example, 17 cards
                // give 120 - 8 * 9 - 2 = 46, so the last card starts at 46 + 128 = 174.
                int posX = 120 - 8 * ((cardCount + 1) / 2) - 2;
                if (busy) {
                    for (k = 0; k < cardCount; ++k) {
                        graphics.drawImage(GameCanvas.verticalCardImage, posX + 8 * k, 255, Graphics.LEFT + Graphics.TOP);
                    }

                    if (frameCounter == 0) {
                        for (k = 0; k < 3; ++k)
                            sortCards(handCards[k]);
                    } else if (frameCounter > 3) {
                        busy = false;
                        GameCanvas.stopSound();
                        setState((byte) 2);
                    }

                    ++frameCounter;
                    return;
                } else {
                    for (k = 0; k < cardCount; ++k) {
                        if (selectedFlags[k] == 1) {
                            drawCard(handCards[seat][k], posX + 8 * k, 250);
                        } else {
                            drawCard(handCards[seat][k], posX + 8 * k, 255);
                        }
                    }
                }

                break;
            case 1:
                if (faceUp[seat] == 1) {
                    for (k = 0; k < cardCount; ++k) {
                        // The face-up column sits one card width, cardWidth, from the right edge,
                        // with a 10-pixel step centred on y = 160.
                        drawCard(handCards[seat][k], 240 - cardWidth, 160 - 10 * (cardCount / 2) + 10 * k);
                    }
                } else {
                    // The stacked backs shift down 4 pixels and right 1 pixel per card, starting
                    // higher for larger hands. For example, 17 cards start at (188, 152) and end
                    // at (204, 216).
                    posX = 205 - cardCount;
                    int posY = 220 - 4 * cardCount;
                    for (k = 0; k < cardCount; ++k) {
                        graphics.drawRegion(GameCanvas.handCardImage, 0, 0, GameCanvas.handCardImage.getWidth(), GameCanvas.handCardImage.getHeight(), Sprite.TRANS_MIRROR, posX + k, posY + 4 * k, Graphics.RIGHT + Graphics.TOP);
                    }

                    if (fewCardsLeft[1] == 1) {
                        GameCanvas.sprites[43].posX = 215;
                        GameCanvas.sprites[43].posY = 248;
                        GameCanvas.sprites[43].reversed = false;
                        GameCanvas.refreshSprite(43);
                    } else {
                        graphics.drawImage(GameCanvas.counterBgImage, 240 - GameCanvas.counterBgImage.getWidth() + 4, 218, Graphics.LEFT + Graphics.TOP);
                    }
                    drawNumber(cardCount, 253 - GameCanvas.counterBgImage.getWidth(), 227); // 牌堆数量
                }
                break;
            case 2:
                if (faceUp[seat] == 1) {
                    for (k = 0; k < cardCount; ++k) {
                        drawCard(handCards[seat][k], 0, 160 - 10 * (cardCount / 2) + 10 * k);
                    }
                } else {
                    // Mirror of seat 1's stack: it starts at 35 + n and moves one pixel left per
                    // card.
                    posX = 35 + cardCount;
                    int posY = 220 - 4 * cardCount;
                    for (k = 0; k < cardCount; ++k) {
                        graphics.drawImage(GameCanvas.handCardImage, posX - k, posY + 4 * k, Graphics.LEFT + Graphics.TOP);
                    }

                    if (fewCardsLeft[2] == 1) {
                        GameCanvas.sprites[44].posX = 30;
                        GameCanvas.sprites[44].posY = 248;
                        GameCanvas.sprites[44].reversed = true;
                        GameCanvas.refreshSprite(44);
                    } else {
                        graphics.drawRegion(GameCanvas.counterBgImage, 0, 0, GameCanvas.counterBgImage.getWidth(), GameCanvas.counterBgImage.getHeight(), Sprite.TRANS_MIRROR, GameCanvas.counterBgImage.getWidth() - 4, 218, Graphics.RIGHT + Graphics.TOP);
                    }
                    drawNumber(cardCount, 0, 227); // 牌堆数量
                }
                break;
        }
    }

    // draws a number of one or two digits from the digit strip
    private void drawNumber(int value, int x, int y) {
        // The digit strip is split into ten equal columns, and digit d is taken from column d.
        int digitWidth = GameCanvas.counterNumImage.getWidth() / 10;
        // A single digit is drawn at x + 8, so it is centred where a two-digit number would sit.
        if (value < 10) {
            graphics.drawRegion(GameCanvas.counterNumImage, value * digitWidth, 0, digitWidth, GameCanvas.counterNumImage.getHeight(), 0, x + 8, y, Graphics.LEFT + Graphics.TOP);
            return;
        }
        // Two digits are drawn at x + 4 and x + 12. For example, 17 draws column 1 and then column
        // 7.
        graphics.drawRegion(GameCanvas.counterNumImage, value / 10 * digitWidth, 0, digitWidth, GameCanvas.counterNumImage.getHeight(), 0, x + 4, y, Graphics.LEFT + Graphics.TOP);
        graphics.drawRegion(GameCanvas.counterNumImage, value % 10 * digitWidth, 0, digitWidth, GameCanvas.counterNumImage.getHeight(), 0, x + 12, y, Graphics.LEFT + Graphics.TOP);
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
                    if (passed[seat] == 1 && comboSizes[seat] == 0) {
                        graphics.drawImage(GameCanvas.passImage, PLAY_POSITIONS[seat][0], PLAY_POSITIONS[seat][1], Graphics.HCENTER + Graphics.TOP);
                    } else {
                        // Seat 0's cards are roughly centred on its anchor. For example, 4 cards
                        // give 120 - 20 - 5 = 95, so the cards sit at 95, 103, 111 and 119.
                        x = PLAY_POSITIONS[seat][0] - comboSizes[seat] / 2 * 10 - 5;
                    }
                } else if (seat == 1) {
                    if (passed[seat] == 1 && comboSizes[seat] == 0) {
                        graphics.drawImage(GameCanvas.passImage, PLAY_POSITIONS[seat][0], PLAY_POSITIONS[seat][1], Graphics.RIGHT + Graphics.TOP);
                    } else {
                        // Seat 1's cards end left of its anchor: 157 - n * 10 - 5.
                        x = PLAY_POSITIONS[seat][0] - comboSizes[seat] * 10 - 5;
                    }
                } else if (seat == 2) {
                    if (passed[seat] == 1 && comboSizes[seat] == 0) {
                        graphics.drawImage(GameCanvas.passImage, PLAY_POSITIONS[seat][0], PLAY_POSITIONS[seat][1], Graphics.LEFT + Graphics.TOP);
                    } else {
                        x = PLAY_POSITIONS[seat][0];
                    }
                }
                for (int j = 0; j < comboSizes[seat]; j++) {
                    drawCard(playedCards[seat][j], x + 8 * j, PLAY_POSITIONS[seat][1]);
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
        graphics.drawRegion(GameCanvas.cardImage, column * this.cardWidth, row * barHeight, GameCanvas.cardImage.getWidth() / 13, GameCanvas.cardImage.getHeight() / 5, 0, x, y, Graphics.LEFT + Graphics.TOP);
    }

    /**
     * Draws the pointer over seat 0's hand and handles the keys that move or raise cards, but only
     * on seat 0's turn. The pointer image is two halves side by side, and selectedFlags[cursor] of
     * 0 or 1 picks the left or right half. Both the move keys and the held keys wrap around the
     * hand.
     */
    private void moveSelection() {
        int px = 120 - 8 * ((handSizes[0] + 1) / 2) - 2;
        int py = selectedFlags[cursor] == 0 ? 255 : 253;
        graphics.drawRegion(GameCanvas.handImage, (GameCanvas.handImage.getWidth() >> 1) * selectedFlags[cursor], 0, GameCanvas.handImage.getWidth() >> 1, GameCanvas.handImage.getHeight(), 0, px + 8 * cursor, py, Graphics.LEFT | Graphics.BOTTOM);
        if (currentPlayer == 0) {
            if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                cursor = ++cursor >= handSizes[0] ? 0 : cursor;
            } else if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                cursor = --cursor < 0 ? (byte) (handSizes[0] - 1) : cursor;
            } else if (GameCanvas.isPressed(1) || GameCanvas.isPressed(64)) {
                selectedFlags[cursor] = 1;
                phase = 0;
            } else if (GameCanvas.isPressed(2) || GameCanvas.isPressed(4096)) {
                selectedFlags[cursor] = 0;
                phase = 0;
            }
            if (GameCanvas.isHeld(8) || GameCanvas.isHeld(1024)) {
                keyHoldFrames++;
                // Auto-repeat moves on the 10th, 15th and 20th held frames, and after that on
                // every even frame.
                if (keyHoldFrames == 10 || keyHoldFrames == 15 || keyHoldFrames == 20 || keyHoldFrames > 20 && keyHoldFrames % 2 == 0)
                    cursor = ++cursor >= handSizes[0] ? 0 : cursor;
            } else if (GameCanvas.isHeld(4) || GameCanvas.isHeld(256)) {
                keyHoldFrames++;
                if (keyHoldFrames == 10 || keyHoldFrames == 15 || keyHoldFrames == 20 || keyHoldFrames > 20 && keyHoldFrames % 2 == 0)
                    cursor = --cursor < 0 ? (byte) (handSizes[0] - 1) : cursor;
            }
        }
    }

    private void updateTurnMarker() {
        // Mode 7 leaves the turn marker where it is.
        if (mode != 7) {
            GameCanvas.sprites[40].posX = MARKER_POSITIONS[currentPlayer][0] + 10;
            GameCanvas.sprites[40].posY = MARKER_POSITIONS[currentPlayer][1] + 10;
            GameCanvas.refreshSprite(40);
        }
    }

    /**
     * Runs one frame of bidding. Seat 0 bids through a four-option panel, and seats 1 and 2 bid by
     * a hand heuristic after waiting 10 frames. Each bid advances currentPlayer and increments
     * bidsTaken. Bidding ends once three bids have been taken or someone bids 3. The three cards in
     * sortedBottomCards then go to dealerIndex's hand, that seat takes the turn, and the state becomes
     * 4.
     */
    private void updateBidding() {
        int i;
        for (i = 0; i < 3; i++) {
            if (groupsLoaded[i] == 0) {
                seats[i].clear();
                seats[i].setCards(handCards[i], handSizes[i]);
                groupsLoaded[i] = 1;
            }
        }

        bidFrames++;
        if (currentPlayer == 0) {
            GameCanvas.animateRect(30, 140, 180, 70);

            // Waits until the panel animation reports both shrink and done before reading input.
            if (!GameCanvas.animShrinkDone || !GameCanvas.animDone) {
                return;
            }
            // Confirming starts the shrink. When the panel has run back to animX 0, the bid is
            // applied: choice 0, 1 and 2 give bids 3, 2 and 1, and choice 3 passes. For example,
            // choice 1 sets highestBid to 2.
            if (GameCanvas.animX == 0 && GameCanvas.animDone) {
                if (choice < 3) {
                    highestBid = (byte) (3 - choice);
                    dealerIndex = currentPlayer;
                }

                currentPlayer++;
                bidsTaken++;
                bidFrames = 0;
                return;
            }
            // The options appear only after the static counter reaches 10.
            if (counter < 10)
                return;
            graphics.setColor(0x00FFFFFF);
            graphics.setFont(GameCanvas.textFont);
            String[] options = {"3分", "2分", "1分", "不叫"};

            if (GameCanvas.masterImage != null)
                graphics.drawImage(GameCanvas.masterImage, 120, 100, Graphics.HCENTER + Graphics.TOP);

            int j;
            for (j = 0; j < 4; ++j) {
                graphics.setColor(0);
                // Each option is drawn first in black one pixel down and right as a shadow, and
                // then in its own colour on top.
                graphics.drawString(options[j], 61 + 30 * j, 161, Graphics.LEFT + Graphics.TOP);
                graphics.setColor(0x00FFFFFF);
                // Options that do not raise the current bid are greyed. A bid of 1 greys the 1
                // option, and a bid of 2 greys both the 2 and 1 options.
                if (highestBid == 1 && j == 2 || highestBid == 2 && (j == 2 || j == 1))
                    graphics.setColor(0x00999999);
                if (j == choice) {
                    graphics.setColor(0x005DD502);
                    graphics.drawImage(GameCanvas.callerHandImage, 70 + 30 * j, 180, Graphics.LEFT + Graphics.TOP);
                }
                graphics.drawString(options[j], 60 + 30 * j, 160, Graphics.LEFT + Graphics.TOP);
            }

            if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                GameCanvas.animShrinkDone = false;
            } else if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                // Moving left from pass skips the greyed options. With a bid of 1 it lands on 2,
                // and with a bid of 2 it lands on 3.
                if (highestBid == 1 && choice == 3)
                    choice = 1;
                else if (highestBid == 2 && choice == 3)
                    choice = 0;
                else
                    choice = --choice < 0 ? 3 : choice;
            } else if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                // Moving right from the lowest allowed bid jumps over the greyed options straight
                // to pass.
                if (highestBid == 1 && choice == 1 || highestBid == 2 && choice == 0)
                    choice = 3;
                else
                    choice = ++choice > 3 ? 0 : choice;
            }
        } else {
            if (bidFrames >= 10) {
                // An AI bids 3 when any of these checks on its sorted hand or analyser holds.
                // Otherwise it bids 2 if the bid is still below 2 and a weaker check holds, and
                // otherwise 1 if nobody has bid yet. In every other case it passes.
                if (handCards[currentPlayer][1] == 52 || handCards[currentPlayer][2] % 13 == 12 || seats[currentPlayer].quads.size() > 0 || seats[currentPlayer].singles.size() > 2) {
                    highestBid = 3;
                    dealerIndex = currentPlayer;
                } else if (highestBid < 2 && (handCards[currentPlayer][3] % 13 == 11 || seats[currentPlayer].singles.size() == 2 || seats[currentPlayer].straightRanks.size() > 4 && ((Integer) seats[currentPlayer].straightRanks.elementAt(3)).intValue() >= 8)) {
                    highestBid = 2;
                    dealerIndex = currentPlayer;
                } else if (highestBid < 1) {
                    highestBid = 1;
                    dealerIndex = currentPlayer;
                }
                GameCanvas.popupPosition = currentPlayer;
                // dealerIndex equal to this seat means it just bid, so the popup shows the bid.
                // Otherwise it shows a pass.
                if (dealerIndex == currentPlayer)
                    GameCanvas.popupText = new StringBuffer("  ").append(Integer.toString(highestBid)).append("分  ").toString();
                else
                    GameCanvas.popupText = "  不叫  ";
                currentPlayer = ++currentPlayer > 2 ? 0 : currentPlayer;
                bidsTaken++;
                bidFrames = 0;
            }
        }

        if (bidsTaken == 3 || highestBid == 3) {
            for (i = 0; i < 3; i++) {
                // Adds one card per iteration, and each is counted in the dealer's hand size.
                insertCard(handCards[dealerIndex], sortedBottomCards[i]);
                handSizes[dealerIndex]++;
                // Clearing groupsLoaded makes the next bidding round reload every seat's analyser.
                groupsLoaded[i] = 0;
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
        // draw one half of the role image at a LORD_POSITIONS point: the right half on the current player
        // in modes 1 and 2, and the left half on the dealer otherwise.
        if (mode == 0) {
            if (dealt) {
                dealt = false;
                setState((byte) 1);
            }
        } else {
            if (mode == 1 || mode == 2)
                graphics.drawRegion(GameCanvas.lordImage, GameCanvas.lordImage.getWidth() >> 1, 0, GameCanvas.lordImage.getWidth() >> 1, GameCanvas.lordImage.getHeight(), 0, LORD_POSITIONS[currentPlayer][0], LORD_POSITIONS[currentPlayer][1], Graphics.LEFT | Graphics.TOP);
            else
                graphics.drawRegion(GameCanvas.lordImage, 0, 0, GameCanvas.lordImage.getWidth() >> 1, GameCanvas.lordImage.getHeight(), 0, LORD_POSITIONS[dealerIndex][0], LORD_POSITIONS[dealerIndex][1], Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Works out each seat's points for the finished hand and adds them to scores. The local
     * dealerSign is +1 when the dealer side won, -1 when it lost, and 0 for the skipNextScore case. Its win or
     * loss test looks at seat (currentPlayer + 2) % 3, the seat just before the current one.
     * Points are dealerSign * multiplier * highestBid, and the dealer takes twice that with the opposite
     * sign to the others, so the three sum to zero. For example, with multiplier 2 and bid 3, a
     * dealer win gives +12, -6 and -6.
     */
    private void computeScoreChanges() {
        // The dealer side's result as a sign, until a test below changes it.
        int dealerSign = 1;

        if (skipNextScore) {
            dealerSign = 0;
            // skipNextScore is cleared here, so it only affects one scoring.
            skipNextScore = false;
        } else if ((currentPlayer + 2) % 3 != dealerIndex) {
            dealerSign = -1;
            if (handSizes[dealerIndex] >= 15) {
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
                handPoints[i] = dealerSign * multiplier * highestBid * 2;
            } else {
                handPoints[i] = -dealerSign * multiplier * highestBid;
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
     * backdrop down to y = 40, and shows sprite 22 or 23 chosen by levelIndex, by whether seat 0
     * gained points, by the dealer and by layoutVariant. Once the slide is done, any key starts the next
     * game: it resets the table, reloads the opponents' scores from their character data, re-arms
     * the opening quotes, and switches the controller to status 16.
     */
    private void updateResult() {
        drawRow(kindIndex[0], kindIndex[1], kindIndex[2]);

        scrollFrames++;

        // The frame counter is capped so that it cannot overflow.
        if (scrollFrames > 10000) {
            scrollFrames = 10000;
        }
        // Every 30th frame moves the top strip left one pixel, wrapping from -240 to 240. Every
        // 50th frame moves the two cloud strips instead. When both fall on the same frame, as at
        // frame 149, only the first one runs.
        if (scrollFrames % 30 == 29) {
            GameCanvas.bgOffset--;

            if (GameCanvas.bgOffset < -240) {
                GameCanvas.bgOffset = 240;
            }
        } else if (scrollFrames % 50 == 49) {
            GameCanvas.scrollX[0]--;
            GameCanvas.scrollX[1]--;

            if (GameCanvas.scrollX[0] < -43) {
                GameCanvas.scrollX[0] = 240;
            }
            if (GameCanvas.scrollX[1] < -43) {
                GameCanvas.scrollX[1] = 240;
            }
        }

        if (backdropY < 40) {
            backdropY += 2;
        }
        if (GameCanvas.backgroundImage != null) {
            graphics.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.LEFT + Graphics.TOP);
        }

        // The background is drawn a second time, clipped to a 36 by 42 area, and then the full 240
        // by 320 clip is restored for the drawing that follows.
        if (GameCanvas.backgroundImage != null) {
            graphics.setClip(0, 54, 36, 42);
            graphics.setColor(0);
            graphics.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.LEFT + Graphics.TOP);
            graphics.setClip(0, 0, 240, 320);
        }
        GameCanvas.refreshSprite(24);

        if (backdrop != null) {
            graphics.drawImage(backdrop, 120, backdropY, Graphics.HCENTER + Graphics.TOP);
        }

        switch (levelIndex) {
            case 0:
                if (handPoints[0] > 0) {
                    if (dealerIndex == 0) {
                        if (layoutVariant == 0) {
                            GameCanvas.refreshSprite(22);
                        } else {
                            GameCanvas.refreshSprite(23);
                        }
                    } else if (dealerIndex == 1) {
                        if (layoutVariant == 0) {
                            GameCanvas.refreshSprite(23);
                        } else {
                            GameCanvas.refreshSprite(22);
                        }
                    } else {
                        if (layoutVariant == 0) {
                            GameCanvas.refreshSprite(22);
                        } else {
                            GameCanvas.refreshSprite(23);
                        }
                    }
                } else {
                    if (dealerIndex == 0) {
                        if (layoutVariant == 0) {
                            GameCanvas.refreshSprite(23);
                        } else {
                            GameCanvas.refreshSprite(22);
                        }
                    } else if (dealerIndex == 1) {
                        if (layoutVariant == 0) {
                            GameCanvas.refreshSprite(23);
                        } else {
                            GameCanvas.refreshSprite(22);
                        }
                    } else {
                        if (layoutVariant == 0) {
                            GameCanvas.refreshSprite(22);
                        } else {
                            GameCanvas.refreshSprite(23);
                        }
                    }
                }

                break;
            case 1:
                if (handPoints[0] > 0) {
                    GameCanvas.refreshSprite(22);
                } else {
                    GameCanvas.refreshSprite(22);
                }
                break;
            case 2:
                if (handPoints[0] > 0) {
                }
                GameCanvas.refreshSprite(23);
                break;
        }

        GameCanvas.refreshSprite(37);

        // Keys are ignored until backdropY reaches 40, so the backdrop always finishes sliding in
        // first.
        if (backdropY >= 40 && GameCanvas.anyKeyPressed()) {
            release();
            reset();
            GameCanvas.animX = 0;
            GameCanvas.animY = 0;
            GameCanvas.animDone = true;
            scrollFrames = 0;
            // Opponent scores come from the second field of each chosen character's data, parsed
            // as an integer.
            scores[1] = Integer.parseInt(GameText.characters[kindIndex[1]][1]);
            scores[2] = Integer.parseInt(GameText.characters[kindIndex[2]][1]);
            chooseLayout();

            // waiting makes advanceTurn show the opponents' quotes before dealing. rotation 0
            // stops it from drawing a random starting seat.
            waiting = true;
            rotation = 0;
            nextTurn();
            insertStart = 0;
            GameCanvas.stopSound();
            canvas.setStatus((byte) 16);
        }
    }

    /**
     * Draws the top score and the item panel, whose open, shown and close steps follow sprite 3's
     * sequence: 1 opens, 2 is fully shown, and 3 closes. While sequence 2 shows, it also handles
     * grid navigation, item descriptions, confirming items, and the card-swap picker that item 3
     * starts.
     */
    private void drawScoreboard() {
        GameCanvas.fillTiled(0, 0, 240, 284, GameCanvas.grayImage, 0);

        // Scores below 999 are drawn from x = 26, and larger ones from x = 24. A negative score is
        // drawn as a 7-pixel minus bar followed by its absolute value.
        if (this.scores[0] < 999) {
            if (this.scores[0] < 0) {
                graphics.setColor(0x00F1D7C6);
                graphics.fillRect(26, 10, 7, 1);
                GameCanvas.drawNumber(GameCanvas.topNumImage, -this.scores[0], 38, 7, 1, true);
            } else {
                GameCanvas.drawNumber(GameCanvas.topNumImage, this.scores[0], 26, 7, 1, true);
            }
        } else {
            if (this.scores[0] < 0) {
                graphics.setColor(0x00F1D7C6);
                graphics.fillRect(24, 10, 7, 1);
                GameCanvas.drawNumber(GameCanvas.topNumImage, -this.scores[0], 39, 7, 1, true);
            } else {
                GameCanvas.drawNumber(GameCanvas.topNumImage, this.scores[0], 24, 7, 1, true);
            }
        }

        GameCanvas.refreshSprite(3);

        if (GameCanvas.sprites[3].sequence == 2) {
            int i;
            for (i = 0; i < itemsLeft.length; i++) {
                // Cell i of the 3-column grid sits at (77 + 43 * (i % 3), 131 + 42 * (i / 3)). For
                // example, cell 4 is at (120, 173).
                GameCanvas.sprites[4].drawFrame(6 + i, 77 + i % 3 * 43, 131 + i / 3 * 42, false, false);
                if (itemsLeft[i] == 0)
                    GameCanvas.sprites[4].drawFrame(4, 77 + i % 3 * 43, 131 + i / 3 * 42, false, false);
            }
            GameCanvas.refreshSprite(4);
            GameCanvas.drawNumber(GameCanvas.counterNumImage, ITEM_COSTS[cursorPos - 1], 117, 231, 0, true);
        }

        graphics.setColor(0x00FFFF00);
        // Two yellow wipe lines grow from opposite edges, one above and one below the bar, as
        // lineX changes.
        graphics.drawLine(0, 250, lineX, 250);
        graphics.drawLine(240 - lineX, 255 + barHeight + 1, 240, 255 + barHeight + 1);

        if (GameCanvas.sprites[3].sequence == 1) {
            lineX += 30;
        } else if (GameCanvas.sprites[3].sequence == 3 && cursorPos != 2) {
            lineX -= 30;
        } else if (GameCanvas.sprites[3].sequence == 2 || GameCanvas.sprites[3].sequence == 3 && cursorPos == 2) {
            // The bar is cleared black while the panel is shown, or while it closes with cursorPos
            // at 2.
            graphics.setColor(0);
            graphics.fillRect(0, 251, 240, barHeight + 5);

            int i;
            if (cursorPos > 0 && !swapPicking) {
                String text = GameText.itemDescriptions[cursorPos - 1];
                // The description gets a status suffix or is replaced. The override text for
                // fairCardActive comes first, then the in-effect and use-count notes, and finally a
                // message from GameText when scores[0] is below the item's cost.
                if (fairCardActive && cursorPos != 5) {
                    text = "公正卡已生效，该道具不可用";
                } else if (playing) {
                    if (cursorPos == 4 && itemsLeft[cursorPos - 1] == 0 || cursorPos == 5 && itemsLeft[cursorPos - 1] == 0) {
                        text = new StringBuffer(String.valueOf(text)).append("----已生效").toString();
                    } else if (cursorPos == 6 && doubleCardUses == 1) {
                        text = new StringBuffer(String.valueOf(text)).append("----已使用一次").toString();
                    } else if (cursorPos == 6 && itemsLeft[cursorPos - 1] == 0) {
                        text = new StringBuffer(String.valueOf(text)).append("----已使用两次").toString();
                    } else {
                        if (this.scores[0] < ITEM_COSTS[cursorPos - 1]) {
                            text = GameText.eventMessages[15];
                        }
                    }
                } else {
                    if (this.scores[0] < ITEM_COSTS[cursorPos - 1]) {
                        text = GameText.eventMessages[15];
                    } else if (cursorPos == 3 && swapCount > 0) {
                        text = new StringBuffer(String.valueOf(text)).append("----已使用").append(swapCount).append("次").toString();
                    }
                }
                GameCanvas.drawMarquee(text, 258, 16777215);
            } else if (swapPicking) {
                // For the first 20 frames the swap picker shows a prompt. Any key cuts it short.
                if (barMessageFrames < 20) {
                    ++barMessageFrames;
                    graphics.setFont(GameCanvas.textFont);
                    graphics.setColor(0x00FFFFFF);
                    graphics.drawString("请选择需要被换掉的牌", 120, 258, 1 | 16);

                    if (GameCanvas.anyKeyPressed())
                        barMessageFrames = 20;
                } else {
                    int px = 120 - 8 * ((handSizes[0] + 1) / 2) - 2;
                    for (i = 0; i < handSizes[0]; i++) {
                        // The card about to be swapped is drawn 4 pixels higher.
                        if (i == swapCursor)
                            drawCard(handCards[0][i], px + 8 * i, 251);
                        else
                            drawCard(handCards[0][i], px + 8 * i, 255);
                    }

                    if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(32768)) {
                        swapPicking = false;
                    } else if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                        // Moving wraps within seat 0's hand. For example, with 17 cards, moving
                        // left from 0 gives (-1 + 17) % 17 = 16.
                        swapCursor = (byte) ((++swapCursor) % handSizes[0]);
                    } else if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                        swapCursor = (byte) ((--swapCursor + handSizes[0]) % handSizes[0]);
                    } else if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                        // swap the chosen card with a random card of a random opponent
                        swapCount++;
                        byte temp = handCards[0][swapCursor];
                        // The card comes from a random position in a random opponent's hand (seat
                        // 1 or 2), and seat 0's chosen card goes to that opponent in its place.
                        int seat = GameCanvas.randomInt(1, 2);
                        int j = GameCanvas.randomInt(0, handSizes[seat] - 1);
                        byte cardB = handCards[seat][j];
                        removeCard(handCards[0], swapCursor);
                        // insertStart is reset before each insertCard, and each changed hand is
                        // refreshed and its analyser rebuilt right after the insert.
                        insertStart = 0;
                        insertCard(handCards[0], cardB);
                        refreshPile(0);
                        seats[0].refresh();
                        removeCard(handCards[seat], j);
                        insertStart = 0;
                        insertCard(handCards[seat], temp);
                        refreshPile(seat);
                        seats[seat].refresh();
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
                        GameCanvas.playSound((byte) 4, 1);
                        swapPicking = false;
                        // The swap ends by closing the panel, and the return skips the rest of
                        // this frame's input.
                        GameCanvas.sprites[3].setSequence(3);
                        return;
                    }
                }

            }

        }
        if (GameCanvas.sprites[3].sequence == 2 && !swapPicking) {
            if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(32768)) {
                GameCanvas.sprites[3].setSequence(3);
                cursorPos = 0;
            } else if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                // Moving right or left wraps through cells 1 to 6.
                cursorPos = ++cursorPos > 6 ? 1 : cursorPos;
                GameCanvas.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                GameCanvas.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                GameCanvas.marqueeWidth = 0;
            } else if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                cursorPos = --cursorPos <= 0 ? 6 : cursorPos;
                cursorPos = cursorPos > 6 ? 1 : cursorPos;
                GameCanvas.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                GameCanvas.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                GameCanvas.marqueeWidth = 0;
            } else if (GameCanvas.isPressed(1) || GameCanvas.isPressed(64)) {
                // Moving up goes back one row only while the result stays at 1 or above. For
                // example, 5 goes to 2, but 2 would give -1, so it stays at 2.
                cursorPos -= 3;
                if (cursorPos > 0) {
                    GameCanvas.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                    GameCanvas.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                    GameCanvas.marqueeWidth = 0;
                } else {
                    cursorPos += 3;
                }
            } else if (GameCanvas.isPressed(2) || GameCanvas.isPressed(4096)) {
                // Moving down only happens while the result stays at 6 or below. For example, 2
                // goes to 5, while 5 stays at 5.
                cursorPos += 3;
                if (cursorPos < 7) {
                    GameCanvas.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                    GameCanvas.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                    GameCanvas.marqueeWidth = 0;
                } else {
                    cursorPos -= 3;
                }
            } else if (itemsLeft[cursorPos - 1] > 0 && this.scores[0] >= ITEM_COSTS[cursorPos - 1]) {
                if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                    if (playing) {
                        GameCanvas.playSound((byte) 4, 1);
                        updatePhase();
                    } else {
                        // Outside play, item 3 opens the swap picker, starting on the last card,
                        // as long as fewer than 5 swaps have been done. Any other item plays the
                        // sound and closes the panel.
                        if (cursorPos == 3 && swapCount < 5) {
                            if (!swapPicking) {
                                swapPicking = true;
                                swapCursor = (byte) (handSizes[0] - 1);
                                barMessageFrames = 0;
                                return;
                            }
                        }

                        GameCanvas.playSound((byte) 4, 1);
                        GameCanvas.sprites[3].setSequence(3);
                    }
                }
            }
        }
    }


/*
 * Runs one screen of a three-seat card game one frame at a time. Each update method draws through
 * the shared Graphics, reads key masks or pointer coordinates from GameCanvas, and then moves on
 * by calling setState. Hands are rows of handCards kept in sortCards order: values of 52 and up
 * come first, then values in descending order of value modulo 13. handSizes gives how many leading
 * entries of each row are real, and deck, takeCardFromDeck and dealInitialCards fill the rows at
 * the start. Seat 0's skills move cards between handCards and playedCards through insertCard and
 * removeCard, and refreshPile plus CardGroup.refresh must follow so the seat pile matches the
 * array. Fields such as lineX, barOpening, barMessageFrames, viewTimer and idleFrames keep their values between
 * frames as animation and timeout counters, so each state resets them before handing control on.
 */

/**
 * 斗地主游戏主界面。
 * 功能：
 * 1. 管理发牌、出牌与特技。
 * 2. 处理用户输入。
 * 3. 控制界面渲染与状态更新。
 */

    public boolean restarted;
    public static byte stage = 0;

    /**
     * 绘制“是否使用道具”的提示。
     * 确认时打开道具选择界面，取消时继续游戏。
     */
    private void updateItemPrompt() {
        if (active) {
            // The width of eight glyphs, split into 11-pixel steps and rounded up, gives the
            // bubble's x offset. For example, a 12-pixel glyph gives 96, so lineCount is 9 and x =
            // (240 - 121) >> 1 = 59.
            int totalWidth = 8 * GameCanvas.font.stringWidth("哈");
            int lineCount = (totalWidth % 11 == 0) ? totalWidth / 11 : (totalWidth / 11) + 1;

            // 绘制提示对话框
            GameCanvas.drawSpeechBubble(MESSAGES[nextAction - 1], 2, (240 - (lineCount + 2) * 11) >> 1, 260);
            graphics.setFont(GameCanvas.textFont);
            graphics.setColor(0);
            graphics.drawString("是否使用道具？", 120, 275, 17);
            GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyOk, GameCanvas.softKeyNo);

            if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                // 初始化提示光标位置
                itemsLeft[0] = itemsLeft[1] = itemsLeft[2] = 0;
                itemsLeft[3] = itemsLeft[4] = itemsLeft[5] = 1;
                cursorPos = hintIndex = 4;
                GameCanvas.sprites[3].setSequence(1);
                // With cursorPos 4 this gives x = 77 + 43 * 0 = 77 and y = 131 + 42 * 1 = 173,
                // which is column 0 of row 1.
                GameCanvas.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                GameCanvas.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                setState((byte) 6);
            } else if (GameCanvas.isPressed(131072)) {
                waiting = false;
                // Advancing rotation before taking % 3 passes the turn to the next seat in the
                // cycle 0, 1, 2.
                if (rotation >= 0) {
                    currentPlayer = (byte) ((++rotation) % 3);
                    setState((byte) 1);
                } else {
                    setState((byte) 0);
                }

                if (scores[0] <= 0) {

                    // Sprite 2 goes from frame 2 to frame 3, and from any other frame to frame 0.
                    // This only happens when scores[0] is not positive.
                    if (GameCanvas.sprites[2].sequence == 2) {
                        GameCanvas.sprites[2].setSequence(3);
                    } else {
                        GameCanvas.sprites[2].setSequence(0);
                    }
                }
            }
        }
    }

    /**
     * 处理特技的选择与执行。
     * 功能：
     * 1. 检查特技使用条件，不满足时显示提示。
     * 2. 绘制提示栏的展开与收起动画。
     * 3. 根据特技类型更新手牌与牌堆状态。
     */

    private void handleSkill(int seat) {
        // Only seat 0 gets the interactive skill flow. Past this check seat is always 0,
        // which is why the cursor code below can use handSizes[0].
        if (seat != 0) {
            setState((byte) 4);
            return;
        }
        // The bar animation runs for every kind except a usable kind 0. A usable kind 0 applies
        // its effect at once in the switch below.
        if (kindIndex[seat] != 0 ||
                kindIndex[seat] == 0 && (handSizes[seat] > 19 || comboSizes[1] + comboSizes[2] == 0)) {
            // 绘制提示栏
            graphics.setColor(16776960);
            graphics.drawLine(0, 250, lineX, 250);
            // One yellow line grows rightward from x 0 and the other grows leftward from x 240, so
            // the bar opens from both ends.
            graphics.drawLine(240 - lineX, 255 + barHeight + 1, 240, 255 + barHeight + 1);

            if(barOpening) {
                // Opening adds 30 per frame until lineX passes 240. Starting from 0, that takes
                // ten frames (0, 30, ..., 270) before the bar content is drawn.
                if(lineX <= 240) {
                    lineX += 30;
                    return;
                }
            } else {
                // Closing subtracts 30 per frame. Because every value is a multiple of 30, it
                // reaches exactly 0, and only then does control return to state 4.
                if(lineX >= 0) {
                    lineX -= 30;
                    if (lineX == 0) {
                        barMessageFrames = 0;
                        barOpening = true;
                        setState((byte) 4);
                    }
                    return;
                }
            }
            graphics.setColor(0);
            graphics.fillRect(0, 251, 240, barHeight + 5);
            if(kindIndex[seat] == 2 || kindIndex[seat] == 3) {
                // The message stays up for 50 frames or until any key is pressed. Setting barMessageFrames
                // to 50 ends it early.
                if (barMessageFrames < 50) {
                    ++barMessageFrames;
                    graphics.setFont(GameCanvas.textFont);
                    graphics.setColor(16777215);
                    graphics.drawString("请选择需要被处理的牌", 120, 258, 17);
                    if (GameCanvas.anyKeyPressed()) {
                        barMessageFrames = 50;
                    }
                    return;
                }
            }
        }

        switch (kindIndex[seat]) {
            case 0:
                {
                    // Kind 0 moves an opponent's played cards into this hand, so it is refused
                    // when the hand already holds 20 or more.
                    if (handSizes[seat] > 19) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("大于19张牌，特技不可用", 120, 258, 17);
                        GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyNone, GameCanvas.softKeyBack);
                        // Dismissal accepts either of two key masks or a pointer inside x 148 to
                        // 197 and y 5 to 120. The pointer coordinates are cleared so the same tap
                        // is not read again. Setting barOpening to false starts the closing
                        // animation above.
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {
                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            barOpening = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else if (comboSizes[1] + comboSizes[2] == 0) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("桌面没牌，特技不可用", 120, 258, 17);
                        GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyNone, GameCanvas.softKeyBack);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {
                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            barOpening = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else {
                        int otherSeat;
                        if(comboSizes[2] == 0) {
                            otherSeat = 1;
                        } else {
                            otherSeat = 2;
                        }
                        // Sorting first and resetting insertStart lets each insertCard resume where
                        // the previous card landed. The loop stops once the hand reaches 20. For
                        // example, a hand of 18 with 3 played cards takes only 2 of them.
                        sortCards(playedCards[otherSeat]);
                        insertStart = 0;
                        for (int i = 0; i < comboSizes[otherSeat]; ++i) {
                            insertCard(handCards[seat], playedCards[otherSeat][i]);
                            if (++handSizes[seat] >= 20) {
                                break;
                            }
                        }
                        // After handSizes changes, the seat's CardGroup is rebuilt and laid out so
                        // the drawn pile matches the array.
                        refreshPile(seat);
                        seats[seat].refresh();
                        skillUsed[seat] = 1;
                        if (scores[0] > 0) {
                            GameCanvas.sprites[2].setSequence(1);
                        } else {
                            GameCanvas.sprites[2].setSequence(0);
                        }
                        GameCanvas.playSound((byte) 6, 1);
                        showSkillReaction(seat);
                        setState((byte) 4);
                    }
                    break;
                }
            case 1:
                {
                    // 提示至少两张牌
                    if (handSizes[seat] < 2) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("少于2张牌，特技不可用", 120, 258, 17);
                        GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyNone, GameCanvas.softKeyBack);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {

                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            barOpening = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else {
                        // The hand is centred at 8 pixels per card, using (n + 1) / 2 as the
                        // rounded-up half count. For 17 cards, startX = 120 - 9 * 8 - 2 = 46, so
                        // the cards span x 46 to 174.
                        int startX = 120 - (handSizes[seat] + 1)/2 * 8 - 2;
                        for (int i = 0; i < handSizes[seat]; ++i) {
                            if (i == skillCursor) {
                                // The card under skillCursor is drawn 4 pixels higher, at y 251
                                // instead of 255, to mark it.
                                drawCard(handCards[seat][i], startX + 8 * i, 251); // 选中的牌上移
                            } else {
                                drawCard(handCards[seat][i], startX + 8 * i, 255);
                            }
                        }

                        GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyOk, GameCanvas.softKeyBack);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {

                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            barOpening = false;
                            GameCanvas.playSound((byte) 6, 1);
                        } else if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                            // Right and left masks move skillCursor one card at a time. Adding
                            // handSizes[0] before the modulo keeps the left move from going
                            // negative: from 0 in a 17-card hand it wraps to 16.
                            skillCursor = (byte) ((++skillCursor ) % handSizes[0]);
                        } else if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                            skillCursor = (byte) ((--skillCursor + handSizes[0]) % handSizes[0]);
                        } else if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                            GameCanvas.playSound((byte) 6, 1);
                            skillUsed[seat] = 1;
                            if (scores[0] > 0) {
                                GameCanvas.sprites[2].setSequence(1);
                            } else {
                                GameCanvas.sprites[2].setSequence(0);
                            }
                            // removeCard shifts the later entries left. The count is then reduced
                            // so that only the first handSizes entries are read.
                            removeCard(handCards[seat], skillCursor); // 将cursor处的数据移除
                            --handSizes[seat];
                            refreshPile(seat);
                            seats[seat].refresh();
                            barOpening = false;
                            GameCanvas.playSound((byte) 6, 1);
                            showSkillReaction(seat);
                        }
                    }
                    break;
                }
            case 2:
                {
                    // 提示至少两张牌
                    if (handSizes[seat] < 2) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("少于2张牌，特技不可用", 120, 258, 17);
                        GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyNone, GameCanvas.softKeyBack);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {

                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            barOpening = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else if (handSizes[1] + handSizes[2] == 40) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("对家牌满，特技不可用", 120, 258, 17);
                        GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyNone, GameCanvas.softKeyBack);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {

                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            barOpening = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else {
                        int startX = 120 - (handSizes[seat] + 1)/2 * 8 - 2;
                        for (int i = 0; i < handSizes[seat]; ++i) {
                            if (i == skillCursor) {
                                drawCard(handCards[seat][i], startX + 8 * i, 251); // 选中的牌上移
                            } else {
                                drawCard(handCards[seat][i], startX + 8 * i, 255);
                            }
                        }

                        GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyOk, GameCanvas.softKeyBack);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {
                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            barOpening = false;
                            GameCanvas.playSound((byte) 6, 1);
                        } else if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                            skillCursor = (byte) ((++skillCursor ) % handSizes[0]);
                        } else if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                            skillCursor = (byte) ((--skillCursor + handSizes[0]) % handSizes[0]);
                        } else if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                            GameCanvas.playSound((byte) 6, 1);
                            skillUsed[seat] = 1;
                            if (scores[0] > 0) {
                                GameCanvas.sprites[2].setSequence(1);
                            } else {
                                GameCanvas.sprites[2].setSequence(0);
                            }
                            int otherSeat;
                            // When seat 0 is the dealer, the target is a random opponent, 1 or 2.
                            // Otherwise it is the dealer. If the chosen seat already has 20 cards,
                            // 3 - seat switches to the other opponent (1 becomes 2, 2 becomes 1).
                            if (seat == dealerIndex) {
                                if (handSizes[(otherSeat = GameCanvas.randomInt(1, 2))] >= 20) {
                                    otherSeat = 3 - otherSeat;
                                }
                            } else {
                                if (handSizes[otherSeat = dealerIndex] >= 20) {
                                    otherSeat = 3 - otherSeat;
                                }
                            }
                            // insertStart is reset so the search covers the whole target row. The
                            // card at skillCursor is read and inserted before removeCard shifts it out
                            // of seat 0's row.
                            insertStart = 0;
                            insertCard(handCards[otherSeat], handCards[seat][skillCursor]);
                            ++handSizes[otherSeat];
                            refreshPile(otherSeat);
                            seats[otherSeat].refresh();
                            removeCard(handCards[seat], skillCursor); // 将cursor处的数据移除
                            --handSizes[seat];
                            refreshPile(seat);
                            seats[seat].refresh();
                            barOpening = false;
                            showSkillReaction(seat);
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Sets up the reaction popup after a skill. If seat 0 is the dealer, a random opponent speaks
     * and both opponents' sprites switch to frame 1. Otherwise the dealer speaks and only its
     * sprite changes. Both use row 9 of that seat's kind in GameText.characterQuotes.
     */
    private void showSkillReaction(int seat) {
        if (seat == dealerIndex) {
            GameCanvas.popupPosition = (byte) GameCanvas.randomInt(1, 2);
            GameCanvas.popupText = GameText.characterQuotes[kindIndex[GameCanvas.popupPosition]][9];
            GameCanvas.sprites[11 + kindIndex[1]].setSequence(1);
            GameCanvas.sprites[11 + kindIndex[2]].setSequence(1);
        } else {
            GameCanvas.popupPosition = dealerIndex;
            GameCanvas.popupText = GameText.characterQuotes[kindIndex[GameCanvas.popupPosition]][9];
            GameCanvas.sprites[11 + kindIndex[GameCanvas.popupPosition]].setSequence(1);
        }
    }

    /**
     * 更新开始菜单。
     * 播放入场动画，绘制菜单项与光标，并处理选项选择。
     */

    private void updatePauseMenu() {
        ++idleFrames;
        // Sprite 26 starts animation 3 on exactly the fifth frame. The menu itself appears only
        // after frame 11.
        if (idleFrames >= 5) {

            if (idleFrames == 5) {
                GameCanvas.sprites[26].restartSequence(3);
            }
        }

        GameCanvas.refreshSprite(26);
        if (idleFrames > 11) {
            for (int i = 0; i < canvas.menuItems.length; ++i) {
                // The menuItemY entries serve as y coordinates here. The anchor 17 is
                // Graphics.HCENTER | Graphics.TOP.
                graphics.drawImage(canvas.menuItems[i], 120, menuItemY[i], 17);
            }
            // The pointer is drawn mirrored at x 180 on even
            // frames and x 178 on odd frames, so it shifts by 2 pixels every frame.
            if (idleFrames % 2 == 0) {
                graphics.drawRegion(GameCanvas.pointerImage, 0, 0,
                        GameCanvas.pointerImage.getWidth(),
                        GameCanvas.pointerImage.getHeight(),
                        Sprite.TRANS_MIRROR, 180, menuItemY[pauseMenuIndex], 20);

            } else {
                graphics.drawRegion(GameCanvas.pointerImage, 0, 0,
                        GameCanvas.pointerImage.getWidth(),
                        GameCanvas.pointerImage.getHeight(),
                        Sprite.TRANS_MIRROR, 178, menuItemY[pauseMenuIndex], 20);
            }

            GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyOk, GameCanvas.softKeyBack);
            if (GameCanvas.isPressed(2)) {
                // The selection wraps over four items. Moving up from 0 gives (−1 + 4) % 4 = 3.
                pauseMenuIndex = (byte) ((++pauseMenuIndex) % 4);
            }

            if (GameCanvas.isPressed(1)) {
                pauseMenuIndex = (byte) ((--pauseMenuIndex + 4) % 4);
            }

            if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576)) {
                switch (pauseMenuIndex) {
                    case 0:
                        GameCanvas.sprites[26].posY = 330;
                        GameCanvas.sprites[26].restartSequence(6);
                        GameCanvas.stopSound();
                        idleFrames = 0;
                        setState((byte) 4);
                        break;
                    case 1:
                        GameCanvas.settingsCursor = 0;
                        GameCanvas.fadeCounter = 0;
                        GameCanvas.fadeY = 54;
                        GameCanvas.stateTimer = 0;
                        GameCanvas.fadeOutStarted = false;
                        setState((byte) 12);
                        break;
                    case 2:
                        setState((byte) 14);
                        break;
                    case 3:
                        setState((byte) 15);
                        break;
                    default:
                        break;
                }
            }

            // This key mask does the same as choosing item 0: it moves sprite 26 off to y 330,
            // stops the sound, clears idleFrames and enters state 4.
            if (GameCanvas.isPressed(131072)) {
                GameCanvas.sprites[26].posY = 330;
                GameCanvas.sprites[26].restartSequence(6);
                GameCanvas.stopSound();
                idleFrames = 0;
                setState((byte) 4);
            }
        }
    }

    /**
     * 更新游戏菜单状态。
     * 功能：
     * 1. 显示当前提示并处理确认或取消。
     * 2. 播放弹框与转场动画。
     * 3. 转场结束后释放资源并切换界面。
     */

    private void updateMenu() {
        // Messages 1 to 3 are questions shown in a bubble. For 1 and 2 the start menu keeps
        // updating and drawing on top while the bubble is shown.
        if (nextAction == 3 || nextAction == 1 || nextAction == 2) {
            int totalWidth = 8 * GameCanvas.font.stringWidth("哈");
            int lineCount = (totalWidth % 11 == 0) ? totalWidth / 11 : (totalWidth / 11) + 1;

            GameCanvas.drawSpeechBubble(MESSAGES[nextAction - 1], 2, (240 - (lineCount + 2) * 11) >> 1, 260);
            graphics.setFont(GameCanvas.textFont);
            graphics.setColor(0);
            graphics.drawString(MESSAGES[nextAction - 1], 120, 275, 17);
            if (nextAction != 3) {
                updatePauseMenu();
            }

            GameCanvas.drawSoftKeyLabels(GameCanvas.softKeyOk, GameCanvas.softKeyNo);
            if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                switch (nextAction) {
                    case 1:
                        GameCanvas.blackoutActive = true;
                        GameCanvas.instance.layoutMode = 0;
                        // In gameMode 0 the current scores[1] is saved into savedScore. In other
                        // modes scores[1] is restored from savedScore, or set to 0 when savedScore is
                        // not positive.
                        if (GameCanvas.gameMode == 0) {
                            savedScore = scores[1];
                        } else if (savedScore > 0) {
                            scores[1] = savedScore;
                        } else {
                            scores[1] = 0;
                        }
                        break;
                    case 2:
                    default:
                        break;
                    case 3:
                        // A pass marks the current seat. If the seat before it, (currentPlayer +
                        // 2) % 3, had also passed, strategy, comboRank and comboLength start over.
                        passed[currentPlayer] = 1;
                        if (passed[(currentPlayer + 2) % 3] == 1) {
                            strategy = 0;
                            comboRank = comboLength = 0;
                        }

                        reactToTurn(currentPlayer);
                        // The next seat's table state is cleared before it acts: its pass flag,
                        // played cards and count, phase, candidates, cursor and bid level.
                        ++currentPlayer;
                        passed[currentPlayer] = 0;
                        for (int i = 0; i < comboSizes[currentPlayer]; ++i) {
                            playedCards[currentPlayer][i] = 0;
                        }
                        comboSizes[currentPlayer] = 0;
                        phase = 0;
                        candidates.removeAllElements();
                        cursor = 0;
                        groupsLoaded[currentPlayer] = 0;
                        GameCanvas.playSound((byte) 3, 1);
                        setState((byte) 4);
                }
            } else if (GameCanvas.isPressed(131072)) {
                if (nextAction == 3) {
                    GameCanvas.stopSound();
                    setState((byte) 4);
                } else {
                    setState((byte) 7);
                }
            }
            // Only nextAction 1 continues to the blackout handling below. Messages 2 and 3 end the
            // frame here.
            if (nextAction != 1) {
                return;
            }
        }

        if (nextAction != 1) {
            // The box animation must finish in both directions before anything more is drawn. Once
            // it has collapsed to animX 0, the screen returns to state 4.
            GameCanvas.animateRect(30, 110, 180, 100);

            if (!GameCanvas.animShrinkDone || !GameCanvas.animDone) {
                return;
            }

            if (GameCanvas.animX == 0 && GameCanvas.animDone) {
                GameCanvas.stopSound();
                setState((byte) 4);
                return;
            }

            graphics.setFont(GameCanvas.textFont);
            graphics.setColor(16777215);
            graphics.drawString(MESSAGES[nextAction - 1], 120, 150, 17);
        }

        // The stripe transition runs until GameCanvas reports blackoutDone. Then the screen
        // releases and resets itself, clears the box animation, unloads images, and hands the
        // canvas a new status: 4 here, or 16 for nextAction 5.
        if (nextAction == 1 || nextAction == 4) {
            if (GameCanvas.blackoutActive) {
                GameCanvas.drawStripes(true);
                if (GameCanvas.blackoutDone) {
                    GameCanvas.blackoutDone = false;
                    restarted = true;
                    release();
                    reset();
                    GameCanvas.animX = 0;
                    GameCanvas.animY = 0;
                    GameCanvas.animDone = true;

                    // Only nextAction 4 starts sound 10 with a loop argument of -1 before
                    // switching status.
                    GameCanvas.unloadImages();
                    if (nextAction == 4) {
                        GameCanvas.playSound((byte) 10, -1);
                    }

                    canvas.setStatus((byte) 4);
                }
            }
        } else if (nextAction == 5 && GameCanvas.blackoutActive) {
            GameCanvas.drawStripes(true);
            if (GameCanvas.blackoutDone) {
                GameCanvas.blackoutDone = false;
                release();
                reset();
                GameCanvas.animX = 0;
                GameCanvas.animY = 0;
                GameCanvas.animDone = true;
                // Before moving to status 16, this path also sets skipNextScore, restarts rotation
                // at 0 and calls nextTurn.
                skipNextScore = true;
                rotation = 0;
                nextTurn();
                GameCanvas.stopSound();
                canvas.setStatus((byte) 16);
            }
        }

        if (nextAction == 4 || nextAction == 5) {
            GameCanvas.instance.menuChoices[0] = 5;
            GameCanvas.instance.menuChoices[1] = 12;
            GameCanvas.instance.menuChoices[2] = 19;
            // For messages 4 and 5 any key starts the blackout. The stripes are then drawn by the
            // branches above from the next frame on.
            if (GameCanvas.anyKeyPressed()) {
                GameCanvas.blackoutActive = true;
            }
        }

    }

    /**
     * 绘制提示信息。
     * 首次绘制时将文字按宽度分行，提示结束后清除状态。
     */

    private void drawPrompt() {
        // A value of 16 means no prompt is pending, so nothing is drawn.
        if (skillPrompt == 16) {
            return;
        }

        String message = GameText.skillDescriptions[skillPrompt];
        if (skillPrompt == 2) {
            message = message + targetName;
        }

        // bannerLines being null means the current message has not been wrapped yet. It is wrapped
        // once at width 230 with '|' as the separator, and promptHeight is computed once. For
        // example, 3 lines at a lineHeight of 16 give 10 + 2 * 16 = 42.
        if (GameCanvas.bannerLines == null) {
            GameCanvas.bannerLines = GameCanvas.splitLines(message + '|' + '|', 230, GameCanvas.textFont, '|');
            promptHeight = 10 + (GameCanvas.bannerLines.length - 1) * GameCanvas.lineHeight;
        }

        GameCanvas.drawBanner(80, promptHeight);
        // When the banner finishes, the prompt state is cleared, including bannerLines, so the
        // next prompt is wrapped again from scratch.
        if (GameCanvas.bannerDone) {
            GameCanvas.bannerDone = false;
            skillPrompt = 16;
            targetName = "";
            GameCanvas.bannerLines = null;
        }
    }

    /**
     * 更新看牌界面。
     * 先选择要查看的座位，再显示该座位的手牌，按键或超时后返回。
     */

    private void updateViewHand() {
        GameCanvas.refreshSprite(7);

        graphics.setColor(16776960);
        graphics.drawLine(0, 250, 240, 250);
        graphics.drawLine(0, 255 + barHeight + 1, 240, 255 + barHeight + 1);
        graphics.setColor(0);
        graphics.fillRect(0, 251, 240, barHeight + 5);
        // A non-zero viewedSeat shows that seat's hand centred as in handleSkill. The view closes on
        // a key press or after 126 frames, and lineX is cleared for the next bar animation.
        if (viewedSeat != 0) {
            int startOffset = 120 - (handSizes[viewedSeat] + 1)/2 * 8 - 2;
            for (int i = 0; i < handSizes[viewedSeat]; ++i) {
                drawCard(handCards[viewedSeat][i], startOffset + 8 * i, 255);
            }

            if (GameCanvas.isPressed(131072) || ++viewTimer > 125) {
                viewTimer = 0;
                viewedSeat = 0;
                lineX = 0;
                setState((byte) 4);
            }
        } else {
            graphics.setColor(16777215);
            graphics.setFont(GameCanvas.textFont);
            graphics.drawString("请选择看牌对象", 120, 258, 17);
            if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                GameCanvas.sprites[7].setSequence(1);
            } else if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                GameCanvas.sprites[7].setSequence(0);
            } else if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                // Sprite 7's frame, 0 or 1, becomes seat 1 or 2.
                viewedSeat = (byte) (GameCanvas.sprites[7].sequence + 1);
            }

        }
    }

    /**
     * Deals a new round. Three cards are set aside first, then 17 cards go to each seat in
     * round-robin order. A slot already holding a positive value is skipped, so rows must be
     * zeroed beforehand for a full deal.
     */
    private void dealInitialCards() {
        // 抽取三张底牌
        for (int player = 0; player < 3; ++player) {
            bottomCards[player] = takeCardFromDeck();
            sortedBottomCards[player] = bottomCards[player];
        }

        // 底牌副本排序
        insertStart = 0;
        // Only the copy in sortedBottomCards is sorted. bottomCards keeps the cards in the order they
        // were drawn. insertStart is also cleared here for the next insertCard batch.
        sortCards(sortedBottomCards);

        // 填充手牌
        for (int index = 0; index < 17; ++index) {
            for (int player = 0; player < 3; ++player) {
                if (handCards[player][index] <= 0) {

                    handCards[player][index] = takeCardFromDeck();
                }
            }
        }
    }

    /**
     * Draws the card at index randomInt(0, deckSize - 1) and closes the gap by shifting later
     * entries left. The freed last slot gets the value deckSize - 1 and the live prefix shrinks by
     * one. For example, drawing index 1 from {a, b, c, d} leaves {a, c, d, 3} with deckSize 3.
     */
    private byte takeCardFromDeck() {
        // 随机选择一张牌
        int index = GameCanvas.randomInt(0, deckSize - 1);
        byte value = deck[index];

        // 更新牌堆
        if (index < deckSize - 1) {
            for (int i = index; i < deckSize - 1; ++i) {
                deck[i] = deck[i + 1];
            }
        }

        deck[deckSize - 1] = (byte)(deckSize - 1);
        --deckSize;
        return value;
    }

    /**
     * Orders the whole array in place by pairwise swaps. Values of 52 and up move to the front in
     * descending order, and the rest follow in descending value % 13. For example, {5, 53, 17}
     * becomes {53, 5, 17}, because 5 % 13 = 5 beats 17 % 13 = 4. Zero slots sort with rank 0,
     * which is the last place.
     */
    private static void sortCards(byte[] cards) {
        for (int i = 0; i < cards.length - 1; ++i) {
            for (int j = i + 1; j < cards.length; ++j) {
                // Swap cards if they are out of order
                if ((cards[i] < 52 || cards[j] >= cards[i]) &&
                        (cards[j] >= 52 || cards[j] % 13 > cards[i] % 13)) {
                    // Swap cards
                    byte temp = cards[j];
                    cards[j] = cards[i];
                    cards[i] = temp;
                }
            }
        }
    }

    /**
     * Scans forward from insertStart to the first slot the new card sorts at or before, using the
     * same rule as sortCards but allowing ties. It then shifts the tail right, dropping the last
     * entry. A trailing 0 always matches, so a row with a free slot always accepts the card. If no
     * slot matches, the row is left unchanged.
     */
    private void insertCard(byte[] cards, byte cardValue) {
        int insertIndex = insertStart;

        // Find the correct position to insert the card
        while (insertIndex < cards.length) {
            if ((cards[insertIndex] < 52 || cardValue >= cards[insertIndex])
                    && (cardValue >= 52 || cards[insertIndex] % 13 <= cardValue % 13)) {
                for (int i = cards.length - 1; i > insertIndex; --i) {
                    cards[i] = cards[i - 1];
                }
                cards[insertIndex] = cardValue;
                insertStart = insertIndex + 1;

                // When seat 0 is the dealer, mark the inserted card
                if (dealerIndex == 0) {
                    selectedFlags[insertIndex] = 1;
                }
                return;
            }

            ++insertIndex;
        }
    }

    /**
     * Shifts the entries after index one place left. Only when index is the last slot is that slot
     * zeroed; otherwise the last entry keeps its old value, and callers rely on handSizes for the
     * real length.
     */
    private static void removeCard(byte[] cards, int index) {
        if (index == cards.length - 1) {
            cards[index] = 0;
        } else {
            for (int i = index; i < cards.length - 1; ++i) {
                cards[i] = cards[i + 1];
            }
        }
    }

    /**
     * Rebuilds the seat's CardGroup from the first handSizes entries of its row. Callers follow it
     * with refresh().
     */
    private void refreshPile(int seat) {
        seats[seat].clear();
        seats[seat].setCards(handCards[seat], handSizes[seat]);
    }


/*
 * Runs the turn logic for a three-seat card game in which each seat beats the combination on the
 * table or passes. playTurn reads the combination type from the static strategy field and the rank
 * to beat from comboRank, then collects candidate ranks from the seat's CardGroup rank lists into
 * candidates. Seats 1 and 2 move cards from handCards into playedCards, while seat 0 only gets cards
 * marked in selectedFlags. Pass decisions weigh the seat's tag from GameText.characters, the dealer's
 * position and hand size, and the neighbours' passed and fewCardsLeft flags. When the turn rotates,
 * the next seat's flags, its table cards, candidates, phase and cursor are reset, so candidates and phase carry
 * over between calls only while the same seat holds the turn.
 */

/**
 * Holds all table state in public fields. Arrays indexed by seat use 0, 1 and 2, and neighbours
 * are always found as (seat + 1) % 3 for the seat acting next and (seat + 2) % 3 for the seat that
 * acted just before.
 */

    public byte[] deckCards;

    // Runs one turn for the given seat: collects candidate ranks for the current
    // combination type, plays or passes, then hands the turn to the next seat.
    private void playTurn(int seat) {
        // Non-zero seats wait until Actor reports an enabled, finished animation and the
        // GameCanvas overlay conditions hold, then wait 16 more calls. Because &&
        // short-circuits, aiDelay only counts while all the earlier conditions are true.
        if (Actor.enabled && Actor.animationDone && !GameCanvas.bannerHeld
                && GameCanvas.bannerWidth <= 0
                && seat != 0
                && ++aiDelay > 15) {
            moved = true;
            aiDelay = 0;
        }
        // Seat 0 also needs a non-zero phase, so its logic runs only once a selection step has
        // been requested. While moved is false the call does nothing.
        if (moved && (seat != 0 || phase != 0)) {
            // The acting seat's previous combination is discarded before a new one is built.
            comboSizes[seat] = 0;
            // Clears seat 0's selection over its whole current hand, so a new step replaces the
            // old marks instead of adding to them.
            if (seat == 0)
                for (int k = handSizes[seat] - 1; k >= 0; k--)
                    selectedFlags[k] = 0;
            // When seats 1 and 2 have no cards on the table, seat 0's move is handed entirely to
            // planMove and none of the strategy cases below run.
            if (seat == 0 && comboSizes[1] == 0 && comboSizes[2] == 0) {
                planMove(seat);
            } else {
                // Seat 0 keeps tag 0. Other seats parse column 9 of their GameText.characters row,
                // and Integer.parseInt throws NumberFormatException if that cell is not a plain
                // integer.
                byte strategyTag = 0;
                if (seat != 0) {
                    strategyTag = (byte) Integer.parseInt(GameText.characters[kindIndex[seat]][9]);
                }
                // Tags 1 and 2 skip the threat test. Every search below already routes those tags
                // to the allGroups lists, so the test would add nothing for them.
                if ((strategyTag == 1 || strategyTag == 2)) {
                    //do nothing
                } else {
                    // Raised when the table holds strategy 4 and the seat has no triples, when a
                    // non-dealer sees the dealer below 10 cards, or when the dealer sees either
                    // other seat below 10. Example: with the dealer at seat 1 holding 9 cards,
                    // seat 2 sets it.
                    if ((strategy == 4 && seats[seat].triples.size() == 0)
                            || (seat != dealerIndex && handSizes[dealerIndex] < 10)
                            || (seat == dealerIndex && (handSizes[(seat + 2) % 3] < 10
                            || handSizes[(seat + 1) % 3] < 10))) {
                        hasThreat = true;
                        // For singles (6) and pairs (5) the flag is dropped again if the first
                        // entry of the seat's own list already beats comboRank, so the search
                        // stays on the seat's own lists.
                        if (strategy == 6 && seats[seat].singles.size() > 0
                                && ((Integer) seats[seat].singles.elementAt(0)).intValue()
                                    > comboRank) {
                            hasThreat = false;
                        }
                        if (strategy == 5 && seats[seat].pairs.size() > 0
                                && ((Integer) seats[seat].pairs.elementAt(0)).intValue()
                                    > comboRank) {
                            // Only these two types can undo the flag; for the other types a raised
                            // flag stands until the end of the turn.
                            hasThreat = false;
                        }
                    }
                }
                // Each case fills candidates with ranks that beat comboRank and then decides whether to
                // play or pass. The case value is the combination type held in strategy.
                switch (strategy) {
                    case 0: {
                        // Strategy 0 is handled entirely by rateCandidate, with no logging or pass
                        // test here.
                        rateCandidate(seat);
                        break;
                    }
                    case 1: {
                        int rank;
                        // Straights: with candidates empty, each listed rank that could start a run
                        // ending above comboRank is extended one rank at a time. Example: comboLength
                        // 7 and comboRank 8 need a start above 6 plus two more ranks; with 7, 8
                        // and 9 listed, 9 is logged as the top.
                        if (candidates.size() == 0
                                && (seat == 0
                                || hasThreat == true
                                || fewCardsLeft[dealerIndex] == 1
                                || strategyTag == 1
                                || strategyTag == 2)) {
                            // The allGroups list is searched for seat 0, under hasThreat, once the
                            // dealer is down to two cards, or for tags 1 and 2; the dealer test
                            // appears only in this case.
                            for (int q = seats[seat].allGroups.straightRanks.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].allGroups.straightRanks.elementAt(q)).intValue())
                                        > comboRank - (comboLength - 5)) {
                                    int span;
                                    // The loop body is empty: span stops at the first missing rank
                                    // or when it reaches comboLength - 5.
                                    for (span = 0;
                                         span < comboLength - 5 && containsValue(
                                             (rank + span + 1), seats[seat].allGroups.straightRanks);
                                         span++) {
                                        // nop
                                    }
                                    // Only a run of full length is logged; a shorter one is
                                    // dropped without trace.
                                    if (span >= comboLength - 5) {
                                        candidates.addElement(new Integer(rank + span));
                                    }
                                }
                            }
                        } else if (candidates.size() == 0) {
                            for (int q = seats[seat].straightRanks.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].straightRanks.elementAt(q)).intValue())
                                        > comboRank - (comboLength - 5)) {
                                    int span;
                                    for (span = 0;
                                         span < comboLength - 5 && containsValue(
                                             (rank + span + 1), seats[seat].straightRanks);
                                         span++) {
                                        // nop
                                    }
                                    if (span >= comboLength - 5) {
                                        candidates.addElement(new Integer(rank + span));
                                    }
                                }
                            }
                        }
                        // Seat 0 always goes to chooseMove; other seats branch on their tag.
                        if (seat == 0) {
                            chooseMove(seat, 1);
                        } else {
                            switch (strategyTag) {
                                case 1:
                                case 2:
                                    // Tag 2 passes when neither the dealer nor the seat is down to
                                    // two cards and either the seat after it is the dealer and the
                                    // seat before it did not pass, or the seat before it is the
                                    // dealer and did pass. All other tag 1 and 2 cases go to
                                    // chooseMove.
                                    if (!(strategyTag == 2
                                            && fewCardsLeft[dealerIndex] == 0
                                            && fewCardsLeft[seat] == 0
                                            && ((seat + 1) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 0
                                                || (seat + 2) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 1))) {
                                        // nop
                                    } else {
                                        // The break leaves the inner switch, so the chooseMove
                                        // call below is skipped.
                                        passSeat(seat);
                                        break;
                                    }
                                    chooseMove(seat, 1);
                                    break;
                                case 0:
                                case 3: // fallthrough
                                case 4: // fallthrough
                                    // Tag 3 non-dealers pass while the dealer still holds more
                                    // than 8 cards.
                                    if (strategyTag == 3 && seat != dealerIndex
                                            && handSizes[dealerIndex] > 8) {
                                        passSeat(seat);
                                    } else if (!(fewCardsLeft[dealerIndex] == 0
                                            && seat != dealerIndex
                                            && (comboRank > 5
                                                || (seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                   && fewCardsLeft[(seat + 2) % 3] == 1
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1
                                                   && fewCardsLeft[(seat + 1) % 3] == 1)
                                            && fewCardsLeft[seat] == 0
                                            && ((seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1))) {
                                        // chooseFallbackMove runs unless all of these hold: dealer
                                        // and seat both have more than two cards, the seat is not
                                        // the dealer, the neighbour pattern of the tag 2 test
                                        // matches, and comboRank is above 5 or the other
                                        // non-dealer seat is down to two cards. When all hold, the
                                        // seat passes.
                                        chooseFallbackMove(seat, 1);
                                    } else {
                                        passSeat(seat);
                                    }
                                    break;
                            }
                        }
                        break;
                    }
                    // Pair runs use the straight search with comboLength - 3 extra ranks, so a run
                    // covers comboLength - 2 ranks. Example: comboLength 5 and comboRank 6 need a start
                    // above 4; with 5, 6 and 7 listed, 7 is logged. Unlike straights, the dealer's
                    // fewCardsLeft flag does not switch to allGroups.
                    case 2: {
                        int rank;
                        if (candidates.size() == 0
                                && (seat == 0 || hasThreat == true
                                || strategyTag == 1 || strategyTag == 2)) {
                            for (int q = seats[seat].allGroups.pairRunRanks.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].allGroups.pairRunRanks.elementAt(q)).intValue())
                                        > comboRank - (comboLength - 3)) {
                                    int span;
                                    for (span = 0;
                                         span < comboLength - 3 && containsValue(
                                             (rank + span + 1), seats[seat].allGroups.pairRunRanks);
                                         span++) {
                                        // nop
                                    }
                                    // As with straights, an incomplete run is dropped and only
                                    // full-length tops reach candidates.
                                    if (span >= comboLength - 3) {
                                        candidates.addElement(new Integer(rank + span));
                                    }
                                }
                            }
                        } else if (candidates.size() == 0) {
                            for (int q = seats[seat].pairRunRanks.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].pairRunRanks.elementAt(q)).intValue())
                                        > comboRank - (comboLength - 3)) {
                                    int span;
                                    for (span = 0;
                                         span < comboLength - 3 && containsValue(
                                             (rank + span + 1), seats[seat].pairRunRanks);
                                         span++) {
                                        // nop
                                    }
                                    if (span >= comboLength - 3) {
                                        candidates.addElement(new Integer(rank + span));
                                    }
                                }
                            }
                        }
                        // The decision tree matches the straight case; only the second argument
                        // given to chooseMove and chooseFallbackMove differs.
                        if (seat == 0) {
                            chooseMove(seat, 2);
                        } else {
                            switch (strategyTag) {
                                case 1:
                                case 2:
                                    if (!(strategyTag == 2
                                            && fewCardsLeft[dealerIndex] == 0
                                            && fewCardsLeft[seat] == 0
                                            && ((seat + 1) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 0
                                                || (seat + 2) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 1))) {
                                        // nop
                                    } else {
                                        // Passing here skips the chooseMove call after the inner
                                        // switch's break.
                                        passSeat(seat);
                                        break;
                                    }
                                    chooseMove(seat, 2);
                                    break;
                                case 0:
                                case 3: // fallthrough
                                case 4: // fallthrough
                                    if (strategyTag == 3 && seat != dealerIndex
                                            && handSizes[dealerIndex] > 8) {
                                        // Same tag 3 cutoff as straights: a dealer hand above 8
                                        // makes a non-dealer pass.
                                        passSeat(seat);
                                    } else if (!(fewCardsLeft[dealerIndex] == 0 && seat != dealerIndex
                                            && (comboRank > 5
                                                || (seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                   && fewCardsLeft[(seat + 2) % 3] == 1
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1
                                                   && fewCardsLeft[(seat + 1) % 3] == 1)
                                            && fewCardsLeft[seat] == 0
                                            && ((seat + 1) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 0
                                                || (seat + 2) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 1))) {
                                        // Same combined pass test as straights, with the comboRank
                                        // threshold still at 5.
                                        chooseFallbackMove(seat, 2);
                                    } else {
                                        passSeat(seat);
                                    }
                                    break;
                            }
                        }
                        break;
                    }
                    // Pairs: every listed pair rank strictly above comboRank is logged. Scanning
                    // from the end of the list puts candidates in reverse list order, so element 0 is the
                    // list's last qualifying rank.
                    case 5: {
                        int rank;
                        if (candidates.size() == 0
                                && (seat == 0 || hasThreat == true
                                || strategyTag == 1 || strategyTag == 2)) {
                            for (int q = seats[seat].allGroups.pairs.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].allGroups.pairs.elementAt(q)).intValue())
                                        > comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                            }
                        } else if (candidates.size() == 0) {
                            for (int q = seats[seat].pairs.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].pairs.elementAt(q)).intValue())
                                        > comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                            }
                        }
                        if (seat == 0) {
                            // Seat 0 gets the same chooseMove call as pair runs.
                            chooseMove(seat, 2);
                        } else {
                            switch (strategyTag) {
                                case 1:
                                case 2:
                                    // For pairs, tag 2 also needs comboRank above 7 before it
                                    // passes, so a pair of rank 7 or lower is always answered
                                    // through chooseMove.
                                    if (!(strategyTag == 2 && comboRank > 7
                                            && fewCardsLeft[dealerIndex] == 0
                                            && fewCardsLeft[seat] == 0
                                            && ((seat + 1) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 0
                                                || (seat + 2) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 1))) {
                                        // nop
                                    } else {
                                        passSeat(seat);
                                        break;
                                    }
                                    chooseMove(seat, 2);
                                    break;
                                case 0:
                                case 3: // fallthrough
                                case 4: // fallthrough
                                    // For pairs the tag 3 cutoff drops to a dealer hand above 7
                                    // cards.
                                    if (strategyTag == 3 && seat != dealerIndex
                                            && handSizes[dealerIndex] > 7) {
                                        passSeat(seat);
                                    } else if (!(fewCardsLeft[dealerIndex] == 0 && seat != dealerIndex
                                            && (comboRank > 8
                                                || (seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                   && fewCardsLeft[(seat + 2) % 3] == 1
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1
                                                   && fewCardsLeft[(seat + 1) % 3] == 1) && fewCardsLeft[seat] == 0 && ((seat + 1) % 3 == dealerIndex &&
                                                    passed[(seat + 2) % 3] == 0 ||
                                                    (seat + 2) %
                                                    3 == dealerIndex &&
                                                    passed[(seat + 2) %
                                                    3] == 1))) {
                                        // The combined test here needs comboRank above 8 instead
                                        // of 5, so low pairs are answered more readily.
                                        chooseFallbackMove(seat, 2);
                                    } else {
                                        passSeat(seat);
                                    }
                                    break;
                            }
                        }
                        break;
                    }
                    // Singles: logged the same way as pairs, but from the singles lists.
                    case 6: {
                        int rank;
                        if (candidates.size() == 0 &&
                                (seat == 0 ||
                                hasThreat == true ||
                                (strategyTag == 1 ||
                                        strategyTag == 2))) {
                            for (int q =
                                 seats[seat].allGroups.singles.size() - 1;
                                 q >= 0; q--)
                                if ((rank = ((Integer)
                                        seats[seat].allGroups.singles.
                                        elementAt(q)).intValue()) >
                                        comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                        } else if (candidates.size() == 0) {
                            for (int q = seats[seat].singles.size() -
                                         1; q >= 0;
                                 q--)
                                if ((rank = ((Integer)
                                        seats[seat].singles.
                                        elementAt
                                        (q)).intValue()) >
                                        comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                        }
                        if (seat == 0) {
                            chooseMove(seat, 1);
                        } else {
                            switch (strategyTag) {
                                case 1:
                                case 2:
                                    // Written without the negation used elsewhere: tag 2 passes on
                                    // a single above 8 under the same seat conditions, and
                                    // otherwise plays through chooseMove.
                                    if (strategyTag == 2 && comboRank > 8 &&
                                            fewCardsLeft[dealerIndex] == 0 && fewCardsLeft[seat] == 0 &&
                                            ((seat + 1) % 3 == dealerIndex &&
                                                    passed[(seat + 2) %
                                                    3] == 0 ||
                                                    (seat + 2) %
                                                    3 == dealerIndex &&
                                                    passed[(seat + 2) %
                                                    3] == 1)) {
                                        passSeat(seat);
                                    } else {
                                        chooseMove(seat, 1);
                                    }
                                    break;
                                case 0:
                                case 3:
                                case 4:
                                    // Tags 0, 3 and 4 pass only when seat and dealer each have
                                    // more than two cards, the seat is not the dealer, the
                                    // neighbour pattern matches, and the single is above 10 or the
                                    // other non-dealer is down to two cards. There is no dealer
                                    // hand-size rule for tag 3 on singles.
                                    if (fewCardsLeft[dealerIndex] == 0 && seat != dealerIndex &&
                                            fewCardsLeft[seat] == 0 &&
                                            (comboRank > 10
                                                    ||
                                                    (seat + 1) % 3 == dealerIndex &&
                                                    passed[(seat + 2) %
                                                    3] == 0 &&
                                                    fewCardsLeft[(seat + 2) %
                                                              3] == 1 ||
                                                    (seat + 2) %
                                                    3 == dealerIndex &&
                                                    passed[(seat + 2) %
                                                           3] == 1 &&
                                                    fewCardsLeft[(seat + 1) %
                                                              3] == 1) &&
                                            ((seat + 1) % 3 == dealerIndex &&
                                                    passed[(seat + 2) %
                                                    3] == 0 || (seat + 2) %
                                                               3 == dealerIndex &&
                                                               passed[(seat + 2) %
                                                                      3] == 1)) {
                                        passSeat(seat);
                                    } else {
                                        chooseFallbackMove(seat, 1);
                                    }
                                    break;
                            }
                        }
                        break;
                    }
                    // Triple runs, bare (3), with single attachments (9) or with pair attachments
                    // (10): the search needs comboLength - 1 consecutive ranks. Example: comboLength 3
                    // and comboRank 5 need a start above 4 and one more rank, so listed ranks 5
                    // and 6 log 6.
                    case 3:
                    case 9:
                    case 10: {
                        int rank;
                        if (candidates.size() == 0
                                && (seat == 0
                                || hasThreat == true
                                || strategyTag == 1
                                || strategyTag == 2)) {
                            for (int q = seats[seat].allGroups.tripleRunRanks.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].allGroups.tripleRunRanks.elementAt(q)).intValue())
                                        > comboRank - (comboLength - 2)) {
                                    int span;
                                    for (span = 0;
                                         span < comboLength - 2 && containsValue(
                                             (rank + span + 1), seats[seat].allGroups.tripleRunRanks);
                                         span++) {
                                        // nop
                                    }
                                    if (span >= comboLength - 2) {
                                        candidates.addElement(new Integer(rank + span));
                                    }
                                }
                            }
                        } else if (!(candidates.size() != 0)) {
                            for (int q = seats[seat].tripleRunRanks.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].tripleRunRanks.elementAt(q)).intValue())
                                        > comboRank - (comboLength - 2)) {
                                    int span;
                                    for (span = 0;
                                         span < comboLength - 2 && containsValue(
                                             (rank + span + 1), seats[seat].tripleRunRanks);
                                         span++) {
                                        // nop
                                    }
                                    if (span >= comboLength - 2) {
                                        candidates.addElement(new Integer(rank + span));
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            chooseMove(seat, 3);
                        } else {
                            switch (strategyTag) {
                                case 1:
                                case 2:
                                    if (!(strategyTag == 2
                                            && fewCardsLeft[dealerIndex] == 0
                                            && fewCardsLeft[seat] == 0
                                            && ((seat + 1) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 0
                                                || (seat + 2) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 1))) {
                                        // nop
                                    } else {
                                        passSeat(seat);
                                        break;
                                    }
                                    chooseMove(seat, 3);
                                    break;
                                case 0: // fallthrough
                                case 3: // fallthrough
                                case 4: // fallthrough
                                    // Tag 3 non-dealers pass while the dealer holds more than 8
                                    // cards.
                                    if (strategyTag == 3 && seat != dealerIndex
                                            && handSizes[dealerIndex] > 8) {
                                        passSeat(seat);
                                    } else if (!(fewCardsLeft[dealerIndex] == 0 && seat != dealerIndex
                                            && fewCardsLeft[seat] == 0
                                            && ((seat + 1) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 0
                                                || (seat + 2) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 1))) {
                                        // This pass test has no comboRank threshold: holding back
                                        // depends only on the hand sizes, the dealer position and
                                        // the neighbour pattern.
                                        chooseFallbackMove(seat, 3);
                                    } else {
                                        passSeat(seat);
                                    }
                                    break;
                            }
                        }
                        // Attachments are picked only when a non-zero seat has a candidate and did
                        // not pass, or when seat 0's selection step falls within candidates. Each chosen
                        // card is appended at comboSizes[seat] for other seats, or marked for seat
                        // 0.
                        if (!(seat != 0 && candidates.size() > 0 && passed[seat] == 0)
                                && !(seat == 0 && phase > 0 && candidates.size() >= phase)) {
                            // nop
                        } else {
                            int q = 0;
                            if (strategy == 9) {
                                // With at least comboLength singles, the hand is walked from its end,
                                // and cards matching the singles ranks taken from the end of
                                // singles are used one by one until comboLength cards are chosen.
                                if (seats[seat].singles.size() >= comboLength) {
                                    for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                        int cardRank = ((Integer) seats[seat].singles.elementAt(seats[seat].singles.size() -
                                                1 - q)).intValue();
                                        if (handCards[seat][h] % 13 == cardRank) {
                                            if (seat == 0) {
                                                selectedFlags[h] = 1;
                                            } else {
                                                playedCards[seat][comboSizes[seat]++] = handCards[seat][h];
                                                removeCard(handCards[seat], h);
                                                handSizes[seat]--;
                                                // h++ cancels the loop's decrement, so after
                                                // removeCard the same index is tested again, now
                                                // against the next single's rank.
                                                h++;
                                            }
                                            if (++q >= comboLength) {
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Too few singles: take any card outside the run's own rank
                                    // window. Example: lastRank 9 and comboLength 2 keep back ranks 8
                                    // and 9, while values of 52 and above are always eligible.
                                    for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                        if (!((handCards[seat][h] % 13 <= lastRank &&
                                                handCards[seat][h] % 13 >
                                                lastRank - comboLength)
                                                && handCards[seat][h] < 52)) {
                                            if (seat == 0) {
                                                selectedFlags[h] = 1;
                                            } else {
                                                playedCards[seat][comboSizes[seat]++] =
                                                handCards[seat][h];
                                                removeCard(handCards[seat], h);
                                                handSizes[seat]--;
                                                h++;
                                            }
                                            if (++q >= comboLength) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (!(strategy == 10)) {
                                // nop
                            } else {
                                // Pair attachments: groupCounter counts two cards per pair before
                                // q moves on to the next pair rank, taken from the end of pairs.
                                if (seats[seat].pairs.size() >= comboLength) {
                                    for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                        int cardRank = ((Integer) seats[seat].pairs.elementAt(seats[seat].pairs.size() -
                                                1 - q)).intValue();
                                        if (handCards[seat][h] % 13 == cardRank) {
                                            if (seat == 0) {
                                                selectedFlags[h] = 1;
                                            } else {
                                                playedCards[seat][comboSizes[seat]++] = handCards[seat][h];
                                                removeCard(handCards[seat], h);
                                                handSizes[seat]--;
                                                h++;
                                            }
                                            if (++groupCounter >= 2) {
                                                groupCounter = 0;
                                                if (++q >= comboLength) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else if (seats[seat].allGroups.pairs.size() >= comboLength << 1) {
                                    for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                        int cardRank = ((Integer) seats[seat].allGroups.pairs.elementAt(seats[seat].allGroups.pairs.size() -
                                                1 - q)).intValue();
                                        if (handCards[seat][h] % 13 == cardRank) {
                                            if (seat == 0) {
                                                selectedFlags[h] = 1;
                                            } else {
                                                playedCards[seat][comboSizes[seat]++] = handCards[seat][h];
                                                removeCard(handCards[seat], h);
                                                handSizes[seat]--;
                                                h++;
                                            }
                                            // Each pair rank needs two matching cards; a rank with
                                            // only one card in hand leaves groupCounter at 1 for
                                            // the next match.
                                            if (++groupCounter >= 2) {
                                                groupCounter = 0;
                                                if (++q >= comboLength) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 8: {
                        // Case 8 always passes. If the previous seat passed too, the table type,
                        // rank and size return to 0, so the following turn is handled by case 0.
                        passed[seat] = 1;
                        if (passed[(seat + 2) % 3] == 1) {
                            strategy = 0;
                            comboRank = 0;
                            comboLength = 0;
                        }
                        // Setting phase to 0 ends any seat 0 selection cycle.
                        phase = 0;
                        break;
                    }
                    // Triples, bare (4), with a single (11) or with a pair (12): each listed
                    // triple rank above comboRank is logged.
                    case 4:
                    case 11:
                    case 12: {
                        int rank;
                        if (candidates.size() == 0
                                && (seat == 0
                                || hasThreat == true
                                || strategyTag == 1
                                || strategyTag == 2)) {
                            for (int q = seats[seat].allGroups.triples.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].allGroups.triples.elementAt(q)).intValue())
                                        > comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                            }
                        } else if (candidates.size() == 0) {
                            for (int q = seats[seat].triples.size() - 1; q >= 0; q--) {
                                if ((rank = ((Integer) seats[seat].triples.elementAt(q)).intValue())
                                        > comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                            }
                        }
                        if (seat == 0) {
                            chooseMove(seat, 3);
                        } else {
                            switch (strategyTag) {
                                case 1:
                                case 2:
                                    if (!(strategyTag == 2
                                            && fewCardsLeft[dealerIndex] == 0
                                            && fewCardsLeft[seat] == 0
                                            && ((seat + 1) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 0
                                                || (seat + 2) % 3 == dealerIndex
                                                  && passed[(seat + 2) % 3] == 1))) {
                                        // nop (skip pass)
                                    } else {
                                        passSeat(seat);
                                        break;
                                    }
                                    chooseMove(seat, 3);
                                    break;
                                case 0: // fallthrough
                                case 3: // fallthrough
                                case 4: // fallthrough
                                    if (strategyTag == 3 && seat != dealerIndex
                                            && handSizes[dealerIndex] > 8) {
                                        // Tag 3 non-dealers pass while the dealer holds more than
                                        // 8 cards, as with runs.
                                        passSeat(seat);
                                    } else if (!(fewCardsLeft[dealerIndex] == 0 && seat != dealerIndex
                                            && (comboRank > 5
                                                || (seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                   && fewCardsLeft[(seat + 2) % 3] == 1
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1
                                                   && fewCardsLeft[(seat + 1) % 3] == 1)
                                            && fewCardsLeft[seat] == 0
                                            && ((seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1))) {
                                        // Same combined pass test as straights and pair runs, with
                                        // comboRank above 5 as the threshold.
                                        chooseFallbackMove(seat, 3);
                                    } else {
                                        passSeat(seat);
                                    }
                                    break;
                            }
                        }
                        // Attachments use the same gate as for triple runs: a non-zero seat with a
                        // candidate that did not pass, or seat 0 with a step inside candidates.
                        if (!(seat != 0 && candidates.size() > 0 && passed[seat] == 0)
                                && !(seat == 0 && phase > 0 && candidates.size() >= phase)) {
                            // nop
                        } else {
                            if (strategy == 11) {
                                // One single: the card whose rank equals the last entry of
                                // singles, searched from the end of the hand; the break takes just
                                // that one card.
                                if (seats[seat].singles.size() > 0) {
                                    for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                        if (handCards[seat][h] % 13 == ((Integer) seats[seat].singles.lastElement()).intValue()) {
                                            if (seat == 0) {
                                                selectedFlags[h] = 1;
                                            } else {
                                                playedCards[seat][comboSizes[seat]++] =
                                                handCards[seat][h];
                                                removeCard(handCards[seat], h);
                                                handSizes[seat]--;
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    // No singles: take the last card in hand that is 52 or above
                                    // or has a rank other than lastRank.
                                    for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                        if (!(handCards[seat][h] < 52
                                                && handCards[seat][h] % 13 != lastRank)
                                                && !(handCards[seat][h] >= 52)) {
                                            // no action
                                        } else {
                                            if (seat == 0) {
                                                selectedFlags[h] = 1;
                                            } else {
                                                playedCards[seat][comboSizes[seat]++] =
                                                handCards[seat][h];
                                                removeCard(handCards[seat], h);
                                                handSizes[seat]--;
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else if (!(strategy == 12)) {
                                // nop
                            } else {
                                // Pair attachment: two cards of the last pair rank in pairs;
                                // groupCounter stops the loop after the second card.
                                if (seats[seat].pairs.size() > 0) {
                                    for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                        if (handCards[seat][h] % 13 == ((Integer) seats[seat].pairs.lastElement()).intValue()) {
                                            if (seat == 0) {
                                                selectedFlags[h] = 1;
                                            } else {
                                                playedCards[seat][comboSizes[seat]++] =
                                                handCards[seat][h];
                                                removeCard(handCards[seat], h);
                                                handSizes[seat]--;
                                            }
                                            if (++groupCounter >= 2) {
                                                groupCounter = 0;
                                                break;
                                            }
                                        }
                                    }
                                } else if (seats[seat].allGroups.pairs.size() > 1) {
                                    for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                        int cardRank;
                                        if ((cardRank = ((Integer) seats[seat].allGroups.pairs.lastElement()).intValue()) == lastRank) {
                                            cardRank = ((Integer) seats[seat].allGroups.pairs.elementAt(seats[seat].allGroups.pairs.size() - 2)).intValue();
                                        }
                                        if (handCards[seat][h] % 13 == cardRank) {
                                            if (seat == 0) {
                                                selectedFlags[h] = 1;
                                            } else {
                                                playedCards[seat][comboSizes[seat]++] =
                                                handCards[seat][h];
                                                removeCard(handCards[seat], h);
                                                handSizes[seat]--;
                                            }
                                            if (++groupCounter >= 2) {
                                                groupCounter = 0;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Quads: every listed quad rank above comboRank is logged, under the usual
                    // own-list or allGroups rule.
                    case 7: {
                        if (candidates.size() == 0
                                && (seat == 0 || hasThreat == true
                                || (strategyTag == 1 || strategyTag == 2))) {
                            for (int q = seats[seat].allGroups.quads.size() - 1; q >= 0; q--) {
                                int rank;
                                if ((rank = ((Integer) seats[seat].allGroups.quads.elementAt(q)).intValue())
                                        > comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                            }
                        } else if (!(candidates.size() != 0)) {
                            for (int q = seats[seat].quads.size() - 1; q >= 0; q--) {
                                int rank;
                                if ((rank = ((Integer) seats[seat].quads.elementAt(q)).intValue())
                                        > comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                            }
                        }
                        // Non-zero seats with tags other than 1 and 2 follow dealer-specific rules
                        // here; seat 0 and tags 1 and 2 use the general branch further down.
                        if (seat != 0 && strategyTag != 1 && strategyTag != 2) {
                            if (seat == dealerIndex) {
                                // The dealer answers only once its hand is below 8 cards: a
                                // logged quad, else both jokers below 6 cards; otherwise it
                                // passes.
                                if (handSizes[dealerIndex] < 8) {
                                    if (candidates.size() > 0) {
                                        int cardRank = ((Integer) candidates.elementAt(0)).intValue();
                                        // Forward walk: h-- after each removal tests the same
                                        // index again, and groupCounter ends the loop at the
                                        // fourth card.
                                        for (int h = 0; h < handSizes[seat]; h++) {
                                            if (handCards[seat][h] % 13 == cardRank) {
                                                playedCards[seat][comboSizes[seat]++] = handCards[seat][h];
                                                removeCard(handCards[seat], h);
                                                handSizes[seat]--;
                                                h--;
                                                if (++groupCounter >= 4) {
                                                    groupCounter = 0;
                                                    break;
                                                }
                                            }
                                        }
                                        // The played quad's rank becomes the rank to beat, while
                                        // strategy stays at 7.
                                        comboRank = cardRank;
                                    } else if (seats[seat].allGroups.jokers.size() == 2
                                            && handSizes[dealerIndex] < 6) {
                                        playedCards[seat][0] = handCards[seat][0];
                                        playedCards[seat][1] = handCards[seat][1];
                                        removeCard(handCards[seat], 0);
                                        removeCard(handCards[seat], 0);
                                        comboSizes[seat] = 2;
                                        handSizes[seat] -= 2;
                                        strategy = 8;
                                        groupsLoaded[seat] = 0;
                                    } else {
                                        // With nothing logged and no jokers to play, the
                                        // dealer passes on quads.
                                        passSeat(seat);
                                    }
                                } else {
                                    passSeat(seat);
                                }
                            } else if ((seat + 1) % 3 != dealerIndex
                                    && passed[dealerIndex] == 1
                                    && fewCardsLeft[(seat + 1) % 3] == 1) {
                                // A non-dealer whose previous seat is the dealer plays only when
                                // the dealer has passed and the next seat is down to two cards.
                                if (candidates.size() > 0) {
                                    int cardRank = ((Integer) candidates.elementAt(0)).intValue();
                                    for (int h = 0; h < handSizes[seat]; h++) {
                                        if (handCards[seat][h] % 13 == cardRank) {
                                            playedCards[seat][comboSizes[seat]++] = handCards[seat][h];
                                            removeCard(handCards[seat], h);
                                            handSizes[seat]--;
                                            h--;
                                            if (++groupCounter >= 4) {
                                                groupCounter = 0;
                                                break;
                                            }
                                        }
                                    }
                                    comboRank = cardRank;
                                } else if (seats[seat].allGroups.jokers.size() == 2) {
                                    // The two cards are taken from hand indexes 0 and 1; this
                                    // relies on the two cards counted in allGroups.jokers sitting
                                    // at the front of the hand.
                                    playedCards[seat][0] = handCards[seat][0];
                                    playedCards[seat][1] = handCards[seat][1];
                                    removeCard(handCards[seat], 0);
                                    removeCard(handCards[seat], 0);
                                    comboSizes[seat] = 2;
                                    handSizes[seat] -= 2;
                                    // Strategy 8 sends every following seat through case 8, which
                                    // passes until two passes in a row reset the table.
                                    strategy = 8;
                                    groupsLoaded[seat] = 0;
                                } else {
                                    passSeat(seat);
                                }
                            } else {
                                // Every other non-dealer passes on quads.
                                passSeat(seat);
                            }
                        } else if (strategyTag == 2
                                && fewCardsLeft[seat] == 0
                                && ((seat + 1) % 3 == dealerIndex
                                       && passed[(seat + 2) % 3] == 0
                                    || (seat + 2) % 3 == dealerIndex
                                       && passed[(seat + 2) % 3] == 1)) {
                            // General branch: tag 2 passes under the usual neighbour pattern while
                            // the seat still has more than two cards.
                            passSeat(seat);
                        } else if (candidates.size() <= 0
                                && seats[seat].allGroups.jokers.size() < 2) {
                            // Nothing logged and fewer than two jokers leaves no answer, so the
                            // seat passes.
                            passSeat(seat);
                        } else if (seat == 0 && candidates.size() >= phase
                                || (seat != 0 && candidates.size() > 0)) {
                            // Seat 0 uses phase as a 1-based index into candidates; other seats take candidates
                            // element 0.
                            int cardRank =
                            seat == 0 ? ((Integer) candidates.elementAt(phase - 1)).intValue() :
                            ((Integer) candidates.elementAt(0)).intValue();
                            for (int h = 0; h < handSizes[seat]; h++) {
                                if (handCards[seat][h] % 13 == cardRank) {
                                    if (seat == 0) {
                                        selectedFlags[h] = 1;
                                    } else {
                                        playedCards[seat][comboSizes[seat]++] =
                                        handCards[seat][h];
                                        removeCard(handCards[seat], h);
                                        handSizes[seat]--;
                                        h--;
                                    }
                                    // Four cards of the chosen rank complete the quad;
                                    // groupCounter then returns to 0 for the next group.
                                    if (++groupCounter >= 4) {
                                        groupCounter = 0;
                                        break;
                                    }
                                }
                            }
                            // Only a non-zero seat changes comboRank; seat 0's choice stays a
                            // selection.
                            if (seat != 0) {
                                comboRank = cardRank;
                            }
                        } else if (!
                                (seats[seat]
                                   .allGroups.jokers.size() == 2 && (
                                         seat == 0 && phase == candidates.size() + 1
                                         || seat != 0))) {
                            // Reached when there are no two jokers or seat 0's step has run past
                            // them. Example: with two logged ranks, phase 1 and 2 pick them, phase
                            // 3 picks the jokers if both are held, and phase 4 resets to 0 here.
                            phase = 0;
                        } else if (seat == 0) {
                            // Seat 0 marks indexes 0 and 1, the same front positions the joker
                            // play takes.
                            selectedFlags[0] = 1;
                            selectedFlags[1] = 1;
                        } else {
                            playedCards[seat][0] = handCards[seat][0];
                            playedCards[seat][1] = handCards[seat][1];
                            removeCard(handCards[seat], 0);
                            removeCard(handCards[seat], 0);
                            comboSizes[seat] = 2;
                            handSizes[seat] -= 2;
                            strategy =
                            8;
                            groupsLoaded[seat] = 0;
                        }
                        break;
                    }
                    // Quads with attachments: ranks are logged the same way as in case 7.
                    case 13: {
                        if (candidates.size() == 0
                                && (seat == 0 || hasThreat == true
                                || (strategyTag == 1 || strategyTag == 2))) {
                            for (int q = seats[seat].allGroups.quads.size() - 1; q >= 0; q--) {
                                int rank;
                                if ((rank = ((Integer) seats[seat].allGroups.quads.elementAt(q)).intValue())
                                        > comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                            }
                        } else if (!(candidates.size() != 0)) {
                            for (int q = seats[seat].quads.size() - 1; q >= 0; q--) {
                                int rank;
                                if ((rank = ((Integer) seats[seat].quads.elementAt(q)).intValue())
                                        > comboRank) {
                                    candidates.addElement(new Integer(rank));
                                }
                            }
                        }
                        // Non-zero seats with tags other than 1 and 2 play the first logged quad
                        // regardless of position, or two jokers once the dealer is below 6 cards,
                        // and otherwise pass.
                        if (seat != 0 && strategyTag != 1 && strategyTag != 2) {
                            if (candidates.size() > 0) {
                                int cardRank = ((Integer) candidates.elementAt(0)).intValue();
                                for (int h = 0; h < handSizes[seat]; h++) {
                                    if (handCards[seat][h] % 13 == cardRank) {
                                        playedCards[seat][comboSizes[seat]++] = handCards[seat][h];
                                        removeCard(handCards[seat], h);
                                        handSizes[seat]--;
                                        h--;
                                        if (++groupCounter >= 4) {
                                            groupCounter = 0;
                                            break;
                                        }
                                    }
                                }
                                // comboRank takes the played quad's rank, while strategy stays at
                                // 13.
                                comboRank = cardRank;
                            } else if (seats[seat].allGroups.jokers.size() ==
                                    2 && handSizes[dealerIndex] < 6) {
                                playedCards[seat][0] = handCards[seat][0];
                                playedCards[seat][1] = handCards[seat][1];
                                removeCard(handCards[seat], 0);
                                removeCard(handCards[seat], 0);
                                comboSizes[seat] = 2;
                                handSizes[seat] -= 2;
                                strategy =
                                8;
                                groupsLoaded[seat] = 0;
                            } else {
                                passSeat(seat);
                            }
                        } else if (strategyTag == 2
                                && fewCardsLeft[seat] == 0
                                && ((seat + 1) % 3 == dealerIndex
                                       && passed[(seat + 2) % 3] == 0
                                    || (seat + 2) % 3 == dealerIndex
                                       && passed[(seat + 2) % 3] == 1)) {
                            // General branch, tag 2: pass under the neighbour pattern while the
                            // seat has more than two cards.
                            passSeat(seat);
                        } else if (candidates.size() <= 0
                                && seats[seat].allGroups.jokers.size() < 2) {
                            passSeat(seat);
                        } else if (seat == 0 && candidates.size() >= phase
                                || seat != 0 && handSizes[seat] >= 6 && candidates.size() > 0) {
                            // Other seats reach it only while they hold 6 or more cards; seat 0
                            // takes candidates element phase - 1 at any hand size, as in case 7, other
                            // seats element 0.
                            int cardRank =
                                seat == 0 ? ((Integer) candidates.elementAt(phase - 1)).intValue() :
                                ((Integer) candidates.elementAt(0)).intValue();
                            for (int h = 0; h < handSizes[seat]; h++) {
                                // strategy is 13 inside this case, so only the rank comparison can
                                // match a card.
                                if (strategy == 6 &&
                                        handCards[seat][h] ==
                                        cardRank ||
                                        handCards[seat][h] % 13 == cardRank) {
                                    if (seat == 0) {
                                        selectedFlags[h] = 1;
                                    } else {
                                        playedCards[seat][comboSizes[seat]++] =
                                        handCards[seat][h];
                                        removeCard(handCards[seat], h);
                                        handSizes[seat]--;
                                        h--;
                                    }
                                    if (++groupCounter >= 4) {
                                        groupCounter = 0;
                                        break;
                                    }
                                }
                            }
                            if (seat != 0) {
                                comboRank = cardRank;
                            }
                        } else if (seat == 0 && seats[seat].allGroups.quads.size() >= phase - candidates.size()
                                || (seat != 0 && seats[seat].allGroups.quads.size() > 0)) {
                            // Quad ranks from allGroups come next. Seat 0 counts back from the end
                            // of the list by phase - candidates.size(). Example: three quads, one logged
                            // rank and phase 2 give index 3 - 2 + 1 = 2, the last entry; phase 3
                            // gives index 1.
                            int quadRank =
                            seat == 0 ? ((Integer) seats[seat].allGroups.quads.elementAt(
                                    seats[seat].allGroups.quads.size() - phase + candidates.size())).intValue() :
                            ((Integer) seats[seat].allGroups.quads.elementAt(0)).intValue();
                            // Backward walk; the h++ after a removal is skipped when h is already
                            // at the last valid index.
                            for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                if (handCards[seat][h] % 13 == quadRank) {
                                    if (seat == 0) {
                                        selectedFlags[h] = 1;
                                    } else {
                                        playedCards[seat][comboSizes[seat]++] =
                                        handCards[seat][h];
                                        removeCard(handCards[seat], h);
                                        handSizes[seat]--;
                                        if (h < handSizes[seat] - 1) {
                                            h++;
                                        }
                                    }
                                    if (++groupCounter >= 4) {
                                        groupCounter = 0;
                                        break;
                                    }
                                }
                            }
                            // A non-zero seat playing this quad switches the table to strategy 7
                            // with comboLength 1 and the quad's rank as comboRank.
                            if (seat != 0) {
                                comboRank = quadRank;
                                strategy = 7;
                                comboLength = 1;
                                groupsLoaded[seat] = 0;
                            }
                        } else if (
                                !(seats[seat].allGroups.jokers.size() == 2
                                           &&
                                           (seat == 0 && phase == candidates.size() + 1
                                            || seat != 0))) {
                            // Same step reset as in case 7: no two jokers, or seat 0 has stepped
                            // past them.
                            phase = 0;
                        } else if (seat == 0) {
                            selectedFlags[0] =
                            1;
                            selectedFlags[1] = 1;
                        } else {
                            // Joker play as in case 7: the two front cards go to the table and the
                            // type becomes 8.
                            playedCards[seat][0] = handCards[seat][0];
                            playedCards[seat][1] = handCards[seat][1];
                            removeCard(handCards[seat], 0);
                            removeCard(handCards[seat], 0);
                            comboSizes[seat] = 2;
                            handSizes[seat] -= 2;
                            strategy = 8;
                            groupsLoaded[seat] = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Only non-zero seats run reactToTurn after their decision.
            if (seat != 0) {
                reactToTurn(seat);
            }
            // A hand of two cards or fewer sets fewCardsLeft, which later pass tests read for this
            // seat and its neighbours.
            if (handSizes[seat] <= 2) {
                fewCardsLeft[seat] = 1;
            }
            // Cleared so that the next call waits for a new trigger; for seats 1 and 2 that
            // trigger is the idle timer.
            moved = false;
            // The turn rotates after any non-zero seat, but after seat 0 only if it passed; a seat
            // 0 selection leaves currentPlayer unchanged.
            if (seat != 0 || seat == 0 && passed[seat] == 1) {
                currentPlayer = (byte) ((currentPlayer + 1) % 3);
                // The incoming seat starts fresh: its pass flag, its old table cards and their
                // count, the shared candidates and the selection state are all cleared.
                passed[currentPlayer] = 0;
                for (int z =
                     0; z < comboSizes[currentPlayer]; z++) {
                    // Entries are zeroed up to the old comboSizes value before that count is
                    // itself reset.
                    playedCards[currentPlayer][z] = 0;
                }
                comboSizes[currentPlayer] = 0;
                // Emptying candidates lets the next seat's first call run its own search, since every
                // search runs only while candidates is empty.
                candidates.removeAllElements();
                phase = 0;
                cursor = 0;
            }
            // Applies to currentPlayer after any rotation, so it may be the incoming seat rather
            // than the one that acted.
            groupsLoaded[currentPlayer] = 0;
            // hasThreat is recomputed from scratch on each seat's next turn.
            hasThreat = false;
            // extraFlags is wiped on every acted turn whenever the array exists.
            if (extraFlags != null) {
                for (int z =
                     0; z < extraFlags.length; z++) {
                    extraFlags[z] = 0;
                }
            }
        }
    }


/*
 * Validates the cards a player has marked in their hand as a combination for a card game, then
 * either commits or rejects the play. The selected entries of the current player's hand are first
 * copied into that player's played-cards buffer. If no other player has a play down, the
 * combination is classified by its size and rank pattern; otherwise it is checked against the
 * standing combination type and rank, and in a later phase it is recorded with little checking. A
 * valid play removes the cards from the hand, records the type, rank and unit count in shared
 * fields, and passes the turn, while an invalid one clears the selection and the buffer. Card
 * values 0 to 51 carry their rank as value % 13, and values of 52 and up are handled apart from
 * the ranks.
 */

	
	// Collects the selected cards, checks them as a combination and, if they are valid,
	// removes them from the hand and hands the turn to the next player.
	private void validateAndPlay () {
		// Rejection flag: false means the play is committed at the end, true means it is
		// discarded; classification writes strategy, comboLength and comboRank only when a check
		// passes.
		boolean rejected = false;
		// Copies the selected cards in hand order, appending at comboSizes[currentPlayer], so that
		// count has to be zero on entry; both exits of this method reset it.
		for (int i = 0; i < handSizes[currentPlayer]; i++)
			if (selectedFlags[i] == 1) playedCards[currentPlayer][comboSizes[currentPlayer]++] = handCards[currentPlayer][i];
		// An empty selection while neither player 1 nor player 2 has a play down is rejected.
		if (comboSizes[currentPlayer] == 0 && comboSizes[1] == 0 && comboSizes[2] == 0) {
			rejected = true;
		} else {
			// An empty selection while another play is down leaves the hand untouched and hands
			// off to state 8 with nextAction 3, skipping both the commit and the reset steps.
			if (comboSizes[currentPlayer] == 0) {
				nextAction = 3;
				setState((byte)8);
				return;
			}
			idleTicks = 0;
			// With phase above zero the selection is not checked against rank patterns; only the
			// type and rank fields are brought up to date.
			if (phase > 0) {
			// When not active and at least one opponent has not passed, the play is compared with
			// the larger of the two standing plays.
			if (!active && (passed[1] != 1 || passed[2] != 1)) {
				// A different size is taken as a four-card play (type 7, ranked by its first card,
				// comboLength 1) or a two-card play (type 8); any other size leaves the fields
				// unchanged.
				if (comboSizes[currentPlayer] != Math.max ( comboSizes[1], comboSizes[2] ) ) {
					if (comboSizes[currentPlayer] == 4) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						strategy = 7;
						comboLength = 1;
					} else if (comboSizes[currentPlayer] == 2) {
						strategy = 8;
					}
				} else {
					// Same size: the type stays, and the rank is read from the position that
					// defines it for that type, such as index 2 for the triple-based types 9, 10
					// and 12.
					switch (strategy) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 7:
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					case 5:
						// A pair whose second card is 52 becomes type 8 instead of being ranked.
						if (playedCards[currentPlayer][1] == 52) {
							strategy = 8;
							break;
						}
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					case 6:
						// Values of 52 and up are kept whole so they rank above every value % 13,
						// which is at most 12.
						if (playedCards[currentPlayer][0] >= 52) comboRank = playedCards[currentPlayer][0] ;
						else comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					case 9:
					case 12:
						comboRank = playedCards[currentPlayer][2] % 13 ;
						break;
					case 10:
						comboRank = playedCards[currentPlayer][2] % 13 ;
						break;
					case 11:
						// A type-11 play whose first and fourth cards share a rank is four of a
						// rank, so it becomes type 7.
						if (playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][3] % 13) {
							strategy = 7;
							comboLength = 1;
						}
						comboRank = playedCards[currentPlayer][1] % 13 ;
						break;
					}
				}
			} else {
				// A set pendingStrategy replaces the type once and is cleared, so it affects only
				// this play.
				if (pendingStrategy != 0) {
					strategy = pendingStrategy;
					pendingStrategy = 0;
				}
				// comboLength follows from the size: 6 cards of type 2 give 6 >> 1 = 3 pairs, 8 cards
				// of type 9 give 8 / 4 = 2, and 10 cards of type 10 give 10 / 5 = 2.
				switch (strategy) {
				case 1: 
					comboRank = playedCards[currentPlayer][0] % 13 ;
					comboLength = comboSizes[currentPlayer] ;
					break;
				case 2: 
					comboRank = playedCards[currentPlayer][0] % 13 ;
					comboLength = comboSizes[currentPlayer] >> 1 ;
					break;
				case 3: 
					comboRank = playedCards[currentPlayer][0] % 13 ;
					comboLength = comboSizes[currentPlayer] / 3 ;
					break;
				case 4:
				case 5:
				case 7:
					comboRank = playedCards[currentPlayer][0] % 13 ;
					comboLength = 1 ;
					break;
				case 6:
					if (playedCards[currentPlayer][0] >= 52) comboRank = playedCards[currentPlayer][0] ;
					else comboRank = playedCards[currentPlayer][0] % 13 ;
					comboLength = 1 ;
					break;
				case 9:
					comboRank = playedCards[currentPlayer][2] % 13 ;
					comboLength = comboSizes[currentPlayer] / 4 ;
					break;
				case 10:
					comboRank = playedCards[currentPlayer][2] % 13 ;
					comboLength = comboSizes[currentPlayer] / 5 ;
					break;
				case 11:
				case 12:
					comboRank = playedCards[currentPlayer][2] % 13 ;
					comboLength = 1 ;
					break;
				}	
			}
			} else {
			// Full validation path. The checks below expect descending order with values of 52 and
			// up first, because runs require each rank to be exactly one above the next and high
			// cards are tested at indexes 0 and 1.
			sortCards(playedCards[currentPlayer]) ;
			if (comboSizes[1] == 0 && comboSizes[2] == 0) {
				// nothing played by the others yet: detect the combination by its size
				switch (comboSizes[currentPlayer]) {
				// A single card is always accepted as type 6; value 30 gives rank 30 % 13 = 4,
				// while value 53 keeps rank 53.
				case 1:
					strategy = 6;
					comboLength = 1;
					if (playedCards[currentPlayer][0] >= 52) comboRank = playedCards[currentPlayer][0] ;
					else comboRank = playedCards[currentPlayer][0] % 13 ;
					break;
				case 2:
					// Two cards: both 52 or more make type 8; two ordinary cards of one rank make
					// type 5 only when containsValue finds that rank in the seat's allGroups.pairs;
					// anything else is rejected.
					if (playedCards[currentPlayer][0] >= 52 && playedCards[currentPlayer][1] >= 52) {
						strategy = 8;
						comboLength = 1;
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13 && containsValue(playedCards[currentPlayer][0] % 13 , seats[currentPlayer].allGroups.pairs) ) {
						strategy = 5;
						comboLength = 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else rejected = true;
					break;
				case 3:
					// Once sorted, three cards share a rank exactly when the first and the third
					// do.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][2] % 13) {
						strategy = 4;
						comboLength = 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else rejected = true;
					break;
				case 4:
					// With the high cards sorted first, a second card of 52 means two high cards
					// lead, which gives type 13 with rank 53.
					if (playedCards[currentPlayer][1] == 52) {
						strategy = 13;
						comboLength = 1;
						comboRank = 53 ;
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][3] % 13) {
						strategy = 7;
						comboLength = 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 && (playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13 || 
							playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][1] % 13) || 
							playedCards[currentPlayer][0] >= 52 && playedCards[currentPlayer][1] < 52 && playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 && 
							playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13) {
						strategy = 11;
						comboLength = 1;
						comboRank = playedCards[currentPlayer][1] % 13 ;
					} else rejected = true;
					break;
				case 5:
					// With five cards, a lead of 52 or more is rejected outright.
					if (playedCards[currentPlayer][0] < 52) {
						if (playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13) {
							// Full house in either order, such as 9,9,9,4,4 or 9,9,4,4,4; index 2
							// always sits in the triple, giving rank 9 or 4 for type 12.
							if (playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 && playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13 
									&& playedCards[currentPlayer][2] % 13 != playedCards[currentPlayer][3] % 13 || 
									playedCards[currentPlayer][1] % 13 != playedCards[currentPlayer][2] % 13 && playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13 && 
									playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13) {
								strategy = 12;
								comboLength = 1;
								comboRank = playedCards[currentPlayer][2] % 13 ;
							} else rejected = true;
						} else {
							// Otherwise a run of singles: every card but the last must be below
							// 52, have rank under 12, and be one rank above the next. Ranks
							// 7,6,5,4,3 give type 1 with comboLength 5 and rank 7.
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
								if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
										|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
									rejected = true;
									break;
								}
							}
							if (!rejected) {
								strategy = 1;
								comboLength = comboSizes[currentPlayer] ;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						}
					} else rejected = true;
					break;
				case 6:
					// Six cards: if the first and third cards share a rank and the last two are
					// paired, the play is taken as two triples, type 3 with comboLength 2.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][2] % 13 
							&& playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13) {
						strategy = 3;
						comboLength = 2;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13 && 
							playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 + 1 && playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13 && 
							playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13 + 1 && playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13) {
						strategy = 2;
						comboLength = 3;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else if (playedCards[currentPlayer][0] < 52 && (playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][3] % 13 || 
							playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][4] % 13 || 
							playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][5] % 13) || 
							playedCards[currentPlayer][0] >= 52 && playedCards[currentPlayer][1] < 52 && 
							(playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][4] % 13 || playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][5] % 13) || 
							playedCards[currentPlayer][1] == 52 && playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][5] % 13) {
						strategy = 13;
						comboLength = 1;
						comboRank = playedCards[currentPlayer][2] % 13 ;
					} else {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
							if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
									|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
								rejected = true;
								break;
							}
						}
						if (!rejected) {
							strategy = 1;
							comboLength = comboSizes[currentPlayer] ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					}
					break;
				case 7:
					// Seven cards can only form a run of singles.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
						if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
								|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
							rejected = true;
							break;
						}
					}
					if (!rejected) {
						strategy = 1;
						comboLength = comboSizes[currentPlayer] ;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					break;
				case 8:
					{
					// Eight cards: countOfMaxRank counts the rank at index 2 and
					// countOfSecondLargestRank the rank one below it. At least three of each, as in
					// 9,9,9,8,8,8 plus two, gives type 9 with comboLength 8 / 4 = 2 and rank 9.
					int largestRank = playedCards[currentPlayer][2] % 13 ;
					int countOfMaxRank = 0;
					int countOfSecondLargestRank = 0;
					for (int i = 0; i < comboSizes[currentPlayer]; i++) {
						if (playedCards[currentPlayer][i] < 52 && playedCards[currentPlayer][i] % 13 == largestRank) countOfMaxRank++;
						else if (playedCards[currentPlayer][i] < 52 && playedCards[currentPlayer][i] % 13 == largestRank - 1) countOfSecondLargestRank++;
					}
					if (countOfMaxRank >= 3 && countOfSecondLargestRank >= 3) {
						strategy = 9;
						comboLength = comboSizes[currentPlayer] / 4 ;
						comboRank = largestRank ;
					} else {
						// Otherwise a leading pair means a run of four pairs, checked in steps of
						// two: each pair must match and be one rank above the next pair. For
						// example, 7,7,6,6,5,5,4,4 gives type 2 with comboLength 4 and rank 7.
						if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13) {
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
								if (playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13  
										|| (i < (comboSizes[currentPlayer] - 2 )) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
									rejected = true;
									break;
								}
							}
							if (!rejected) {
								strategy = 2;
								comboLength = comboSizes[currentPlayer]  >> 1;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						} else {
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
								if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
										|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
									rejected = true;
									break;
								}
							}
							if (!rejected) {
								strategy = 1;
								comboLength = comboSizes[currentPlayer] ;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						}
					}
					}
					break;
				case 9:
					// Nine cards: a leading pair means three consecutive triples, checked in steps
					// of three, giving type 3 with comboLength 3; otherwise the play must be a run of
					// nine singles.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13) {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 3) {
							if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
									|| playedCards[currentPlayer][i + 1] % 13 != playedCards[currentPlayer][i + 2] % 13 || (i < comboSizes[currentPlayer] - 3)
									&& playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 3] % 13 + 1) {
								rejected = true;
								break;
							}
						}
						if (!rejected) {
							strategy = 3;
							comboLength = comboSizes[currentPlayer] / 3 ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
							if (playedCards[currentPlayer][0] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
									|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
								rejected = true;
								break;
							}
						}
						if (!rejected) {
							strategy = 1;
							comboLength = comboSizes[currentPlayer] ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					}						
					break;
				case 10:
					// Ten cards with a leading and a trailing pair: if a triple appears among
					// positions 1 to 6, the layout must be two consecutive triples with two pairs,
					// which is type 10 with comboLength 10 / 5 = 2. The rank comes from index 2, or
					// from index 3 when two pairs precede the triples.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13 &&
							playedCards[currentPlayer][8] % 13 == playedCards[currentPlayer][9] % 13) {
						if (playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 || playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13
								|| playedCards[currentPlayer][5] % 13 == playedCards[currentPlayer][6] % 13) {
							if ((playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13) && (playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13 + 1) && (playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13) && (playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13) && (playedCards[currentPlayer][6] % 13 == playedCards[currentPlayer][7] % 13)
									|| (playedCards[currentPlayer][1] % 13 != playedCards[currentPlayer][2] % 13) && (playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13) && (playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13) && (playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13 + 1) && (playedCards[currentPlayer][5] % 13 == playedCards[currentPlayer][6] % 13) && (playedCards[currentPlayer][6] % 13 == playedCards[currentPlayer][7] % 13)) {
								strategy = 10;
								comboLength = comboSizes[currentPlayer] / 5 ;
								comboRank = playedCards[currentPlayer][2] % 13 ;
							} else if ((playedCards[currentPlayer][1] % 13 != playedCards[currentPlayer][2] % 13) && (playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13) && (playedCards[currentPlayer][3] % 13 != playedCards[currentPlayer][4] % 13) && (playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13) && (playedCards[currentPlayer][5] % 13 == playedCards[currentPlayer][6] % 13) && (playedCards[currentPlayer][6] % 13 == playedCards[currentPlayer][7] % 13 + 1) && (playedCards[currentPlayer][7] % 13 == playedCards[currentPlayer][8] % 13)) {
								strategy = 10;
								comboLength = comboSizes[currentPlayer] / 5 ;
								comboRank = playedCards[currentPlayer][3] % 13 ;
							} else rejected = true;
						} else {
							// Without a triple, ten cards must be five consecutive pairs: type 2
							// with comboLength 5.
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
								if (playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
										|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
									rejected = true;
									break;
								}
							}
							if (!rejected) {
								strategy = 2;
								comboLength = comboSizes[currentPlayer] >> 1;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						}
					} else {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
							if (playedCards[currentPlayer][0] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
									|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
								rejected = true;
								break;
							}
						}
						if (!rejected) {
							strategy = 1;
							comboLength = comboSizes[currentPlayer] ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					}
					break;
				case 11:
					// Eleven cards can only form a run of singles.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
						if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
								|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
							rejected = true;
							break;
						}
					}
					if (!rejected) {
						strategy = 1;
						comboLength = comboSizes[currentPlayer] ;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					break;
				case 12:
					// Twelve cards with a leading pair: maxRank takes the top rank from index 0 when
					// the lead is a triple, or from index 2 when cards 3 and 4 match; other layouts
					// must be six consecutive pairs.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13) {
						int maxRank = 0;
						if (playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13) {
							maxRank = playedCards[currentPlayer][0] % 13 ;
						} else if (playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13) {
							maxRank = playedCards[currentPlayer][2] % 13 ;
						} else {
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
								if (playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
										|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
									rejected = true;
									break;
								}
							}
							if (!rejected) {
								strategy = 2;
								comboLength = comboSizes[currentPlayer]  >> 1;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						}
						// Counts of maxRank and the three ranks below it decide the type. Four
						// triples, such as 9,9,9,8,8,8,7,7,7,6,6,6, give type 3 with comboLength 12 / 3 = 4;
						// three triples plus three other cards give type 9 with comboLength 12 / 4 =
						// 3.
						if (maxRank != 0) {
							int countOfMaxRank = 0;
							int countOfSecondLargestRank = 0;
							int countOfThirdLargestRank = 0;
							int countOfFourthLargestRank = 0;
							for (int i = 0; i < comboSizes[currentPlayer]; i++) {
								if (playedCards[currentPlayer][i] % 13 == maxRank) countOfMaxRank++;
								else if (playedCards[currentPlayer][i] % 13 == maxRank - 1) countOfSecondLargestRank++;
								else if (playedCards[currentPlayer][i] % 13 == maxRank - 2) countOfThirdLargestRank++;
								else if (playedCards[currentPlayer][i] % 13 == maxRank - 3) countOfFourthLargestRank++;
							}
							if (countOfMaxRank >= 3 && countOfSecondLargestRank >= 3 && countOfThirdLargestRank >= 3 && countOfFourthLargestRank >= 3) {
								strategy = 3;
								comboLength = comboSizes[currentPlayer] / 3 ;
								comboRank = maxRank ;
							} else if (countOfMaxRank >= 3 && countOfSecondLargestRank >= 3 && countOfThirdLargestRank >= 3) {
								strategy = 9;
								comboLength = comboSizes[currentPlayer] / 4 ;
								comboRank = maxRank ;
							} else rejected = true;
						}
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 != 12) {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
							if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
									|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
								rejected = true;
								break;
							}
						}
						if (!rejected) {
							strategy = 1;
							comboLength = comboSizes[currentPlayer] ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else {
						// The remaining layouts take maxRank from index 3 and need at least three each
						// of maxRank, maxRank - 1 and maxRank - 2 to form type 9.
						int maxRank = playedCards[currentPlayer][3] % 13 ;
						int countOfMaxRank = 0;
						int countOfSecondLargestRank = 0;
						int countOfThirdLargestRank = 0;
						for (int i = 0; i < comboSizes[currentPlayer]; i++) {
							if (playedCards[currentPlayer][i] % 13 == maxRank) countOfMaxRank++;
							else if (playedCards[currentPlayer][i] % 13 == maxRank - 1) countOfSecondLargestRank++;
							else if (playedCards[currentPlayer][i] % 13 == maxRank - 2) countOfThirdLargestRank++;
						}
						if (countOfMaxRank >= 3 && countOfSecondLargestRank >= 3 && countOfThirdLargestRank >= 3) {
							strategy = 9;
							comboLength = comboSizes[currentPlayer] / 4 ;
							comboRank = maxRank ;
						} else rejected = true;
					}
					break;
				case 14:
					// Fourteen cards can only form a run of seven pairs: each pair must match,
					// have rank under 12, and be one rank above the next pair.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
						if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
								|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
							rejected = true;
							break;
						}
					}
					if (!rejected) {
						strategy = 2;
						comboLength = comboSizes[currentPlayer]  >> 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					break;
				case 15:
					{
					int count = 0;
					int lastCard = -1;
					int countOfMaxRank = 0;
					int countOfSecondLargestRank = 0;
					int countOfThirdLargestRank = 0;
					// count the distinct ranks of the leading ranked cards
					for (int i = 0; i < comboSizes[currentPlayer] ; i++) {
						// The count stops at the first value of 52 or more, or at the first rank
						// 12, so cards after that point add nothing.
						if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12) break;
						else if (lastCard != playedCards[currentPlayer][i] % 13 ) {
							lastCard = playedCards[currentPlayer][i] % 13 ;
							count++;
						}
					}
					// Six distinct ranks among 15 cards means three triples and three pairs, type
					// 10 with comboLength 3. maxRank is read at index 2 or index 6 depending on where
					// the first triple starts, and exactly three cards each of maxRank, maxRank -
					// 1 and maxRank - 2 are required.
					if (count == 6) {
						int maxRank;
						if (playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 && playedCards[currentPlayer][2] % 13 != playedCards[currentPlayer][3] % 13 || 
							playedCards[currentPlayer][1] % 13 != playedCards[currentPlayer][2] % 13 && playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13 && 
							playedCards[currentPlayer][4] % 13 != playedCards[currentPlayer][5] % 13) {
							maxRank = playedCards[currentPlayer][2] % 13 ;
						} else maxRank = playedCards[currentPlayer][6] % 13 ;
						for (int i = 0; i < comboSizes[currentPlayer] ; i++) {
							if (playedCards[currentPlayer][i]% 13 == maxRank) countOfMaxRank++;
							else if (playedCards[currentPlayer][i] % 13 == maxRank - 1) countOfSecondLargestRank++;
							else if (playedCards[currentPlayer][i] % 13 == maxRank - 2) countOfThirdLargestRank++;
						}
						if (countOfMaxRank != 3 || countOfSecondLargestRank != 3 || countOfThirdLargestRank != 3) rejected = true;
						if (!rejected) {
							strategy = 10;
							comboLength = 3;
							comboRank = maxRank ;
						}
					} else if (count == 5) {
						// Five distinct ranks among 15 cards means five triples; the comparisons
						// at the boundaries 2/3, 5/6, 8/9 and 11/12 require each triple to be one
						// rank above the next, giving type 3 with comboLength 5.
						if (playedCards[currentPlayer][2] % 13 != playedCards[currentPlayer][3] % 13 + 1 || playedCards[currentPlayer][5] % 13 != playedCards[currentPlayer][6] % 13 + 1 || 
								playedCards[currentPlayer][8] % 13 != playedCards[currentPlayer][9] % 13 + 1 || playedCards[currentPlayer][11] % 13 != playedCards[currentPlayer][12] % 13 + 1) rejected = true;
						if (!rejected) {
							strategy = 3;
							comboLength = 5;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else rejected = true;
					}
					break;
				case 16:
					// Sixteen cards can only form a run of eight pairs, checked the same way as
					// fourteen.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
						if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
								|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
							rejected = true;
							break;
						}
					}
					if (!rejected) {
						strategy = 2;
						comboLength = comboSizes[currentPlayer]  >> 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					break;
				case 18:
					{
					int count = 0;
					int lastCard = -1;
					// Eighteen cards: distinct leading ranks are counted as for fifteen. Six ranks
					// means six consecutive triples (type 3, comboLength 6), and nine ranks means
					// nine consecutive pairs (type 2, comboLength 9).
					for (int i = 0; i < comboSizes[currentPlayer]; i++) {
						if (playedCards[currentPlayer][i] < 52 && playedCards[currentPlayer][i] % 13 < 12) {
							if (lastCard != playedCards[currentPlayer][i] % 13) {
								lastCard = playedCards[currentPlayer][i] % 13;
								count++;
							}
						} else break;
					}
					if (count == 6) {
						if (playedCards[currentPlayer][2] % 13 != playedCards[currentPlayer][3] % 13 + 1 || playedCards[currentPlayer][5] % 13 != playedCards[currentPlayer][6] % 13 + 1 || 
							playedCards[currentPlayer][8] % 13 != playedCards[currentPlayer][9] % 13 + 1 || playedCards[currentPlayer][11] % 13 != playedCards[currentPlayer][12] % 13 + 1 ||
							playedCards[currentPlayer][14] % 13 != playedCards[currentPlayer][15] % 13 + 1) rejected = true;
						if (!rejected) {
							strategy = 3;
							comboLength = 6;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else if (count == 9) {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
							if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
									|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
								rejected = true;
								break;
							}
						}
						if (!rejected) {
							strategy = 2;
							comboLength = comboSizes[currentPlayer]  >> 1;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else rejected = true;
					}
					break;
				case 20:
					// Twenty cards can only form a run of ten pairs.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
						if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
								|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
							rejected = true;
							break;
						}
					}
					if (!rejected) {
						strategy = 2;
						comboLength = comboSizes[currentPlayer]  >> 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					break;
				default: 
					// Any other size, including 13, 17 and 19, is rejected.
					rejected = true;
				}
			} else if (comboSizes[currentPlayer] != Math.max ( comboSizes[1], comboSizes[2] ) ) {
				// A play of a different size from the larger standing play is allowed only as four
				// of a rank (type 7) or as two cards whose second is 52 or more (type 8).
				if (comboSizes[currentPlayer] == 4 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][3] % 13) {
					comboRank = playedCards[currentPlayer][0] % 13 ;
					strategy = 7;
					comboLength = 1;
				} else if (comboSizes[currentPlayer] == 2 && playedCards[currentPlayer][1] >= 52) {
					strategy = 8;
				} else {
					rejected = true;
				}
			} else {
				// same number of cards as the last play: it has to beat the current combination
				switch (strategy) {
				case 1:
					// A run must pass isStraight and lead with a higher rank: standing rank 7 is
					// beaten by 8,7,6,5,4 but not by 7,6,5,4,3.
					if (isStraight(playedCards[currentPlayer]) && playedCards[currentPlayer][0] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					rejected = true;
					break;
				case 2:
					{
					int length = comboSizes[currentPlayer];
					for (int i = 0; i < length - 2; i += 2) {
						if (!isPair(playedCards[currentPlayer], i) || !isPair(playedCards[currentPlayer], i + 2) 
								|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1
								|| playedCards[currentPlayer][0] % 13 <= comboRank) {
							rejected = true;
							break;
						}
					}
					if (!rejected) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					}
					break;
				case 3:
				case 9:
				case 10:
					{
					rejected = true;
					int length = comboSizes[currentPlayer];
					// Each start offset i is tried for comboLength triples spaced three apart, then
					// for ranks falling by one between them; when the second check leaves rejected false,
					// the rank is taken from i + 2, which must beat comboRank, and the scan stops.
					for (int i = 0; i <= length - comboLength * 3; i++) {
						rejected = false;
						for (int j = 0; j < comboLength; j++) {
							if (!isTriple(playedCards[currentPlayer], i + j * 3)) {
								rejected = true;
								break;
							}
						}
						if (!rejected) {
							for (int j = 0; j < comboLength - 1; j++) {
								if (playedCards[currentPlayer][i + j * 3] % 13 != playedCards[currentPlayer][i + (j + 1) * 3] % 13 + 1) {
									rejected = true;
									break;
								}
							}
							if (!rejected) {
								if (playedCards[currentPlayer][i + 2] % 13 <= comboRank)
									rejected = true;
								else
									comboRank = playedCards[currentPlayer][i + 2] % 13 ;
								break;
							}
						}
					}
					if (!rejected && strategy == 10) {
						// For type 10 the cards are walked as a sequence of pairs and triples, and
						// any position that starts neither rejects the play.
						for (int i = 0; i < length - 1; i++) {
							if (isPair(playedCards[currentPlayer], i)) {
								i++;
							} else {
								if (!isTriple(playedCards[currentPlayer], i)) {
									rejected = true;
									break;
								}
								i += 2;
							}
						}
					}
					}
					break;
				case 4:
					// A triple must beat the standing triple's rank.
					if (isTriple(playedCards[currentPlayer], 0) && playedCards[currentPlayer][0] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					rejected = true;
					break;
				case 5:
					// A second card of 52 or more turns the pair play into type 8 without any rank
					// check.
					if (playedCards[currentPlayer][1] >= 52) {
						strategy = 8;
						break;
					}
					if (isPair(playedCards[currentPlayer], 0) && playedCards[currentPlayer][0] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					rejected = true;
					break;
				case 6:
					// A high card is compared by its whole value, so standing rank 11 is beaten by
					// 52, and standing 52 only by 53. An ordinary card is compared by value % 13,
					// so it can never beat a standing 52.
					if (playedCards[currentPlayer][0] >= 52 && playedCards[currentPlayer][0] > comboRank) {
						comboRank = playedCards[currentPlayer][0] ;
						break;
					}
					if (playedCards[currentPlayer][0] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					rejected = true;
					break;
				case 7:
					if (isBomb(playedCards[currentPlayer], 0) && playedCards[currentPlayer][0] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					rejected = true;
					break;
				case 11:
					// Four of a rank played against a triple plus one becomes type 7. Otherwise a
					// triple at index 0 or 1 must exceed the standing rank, which is read at index
					// 1.
					if (playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][3] % 13) {
						strategy = 7;
						comboLength = 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					if (!isTriple(playedCards[currentPlayer], 0) && !isTriple(playedCards[currentPlayer], 1) 
							|| playedCards[currentPlayer][1] % 13 <= comboRank) {
						rejected = true;
						break;
					}
					comboRank = playedCards[currentPlayer][1] % 13 ;
					break;
				case 12:
					// A full house in either order must exceed the standing rank; index 2 lies
					// inside the triple both ways.
					if ((isTriple(playedCards[currentPlayer], 0) && isPair(playedCards[currentPlayer], 3) 
							|| isTriple(playedCards[currentPlayer], 2) && isPair(playedCards[currentPlayer], 0)) 
							&& playedCards[currentPlayer][2] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][2] % 13 ;
						break;
					}
					rejected = true;
					break;
				// Types without a case here, such as 8 and 13, are accepted as played.
				default:
					break;
				}
			}
			}
		}
		if (!rejected) {
			// Commit: reactToTurn(0) runs first, and then the selected cards are removed from the
			// hand.
			reactToTurn(0);
			for (int i = 0; i < handSizes[currentPlayer]; i++) {
				if (selectedFlags[i] == 1) {
					// After a removal, i is stepped back and handSizes shrinks, so position i is
					// examined again; this relies on removeCard moving later entries down, keeping
					// selectedFlags and the hand aligned.
					removeCard(selectedFlags, i);
					removeCard(handCards[currentPlayer], i);
					handSizes[currentPlayer]--;
					i--;
				}
			}
			active = false;
			groupsLoaded[currentPlayer] = 0;
			// Single and pair plays also reset the player's passedType entry.
			switch (strategy) {
			case 5:
			case 6:
				passedType[currentPlayer] = 0;
			}
			// The turn moves to the next index; that player's pass flag, played buffer and bid
			// level are reset, along with the shared phase, candidates and cursor.
			currentPlayer++ ;
			passed[currentPlayer] = 0;
			for(int i = 0; i < comboSizes[currentPlayer]; i++) {
				playedCards[currentPlayer][i] = 0;
			}
			comboSizes[currentPlayer] = 0;
			phase = 0;
			candidates.removeAllElements();
			cursor = 0;
			groupsLoaded[currentPlayer] = 0;
		} else {
			// Rejection: the selections and the played buffer are cleared, so the next submission
			// starts from an empty buffer, which the copy at the top relies on.
			for (int i = 0; i < handSizes[0]; i++) selectedFlags[i] = 0;
			for (int i = 0; i < comboSizes[currentPlayer]; i++) playedCards[currentPlayer][i] = 0;
			comboSizes[currentPlayer] = 0;
		}
	}


/*
 * Decides how a seat in a three-seat card game should play and how the table reacts to each turn.
 * rateCandidate sets the followLocked and forceLead flags and may choose the shared static
 * strategy code, asking checkCombination about the seat's altSlots groups, then hands off to
 * planMove. reactToTurn later reads that same strategy code to pick a reaction, set portrait
 * expressions, double the multiplier for codes 7 and 8, and queue at most one speech line while
 * GameCanvas.popupPosition is still 3. Seats are indexed 0 to 2, seat 0 is handled apart throughout, and group
 * Vectors in CardGroup are compared by their first element.
 */


   // Shows a seat's reaction and, when nobody is speaking yet, picks a line for it
   private void reactToTurn(int seat)
   {
      if (passed[seat]==1)
      {
         GameCanvas.playSound((byte)3,1);
         // Seat 0 never gets a portrait or a line here; other seats go through two separate random
         // draws, one for the expression and one for speaking.
         if (seat!=0 && GameCanvas.randomInt(0,1)==0)
         {
            GameCanvas.sprites[11+kindIndex[seat]].setSequence(1);
            if (GameCanvas.randomInt(0,1)==0 && GameCanvas.popupPosition==3)
            {
               GameCanvas.popupPosition=(byte)seat;
               GameCanvas.popupText=GameText.characterQuotes[kindIndex[seat]][2];
            }
         }
         return;
      }
      Actor.animationDone=false;
      // Each case either returns right after assigning speech or breaks, so at most one seat
      // speaks per call.
      switch(strategy)
      {
         case 1:
         case 2:
            GameCanvas.playSound((byte)0,1);
            // A non-dealer seat reacts when the dealer is still in and has a positive score;
            // otherwise control falls to the previous-seat check below.
            if (seat!=0 && seat!=dealerIndex && passed[dealerIndex]==0 && scores[dealerIndex]>0)
            {
               GameCanvas.sprites[11+kindIndex[seat]].setSequence(2);
               if (GameCanvas.randomInt(0,1)==0 && GameCanvas.popupPosition==3)
               {
                  GameCanvas.popupPosition=(byte)seat;
                  GameCanvas.popupText=GameText.characterQuotes[kindIndex[seat]][3];
                  return;
               }
               break;
            }
            // (seat+2)%3 is the seat before this one in turn order, e.g. seat 2 gives 1 and seat 0 gives
            // 2; the test excludes the case where that seat is 0.
            if ((seat+2)%3!=0 && passed[(seat+2)%3]==0)
            {
               GameCanvas.sprites[11+kindIndex[(seat+2)%3]].setSequence(3);
               if (GameCanvas.randomInt(0,1)==0 && GameCanvas.popupPosition==3)
               {
                  GameCanvas.popupPosition=(byte)((seat+2)%3);
                  GameCanvas.popupText=GameText.characterQuotes[kindIndex[(seat+2)%3]][2];
                  return;
               }
            }
            break;
         case 3:
         case 7:
         case 8:
         case 9:
         case 10:
            // Codes 8 and 7 differ only in which counter they bump; both double multiplier and
            // clear Actor.enabled, while 3, 9 and 10 only show reaction 1.
            if (strategy==8)
            {
               GameCanvas.playSound((byte)2,1);
               GameCanvas.waiting=true;
               rocketPlays++;
               multiplier<<=1;
               Actor.enabled=false;
            }
            else
            if (strategy==7)
            {
               GameCanvas.playSound((byte)2,1);
               GameCanvas.waiting=true;
               bombPlays++;
               multiplier<<=1;
               Actor.enabled=false;
            }
            else
               GameCanvas.playSound((byte)1,1);
            if (seat==0)
            {
               if (seat==dealerIndex)
               {
                  if (GameCanvas.randomInt(0,1)==0 && GameCanvas.popupPosition==3)
                  {
                     GameCanvas.popupPosition=1;
                     GameCanvas.popupText=GameText.characterQuotes[kindIndex[1]][4];
                     return;
                  }
                  break;
               }
               if (GameCanvas.randomInt(0,1)==0 && GameCanvas.popupPosition==3)
               {
                  GameCanvas.popupPosition=dealerIndex;
                  GameCanvas.popupText=GameText.characterQuotes[kindIndex[dealerIndex]][4];
                  return;
               }
               break;
            }
            if (GameCanvas.popupPosition==3)
            {
               GameCanvas.popupPosition=(byte)seat;
               GameCanvas.popupText=GameText.characterQuotes[kindIndex[seat]][3];
               return;
            }
            break;
         case 4:
         case 11:
         case 12:
            GameCanvas.playSound((byte)0,1);
            // The previous seat reacts only when cardWidth is 8 or more and that seat is neither
            // seat 0 nor passed.
            if (cardWidth>=8 && (seat+2)%3!=0 && passed[(seat+2)%3]==0)
            {
               GameCanvas.sprites[11+kindIndex[(seat+2)%3]].setSequence(1);
               if (GameCanvas.randomInt(0,1)==0 && GameCanvas.popupPosition==3)
               {
                  GameCanvas.popupPosition=(byte)((seat+2)%3);
                  GameCanvas.popupText=GameText.characterQuotes[kindIndex[(seat+2)%3]][2];
                  return;
               }
            }
            break;
         case 5:
         case 6:
            GameCanvas.playSound((byte)0,1);
            // Same as the case above with one extra random draw first, so the reaction fires less
            // often.
            if (cardWidth>=8 && GameCanvas.randomInt(0,3)==0 && (seat+2)%3!=0 && passed[(seat+2)%3]==0)
            {
               GameCanvas.sprites[11+kindIndex[(seat+2)%3]].setSequence(1);
               if (GameCanvas.randomInt(0,1)==0 && GameCanvas.popupPosition==3)
               {
                  GameCanvas.popupPosition=(byte)((seat+2)%3);
                  GameCanvas.popupText=GameText.characterQuotes[kindIndex[(seat+2)%3]][2];
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Sets followLocked and forceLead for the seat and may assign strategy, then always calls
    * planMove; the branches are tried in order and only the first match applies.
    */
   private void rateCandidate(int seat)
   {
      // followLocked starts true and stays true only when a branch does not clear it, e.g. the
      // branch copying the dealer's passedType value.
      followLocked=true;
      forceLead=false;
      // Seat 0, or a dealer with fewCardsLeft set, always leaves followLocked false with strategy
      // untouched.
      if (seat==0 || fewCardsLeft[dealerIndex]==1)
         followLocked=false;
      else
      if (marks!=null && checkCombination(seat))
      {
         // The second checkCombination call repeats the first on the same state and may reassign
         // strategy; its result is true here, so forceLead becomes true.
         forceLead=checkCombination(seat);
         followLocked=false;
      }
      else
      if (seat==dealerIndex)
      {
         // The dealer itself stays unlocked only with 10 cards or fewer.
         if (handSizes[dealerIndex]<=10)
            followLocked=false;
      }
      else
      if (fewCardsLeft[3-seat-dealerIndex]==1)
      {
         // 3-seat-dealerIndex is the third seat, since indices 0+1+2 sum to 3; e.g. seat 1 and
         // dealer 2 give seat 0. Because && binds tighter than ||, any one of the three tests
         // picks 6, otherwise 5.
         if (handSizes[3-seat-dealerIndex]==1 && (handSizes[dealerIndex]>1 || (seat+1)%3!=dealerIndex)
               || altSlots[3-seat-dealerIndex].pairs.size()==0 || passedType[3-seat-dealerIndex]==5)
            strategy=6;
         else
            strategy=5;
         followLocked=false;
      }
      else
      if (seat!=dealerIndex && seat!=0 && passedType[dealerIndex]!=0)
      {
         // Copies the dealer's passedType value as strategy, except kind 5 with no pairs in this
         // seat gives 0.
         if (passedType[dealerIndex]==5 && seats[seat].pairs.size()==0)
            strategy=0;
         else
            strategy=passedType[dealerIndex];
      }
      else
      if (seat!=dealerIndex && handSizes[dealerIndex]<10)
      {
         followLocked=false;
         // Seat 0 keeps type 0; other seats read column 9 of their character row, which must hold
         // an integer or parseInt throws.
         byte strategyTag=0;
         if (seat!=0)
            strategyTag=(byte)Integer.parseInt(GameText.characters[kindIndex[seat]][9]); // personality type of the seat's character
         // Only types 0, 3 and 4 run the comparison; type 2 falls through to default and does
         // nothing.
         switch(strategyTag)
         {
            case 2:

            default:
               break;
            case 0:
            case 3:
            case 4:
               // extraFlags is allocated once and never reset here, so index 0 keeps counting
               // across calls.
               if (extraFlags==null)
               {
                  extraFlags=new byte[7];
               }
               // For each group kind 1 to 6, extraFlags[0] is bumped when this seat has none of
               // that kind or the dealer's first entry is higher, and the matching slot is set to
               // 1 only in the second case. Example: seat singles start at 5, dealer singles at 9,
               // so extraFlags[1]=1 and extraFlags[0] rises by one.
               if (seat!=dealerIndex && handSizes[dealerIndex]<10)
               {
                  if (seats[seat].straightRanks.size()>0)
                  {
                     if (seats[dealerIndex].straightRanks.size()>0 && ((Integer)seats[dealerIndex].straightRanks.elementAt(0)).intValue()>((Integer)seats[seat].straightRanks.elementAt(0)).intValue())
                     {
                        extraFlags[1]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[seat].pairRunRanks.size()>0)
                  {
                     if (seats[dealerIndex].pairRunRanks.size()>0 && ((Integer)seats[dealerIndex].pairRunRanks.elementAt(0)).intValue()>((Integer)seats[seat].pairRunRanks.elementAt(0)).intValue())
                     {
                        extraFlags[2]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[seat].tripleRunRanks.size()>0)
                  {
                     if (seats[dealerIndex].tripleRunRanks.size()>0 && ((Integer)seats[dealerIndex].tripleRunRanks.elementAt(0)).intValue()>((Integer)seats[seat].tripleRunRanks.elementAt(0)).intValue())
                     {
                        extraFlags[3]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[seat].triples.size()>0)
                  {
                     if (seats[dealerIndex].triples.size()>0 && ((Integer)seats[dealerIndex].triples.elementAt(0)).intValue()>((Integer)seats[seat].triples.elementAt(0)).intValue())
                     {
                        extraFlags[4]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[seat].pairs.size()>0)
                  {
                     if (seats[dealerIndex].pairs.size()>0 && ((Integer)seats[dealerIndex].pairs.elementAt(0)).intValue()>((Integer)seats[seat].pairs.elementAt(0)).intValue())
                     {
                        extraFlags[5]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[seat].singles.size()>0)
                  {
                     if (seats[dealerIndex].singles.size()>0 && ((Integer)seats[dealerIndex].singles.elementAt(0)).intValue()>((Integer)seats[seat].singles.elementAt(0)).intValue())
                     {
                        extraFlags[6]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
               }
               break;
         }
      }

      // Runs on every path, after all flag and strategy changes above.
      planMove(seat);
   }

   /**
    * Returns whether the seat's altSlots groups allow a forced lead, and for exactly two groups
    * may set strategy as a side effect.
    */
   private boolean checkCombination(int seat)
   {
      int groupCounts[]=new int[9];
      groupCounts[1]=altSlots[seat].straightRanks.size();
      groupCounts[2]=altSlots[seat].pairRunRanks.size();
      groupCounts[3]=altSlots[seat].tripleRunRanks.size();
      groupCounts[4]=altSlots[seat].triples.size();
      groupCounts[5]=altSlots[seat].pairs.size();
      groupCounts[6]=altSlots[seat].singles.size();
      groupCounts[7]=altSlots[seat].quads.size();
      groupCounts[8]=altSlots[seat].jokers.size();

      // groupCounts[0] counts groups of all kinds, not cards.
      groupCounts[0]=groupCounts[1]+groupCounts[2]+groupCounts[3]+groupCounts[4]+groupCounts[5]+groupCounts[6]+groupCounts[7]+groupCounts[8];

      // && binds tighter than ||, so any rocket returns false, and bombs do so only when seats
      // holds no bombs and there is more than one group.
      if (altSlots[seat].jokers.size()>0 || altSlots[seat].quads.size()>0 && seats[seat].quads.size()<=0 && groupCounts[0]>1)
         return false;

      int j=0;
      // With two groups, each non-empty kind is visited once per group: i-- reruns the same kind
      // when it holds two, and j stops the loop at the second visit.
      if (groupCounts[0]==2) {
         for (int i=1;i<groupCounts.length;i++) {
            if (groupCounts[i]>0)
            {
               switch (i) {
                  case 1:
                     // Compares ranks mod 13 of the first entries, e.g. 15%13=2 beats 3%13=3, so
                     // strategy becomes 1; a later kind in the loop overwrites an earlier one.
                     if (altSlots[seat].straightRanks.size()==0 ||
                           altSlots[seat].straightRanks.size()>0 && ((Integer) altSlots[seat].straightRanks.elementAt(0)).intValue() % 13 < ((Integer) seats[seat].straightRanks.elementAt(0)).intValue() % 13)
                        strategy=1;
                     break;
                  case 2:
                     if (altSlots[seat].pairRunRanks.size()==0 ||
                           altSlots[seat].pairRunRanks.size()>0 && ((Integer) altSlots[seat].pairRunRanks.elementAt(0)).intValue() % 13 < ((Integer) seats[seat].pairRunRanks.elementAt(0)).intValue() % 13)
                        strategy=2;
                     break;
                  case 3:
                     if (altSlots[seat].tripleRunRanks.size()==0 ||
                           altSlots[seat].tripleRunRanks.size()>0 && ((Integer) altSlots[seat].tripleRunRanks.elementAt(0)).intValue() % 13 < ((Integer) seats[seat].tripleRunRanks.elementAt(0)).intValue() % 13)
                        strategy=3;
                     break;
                  case 4:
                     if (altSlots[seat].triples.size()==0 ||
                           altSlots[seat].triples.size()>0 && ((Integer) altSlots[seat].triples.elementAt(0)).intValue() % 13 < ((Integer) seats[seat].triples.elementAt(0)).intValue() % 13)
                        strategy=4;
                     break;
                  case 5:
                     if (altSlots[seat].pairs.size()==0 ||
                           altSlots[seat].pairs.size()>0 && ((Integer) altSlots[seat].pairs.elementAt(0)).intValue() % 13 < ((Integer) seats[seat].pairs.elementAt(0)).intValue() % 13)
                        strategy=5;
                     break;
                  case 6:
                     if (altSlots[seat].singles.size()==0 ||
                           altSlots[seat].singles.size()>0 && ((Integer) altSlots[seat].singles.elementAt(0)).intValue() % 13 < ((Integer) seats[seat].singles.elementAt(0)).intValue() % 13)
                        strategy=6;
                     break;
                  case 7:
                  case 8:
                     strategy=6;
                     break;
               }

               // The i++ of the loop cancels this, so a kind holding two groups is counted twice
               // toward j.
               if (groupCounts[i]>1)
                  i--;

               if (++j>=groupCounts[0])
                  return true;
            }
         }
         return true;
      }
      // Zero, one, three or four groups give true; five or more give false.
      if (groupCounts[0]<5)
         return true;
      return false;
   }


/*
 * Keeps the state of a three-seat card table in public arrays indexed by seat, and runs two
 * routines over that state. planMove chooses a combination for one seat. It enters the switch at
 * the case named by the static strategy code, and each case that finds no fit falls through to the
 * next, so the first fit wins. Computer seats move their cards from handCards into playedCards,
 * while seat 0 only gets selectedFlags set. On exit, strategy holds the kind of play chosen, and
 * comboLength and comboRank describe it. updatePhase acts on cursorPos, moving to a new state through
 * setState and charging scores[0] for every nonzero position.
 */


	// Picks the cards to play for a seat; seat 0 only gets its cards marked as selected.
	private void planMove(int seat) {
		// Reset on each call so that a kicker hint from an earlier call cannot carry over.
		pendingStrategy = 0;
		// A case breaks only after it makes a play, apart from case 0 for seat 0, so a failed test
		// falls into the next case. Entering at 6 tries only a single, then the jokers list, then
		// bombs.
		switch (strategy) {
		case 0:
			// Seat 0 entering at case 0 leaves with nothing marked.
			if (seat == 0) {
				break;
			} else if (handSizes[seat] == 7 && seats[seat].allGroups.jokers.size() == 0
					&& seats[seat].allGroups.singles.size() > 1
					&& ((Integer) seats[seat].allGroups.singles.elementAt(0)).intValue() % 13 < 10
					&& seats[seat].allGroups.quads.size() > 0) {
				// Rank taken from the last entry of bombs. The loop keeps the first card whose
				// code is below 52 and whose rank differs from it, and plays the other six. For
				// example, a hand with four 5s keeps its first non-5 card.
				int quadRank = ((Integer) seats[seat].allGroups.quads.lastElement()).intValue();
				int keptIndex = -1;
				for (int i = 0; i < 7; i++) {
					if (keptIndex < 0 && (seat >= 52 || handCards[seat][i] < 52
							&& handCards[seat][i] % 13 != quadRank))
						keptIndex = i;
					else
						playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
				}
				// The kept card moves to slot 0 and becomes the whole hand. comboRank is read from
				// the fourth played card.
				handCards[seat][0] = handCards[seat][keptIndex];
				handSizes[seat] = 1;
				comboLength = 1;
				comboRank = playedCards[seat][3] % 13;
				strategy = 13;
				break;
			} else if (handSizes[seat] == 7 && seats[seat].allGroups.jokers.size() == 2) {
				// The first two hand slots are played and the third slot becomes the only card
				// left.
				playedCards[seat][comboSizes[seat]++] = handCards[seat][0];
				playedCards[seat][comboSizes[seat]++] = handCards[seat][1];
				handCards[seat][0] = handCards[seat][2];
				handSizes[seat] = 1;
				comboLength = 1;
				comboRank = handCards[seat][0];
				strategy = 8;
				break;
			}
		case 1:
			// The lock test reduces to: not locked, or seat 0, or a top rank below 11. pickBid
			// must also exceed 8.
			if (seats[seat].straightRanks.size() > 0 && pickBid(seat) > 8
					&& (!followLocked
							|| seat == 0
							|| followLocked
									&& ((Integer) seats[seat].straightRanks.lastElement()).intValue() < 11)) {
				int rank = ((Integer) seats[seat].straightRanks.lastElement()).intValue();
				// A straight spans five ranks ending at its top rank. The loop extends it downward
				// over ranks held as singles, or as pairs that are not part of a pair straight.
				// Example: a top of 9 starts the run at 5, and a single 4 moves the start to 4.
				int targetRank = rank - 4;
				for (; targetRank > 0
						&& (containsValue(targetRank - 1, seats[seat].singles) || containsValue(
								targetRank - 1, seats[seat].pairs) && !containsValue(targetRank - 1, seats[seat].pairRunRanks)); targetRank--)
					;
				if (seat == 0) {
					// One backward pass takes one card per rank, from targetRank upward. Each next
					// rank is found only at a lower index than the previous match.
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							selectedFlags[i] = 1;
							targetRank++;
							if (targetRank > rank)
								break;
						}
				} else {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
							removeCard(handCards[seat], i);
							handSizes[seat]--;
							// Raising i cancels the loop's decrement, so the same index is read
							// again after the removal, unless i is at or past the new last index.
							if (i < handSizes[seat] - 1)
								i++;
							targetRank++;
							if (targetRank > rank)
								break;
						}

					// Each played card is one rank of the straight, so the count equals the
					// straight's length.
					comboLength = comboSizes[seat];
					comboRank = rank;
				}
				strategy = 1;
				break;
			}
		case 2:
			if (seats[seat].pairRunRanks.size() > 0 && pickBid(seat) > 8
					&& (!followLocked
							|| seat == 0
							|| followLocked
									&& ((Integer) seats[seat].pairRunRanks.lastElement()).intValue() < 10)) {
				int rank = ((Integer) seats[seat].pairRunRanks.lastElement()).intValue();
				// Three pairs end at the top rank. While rank stays under 11, the loop extends
				// upward, jumping 3 to an adjoining pair straight or 1 to a lone pair. Example: a
				// top of 6 starts the run at 4, and a pair of 7 with no pair straight at 9 ends it
				// at 7, for eight cards.
				int targetRank = rank - 2;
				while (rank < 11) {
					if (containsValue(rank + 3, seats[seat].pairRunRanks)) {
						rank += 3;
						continue;
					}
					if (!containsValue(rank + 1, seats[seat].pairs))
						break;
					rank++;
				}

				if (seat == 0) {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							selectedFlags[i] = 1;
							groupCounter++;
							if (groupCounter >= 2) {
								groupCounter = 0;
								targetRank++;
								if (targetRank > rank)
									break;
							}
						}
				} else {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
							removeCard(handCards[seat], i);
							handSizes[seat]--;
							if (i < handSizes[seat] - 1)
								i++;
							groupCounter++;
							if (groupCounter >= 2) {
								groupCounter = 0;
								targetRank++;
								if (targetRank > rank)
									break;
							}
						}

					// Two cards per rank, so halving gives the number of pairs: eight cards give
					// 4.
					comboLength = comboSizes[seat] >> 1;
					comboRank = rank;
				}
				strategy = 2;
				break;
			}
		case 3:
			if (seats[seat].tripleRunRanks.size() > 0 && pickBid(seat) > 8
					&& (!followLocked
							|| seat == 0
							|| followLocked
									&& ((Integer) seats[seat].tripleRunRanks.lastElement()).intValue() < 11)) {
				int rank = ((Integer) seats[seat].tripleRunRanks.lastElement()).intValue();
				// Two triples end at the top rank. The extension mirrors the pair case, but it
				// stops at rank 10 and jumps 2 for an adjoining triple straight.
				int targetRank = rank - 1;
				while (rank < 10) {
					if (containsValue(rank + 2, seats[seat].tripleRunRanks)) {
						rank += 2;
						continue;
					}
					if (!containsValue(rank + 1, seats[seat].triples))
						break;
					rank++;
				}
				// Number of triples, which is also the number of kickers wanted.
				int groupLength = rank - targetRank + 1;

				if (seat == 0) {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							selectedFlags[i] = 1;
							groupCounter++;
							if (groupCounter >= 3) {
								groupCounter = 0;
								targetRank++;
								if (targetRank > rank)
									break;
							}
						}
				} else {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
							removeCard(handCards[seat], i);
							handSizes[seat]--;
							if (i < handSizes[seat] - 1)
								i++;
							groupCounter++;
							if (groupCounter >= 3) {
								groupCounter = 0;
								targetRank++;
								if (targetRank > rank)
									break;
							}
						}

					comboLength = comboSizes[seat] / 3;
					comboRank = rank;
				}
				strategy = 3;
				int kickerCount = 0;
				byte kickerIndex = 1;
				// Kickers are singles if there are enough of them, otherwise pairs. With neither,
				// strategy stays 3 and no kicker is taken.
				if (seats[seat].singles.size() >= groupLength) {
					targetRank = ((Integer) seats[seat].singles.lastElement())
							.intValue();
					kickerCount = 1;
				} else if (seats[seat].pairs.size() >= groupLength) {
					targetRank = ((Integer) seats[seat].pairs.lastElement())
							.intValue();
					kickerCount = 2;
				}
				if (kickerCount > 0)
					if (seat == 0) {
						for (int i = handSizes[seat] - 1; i >= 0; i--)
							if (handCards[seat][i] < 52
									&& handCards[seat][i] % 13 == targetRank) {
								selectedFlags[i] = 1;
								groupCounter++;
								if (groupCounter >= kickerCount) {
									groupCounter = 0;
									// kickerIndex counts kickers from the end of the list: 1 is the
									// last entry, 2 the one before it, and so on until groupLength
									// kickers are taken.
									kickerIndex++;
									if (kickerIndex > groupLength)
										break;
									if (kickerCount == 1)
										targetRank = ((Integer) seats[seat].singles
												.elementAt(seats[seat].singles.size()
														- kickerIndex))
												.intValue();
									else
										targetRank = ((Integer) seats[seat].pairs
												.elementAt(seats[seat].pairs.size()
														- kickerIndex))
												.intValue();
								}
							}

						// Seat 0 keeps strategy 3, so the kicker kind is reported through
						// pendingStrategy instead.
						if (kickerCount == 1)
							pendingStrategy = 9;
						else if (kickerCount == 2)
							pendingStrategy = 10;
					} else {
						for (int i = handSizes[seat] - 1; i >= 0; i--)
							if (handCards[seat][i] < 52
									&& handCards[seat][i] % 13 == targetRank) {
								playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
								removeCard(handCards[seat], i);
								handSizes[seat]--;
								if (i < handSizes[seat] - 1)
									i++;
								groupCounter++;
								if (groupCounter >= kickerCount) {
									groupCounter = 0;
									kickerIndex++;
									if (kickerIndex > groupLength)
										break;
									if (kickerCount == 1)
										targetRank = ((Integer) seats[seat].singles
												.elementAt(seats[seat].singles.size()
														- kickerIndex))
												.intValue();
									else
										targetRank = ((Integer) seats[seat].pairs
												.elementAt(seats[seat].pairs.size()
														- kickerIndex))
												.intValue();
								}
							}

						if (kickerCount == 1)
							strategy = 9;
						else if (kickerCount == 2)
							strategy = 10;
					}
				break;
			}
		case 4:
			// Leads a single instead of the lone triple. This needs more than three singles, a
			// second single ranking below 8, a non-dealer seat, and a dealer holding more than one
			// card.
			if (seats[seat].singles.size() > 3
					&& ((Integer) seats[seat].singles.elementAt(1)).intValue() % 13 < 8
					&& seats[seat].triples.size() == 1 && seat != dealerIndex
					&& handSizes[dealerIndex] != 1) {
				int targetRank;
				// This branch already requires a non-dealer seat and a dealer with more than one
				// card, so this test always picks the last entry of singles.
				if (seat == dealerIndex
						&& handSizes[(seat + 1) % 3] != 1
						&& handSizes[(seat + 2) % 3] != 1 || seat != dealerIndex
						&& (handSizes[3 - seat - dealerIndex] == 1
								&& (handSizes[dealerIndex] != 1 || handSizes[dealerIndex] == 1
										&& (seat + 1) % 3 != dealerIndex) || handSizes[dealerIndex] != 1))
					targetRank = ((Integer) seats[seat].singles.lastElement())
							.intValue();
				else
					targetRank = ((Integer) seats[seat].singles.elementAt(0))
							.intValue();
				// 3 - seat - dealerIndex is the remaining seat; for example, seat 1 with dealer 2
				// gives 0. If fewCardsLeft flags that seat and the last hand card's code is below 52,
				// that card's rank is led instead.
				if (seat != dealerIndex && fewCardsLeft[3 - seat - dealerIndex] == 1
						&& handCards[seat][handSizes[seat] - 1] < 52)
					targetRank = handCards[seat][handSizes[seat] - 1] % 13;
				if (seat == 0) {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							selectedFlags[i] = 1;
							break;
						}

				} else {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
							removeCard(handCards[seat], i);
							handSizes[seat]--;
							if (i < handSizes[seat] - 1)
								i++;
							break;
						}

					comboLength = 1;
					comboRank = targetRank;
				}
				strategy = 6;
				break;
			}
			// A triple with one kicker, which is the last single or else the last pair.
			if (seats[seat].triples.size() > 0 && pickBid(seat) > 8
					&& (!followLocked
							|| seat == 0
							|| followLocked
									&& ((Integer) seats[seat].triples.lastElement()).intValue() < 10)) {
				int targetRank = ((Integer) seats[seat].triples.lastElement())
						.intValue();
				if (seat == 0) {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							selectedFlags[i] = 1;
							groupCounter++;
							if (groupCounter >= 3) {
								groupCounter = 0;
								break;
							}
						}

				} else {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
							removeCard(handCards[seat], i);
							handSizes[seat]--;
							if (i < handSizes[seat] - 1)
								i++;
							groupCounter++;
							if (groupCounter >= 3) {
								groupCounter = 0;
								break;
							}
						}

					comboLength = 1;
					comboRank = targetRank;
				}
				strategy = 4;
				int kickerCount = 0;
				if (seats[seat].singles.size() > 0) {
					targetRank = ((Integer) seats[seat].singles.lastElement())
							.intValue();
					kickerCount = 1;
				} else if (seats[seat].pairs.size() > 0) {
					targetRank = ((Integer) seats[seat].pairs.lastElement())
							.intValue();
					kickerCount = 2;
				}
				if (kickerCount > 0)
					if (seat == 0) {
						for (int i = handSizes[seat] - 1; i >= 0; i--)
							if (handCards[seat][i] < 52
									&& handCards[seat][i] % 13 == targetRank) {
								selectedFlags[i] = 1;
								groupCounter++;
								if (groupCounter >= kickerCount) {
									groupCounter = 0;
									break;
								}
							}

						// 11 or 12 marks the kicker kind for seat 0, just as strategy 11 or 12
						// does for computer seats.
						if (kickerCount == 1)
							pendingStrategy = 11;
						else if (kickerCount == 2)
							pendingStrategy = 12;
					} else {
						for (int i = handSizes[seat] - 1; i >= 0; i--)
							if (handCards[seat][i] < 52
									&& handCards[seat][i] % 13 == targetRank) {
								playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
								removeCard(handCards[seat], i);
								handSizes[seat]--;
								if (i < handSizes[seat] - 1)
									i++;
								groupCounter++;
								if (groupCounter >= kickerCount) {
									groupCounter = 0;
									break;
								}
							}

						if (kickerCount == 1)
							strategy = 11;
						else if (kickerCount == 2)
							strategy = 12;
					}
				break;
			}
		case 5:
			// The same single lead as above, taken when the last pair ranks above 8. The same
			// conditions make the chosen single the last entry.
			if (seats[seat].singles.size() > 3 && seats[seat].pairs.size() > 0
					&& ((Integer) seats[seat].pairs.lastElement()).intValue() % 13 > 8
					&& seat != dealerIndex && handSizes[dealerIndex] != 1) {
				int targetRank;
				if (seat == dealerIndex
						&& handSizes[(seat + 1) % 3] != 1
						&& handSizes[(seat + 2) % 3] != 1 || seat != dealerIndex
						&& (handSizes[3 - seat - dealerIndex] == 1
								&& (handSizes[dealerIndex] != 1 || handSizes[dealerIndex] == 1
										&& (seat + 1) % 3 != dealerIndex) || handSizes[dealerIndex] != 1))
					targetRank = ((Integer) seats[seat].singles.lastElement())
							.intValue();
				else
					targetRank = ((Integer) seats[seat].singles.elementAt(0))
							.intValue();
				if (seat != dealerIndex && fewCardsLeft[3 - seat - dealerIndex] == 1
						&& handCards[seat][handSizes[seat] - 1] < 52)
					targetRank = handCards[seat][handSizes[seat] - 1] % 13;
				if (seat == 0) {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							selectedFlags[i] = 1;
							break;
						}

				} else {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
							removeCard(handCards[seat], i);
							handSizes[seat]--;
							if (i < handSizes[seat] - 1)
								i++;
							break;
						}

					comboLength = 1;
					comboRank = targetRank;
				}
				strategy = 6;
				break;
			}
			// Pair lead. It needs pickBid above 8 or extraFlags[6] set. It then needs more pairs
			// than singles, unless the dealer holds two cards and singles exist. Failing that, any
			// pair will do when seat 0 plays, the dealer holds one card, forceLead is set, a
			// non-dealer's third seat holds two cards, or extraFlags[6] is set.
			if ((pickBid(seat) > 8 || extraFlags != null && extraFlags[6] == 1)
					&& ((handSizes[dealerIndex] != 2 || seats[seat].singles.size() == 0)
					&& seats[seat].pairs.size() > seats[seat].singles.size()
					|| (seat == 0 || handSizes[dealerIndex] == 1
							|| forceLead || seat != dealerIndex
							&& handSizes[3 - seat - dealerIndex] == 2 || extraFlags != null
							&& extraFlags[6] == 1) && seats[seat].pairs.size() > 0)) {
				forceLead = false;
				if (seats[seat].pairs.size() > 0) {
					int targetRank = ((Integer) seats[seat].pairs.lastElement())
							.intValue();
					if (seat == 0) {
						for (int i = handSizes[seat] - 1; i >= 0; i--)
							if (handCards[seat][i] < 52
									&& handCards[seat][i] % 13 == targetRank) {
								selectedFlags[i] = 1;
								groupCounter++;
								if (groupCounter >= 2) {
									groupCounter = 0;
									break;
								}
							}

					} else {
						for (int i = handSizes[seat] - 1; i >= 0; i--)
							if (handCards[seat][i] < 52
									&& handCards[seat][i] % 13 == targetRank) {
								playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
								removeCard(handCards[seat], i);
								handSizes[seat]--;
								if (i < handSizes[seat] - 1)
									i++;
								groupCounter++;
								if (groupCounter >= 2) {
									groupCounter = 0;
									break;
								}
							}

						comboLength = 1;
						comboRank = targetRank;
					}
					strategy = 5;
				}
				break;
			}
		case 6:
			// The order of last resort is a single, then the jokers list, then the first bomb.
			if (seats[seat].singles.size() > 0) {
				int targetRank;
				// The dealer takes its last single unless another seat holds one card. A
				// non-dealer takes its first single only when the dealer holds one card and either
				// the third seat holds more or fewer than one, or the dealer sits right after this
				// seat.
				if (seat == dealerIndex
						&& handSizes[(seat + 1) % 3] != 1
						&& handSizes[(seat + 2) % 3] != 1 || seat != dealerIndex
						&& (handSizes[3 - seat - dealerIndex] == 1
								&& (handSizes[dealerIndex] != 1 || handSizes[dealerIndex] == 1
										&& (seat + 1) % 3 != dealerIndex) || handSizes[dealerIndex] != 1))
					targetRank = ((Integer) seats[seat].singles.lastElement())
							.intValue();
				else
					targetRank = ((Integer) seats[seat].singles.elementAt(0))
							.intValue();
				if (seat != dealerIndex && fewCardsLeft[3 - seat - dealerIndex] == 1
						&& handCards[seat][handSizes[seat] - 1] < 52)
					targetRank = handCards[seat][handSizes[seat] - 1] % 13;
				if (seat == 0) {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							selectedFlags[i] = 1;
							break;
						}

				} else {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
							removeCard(handCards[seat], i);
							handSizes[seat]--;
							if (i < handSizes[seat] - 1)
								i++;
							break;
						}

					comboLength = 1;
					comboRank = targetRank;
				}
				strategy = 6;
			} else if (seats[seat].jokers.size() > 0) {
				// The cards taken here are always hand slots 0 and 1, with no rank search.
				if (seats[seat].jokers.size() == 1) {
					if (seat == 0) {
						selectedFlags[0] = 1;
					} else {
						playedCards[seat][comboSizes[seat]++] = handCards[seat][0];
						removeCard(handCards[seat], 0);
						handSizes[seat]--;
						comboLength = 1;
						comboRank = playedCards[seat][comboSizes[seat] - 1];
					}
					strategy = 6;
				} else if (seat == 0) {
					selectedFlags[0] = 1;
					selectedFlags[1] = 1;
					pendingStrategy = 8;
					strategy = 6;
				} else {
					playedCards[seat][comboSizes[seat]++] = handCards[seat][0];
					playedCards[seat][comboSizes[seat]++] = handCards[seat][1];
					removeCard(handCards[seat], 0);
					removeCard(handCards[seat], 0);
					handSizes[seat] -= 2;
					comboLength = 1;
					comboRank = handCards[seat][0];
					// Strategy 8 is the two-card play, as in case 0. Seat 0 keeps 6 and reports 8
					// through pendingStrategy.
					strategy = 8;
				}
			} else if (seats[seat].quads.size() > 0) {
				// Takes the first entry of bombs and four cards of that rank.
				int targetRank = ((Integer) seats[seat].quads.elementAt(0))
						.intValue();
				if (seat == 0) {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							selectedFlags[i] = 1;
							groupCounter++;
							if (groupCounter >= 4) {
								groupCounter = 0;
								break;
							}
						}

				} else {
					for (int i = handSizes[seat] - 1; i >= 0; i--)
						if (handCards[seat][i] < 52
								&& handCards[seat][i] % 13 == targetRank) {
							playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
							removeCard(handCards[seat], i);
							handSizes[seat]--;
							if (i < handSizes[seat] - 1)
								i++;
							groupCounter++;
							if (groupCounter >= 4) {
								groupCounter = 0;
								break;
							}
						}

					comboLength = 1;
					comboRank = targetRank;
				}
				strategy = 7;
			}
			break;
		default:
			break;
		}
		// Nothing chosen for a computer seat that has to play: throw its last card
		if (seat != 0 && passed[seat] == 0
				&& comboSizes[seat] == 0) {
			playedCards[seat][comboSizes[seat]++] = handCards[seat][handSizes[seat] - 1];
			// The slot is zeroed because the hand shrinks from its end.
			handCards[seat][handSizes[seat] - 1] = 0;
			handSizes[seat]--;
			comboLength = 1;
			// Example: a code of 27 gives comboRank 1, while a code of 53 stays 53.
			comboRank = playedCards[seat][0] >= 52 ? playedCards[seat][0]
					: playedCards[seat][0] % 13;
			strategy = 6;
		}
	}

	/**
	 * Positions 0 to 3 move to another state, and positions 4 to 6 change flags and hint cells.
	 */
	public final void updatePhase() {
		switch (cursorPos) {
		case 0:
			lineX = 0;
			GameCanvas.marqueeWidth = 0;
			if (waiting) {
				waiting = false;
				// When fairCardActive is set, multiplier is left alone and sprite 2 returns to
				// sequence 0.
				if (fairCardActive)
					GameCanvas.sprites[2].setSequence(0);
				else
					multiplier = (byte) (multiplier << doubleCardUses);
				// A negative rotation skips the turn advance. Otherwise the counter is
				// incremented before the modulo, so 4 becomes 5 and seat 2 is current.
				if (rotation >= 0) {
					currentPlayer = (byte) (++rotation % 3);
					setState((byte) 1);
				} else {
					setState((byte) 0);
				}
			} else {
				setState((byte) 4);
			}
			break;

		case 1:
			darkBackdrop = true;
			computeScoreChanges();
			setState((byte) 5);
			lineX = 0;
			GameCanvas.marqueeWidth = 0;
			break;

		case 2:
			setState((byte) 9);
			GameCanvas.marqueeWidth = 0;
			break;

		case 3:
			setState((byte) 4);
			lineX = 0;
			GameCanvas.marqueeWidth = 0;
			break;

		case 4:
			// cursorPos is 4 here, so this clears itemsLeft[3].
			itemsLeft[cursorPos - 1] = 0;
			break;

		case 5:
			fairCardActive = true;
			// Only sequence 2 is stepped back to 1; any other sequence stays as it is.
			if (GameCanvas.sprites[2].sequence == 2)
				GameCanvas.sprites[2].setSequence(1);
			for (int i = 0; i < itemsLeft.length; i++)
				itemsLeft[i] = 0;

			break;

		case 6:
			// doubleCardUses stops at 2. Reaching 2 clears itemsLeft[5], and later selections keep
			// clearing it while still charging scores[0].
			if (doubleCardUses < 2)
				doubleCardUses++;
			if (doubleCardUses == 2)
				itemsLeft[cursorPos - 1] = 0;
			break;

		default:
			break;
		}
		// Example: cursorPos 5 deducts ITEM_COSTS[4], while position 0 costs nothing. The
		// deduction runs for every positive position, even those the switch ignores.
		if (cursorPos > 0)
			scores[0] -= ITEM_COSTS[cursorPos - 1];
	}


/*
 * Holds the table state for a three-seat card game and applies per-character special actions to
 * it. Hands are byte arrays of card codes: codes below 52 are ordinary cards whose rank is code %
 * 13. Each seat's CardGroup lists the ranks of its singles, pairs, triples, straights, pair
 * straights, planes, bombs and rockets, and every hand change in this code is followed by
 * refreshPile and that seat's refresh. playAi dispatches on a seat's kindIndex to remove, pass,
 * discard or take back cards, or to reset the played combos, calling playBestCard for one branch.
 * pickBid, canBeat and the static pattern tests read the same arrays.
 */

  public int subCounter;
  public byte[] cardBuffer;
  public int[] playerValues = new int[3];
  public byte[] markFlags;

  /**
   * Seat 0 never acts automatically here: in cases 0, 1, 2 and 7 it only moves to state 10, while
   * the computer seats change hands directly.
   */
  private void playAi(int player)
  {
    // Only seat 0's selection marks are cleared, up to seat 0's current hand size, before any
    // branch runs.
    for (int idx = 0; idx < handSizes[0]; idx++) {
      selectedFlags[idx] = 0;
    }
    switch (kindIndex[player])
    {
    case 6: 
      // When seat 0 is the dealer, it targets the opponent holding more cards; for example, sizes
      // 8 and 5 give seat 1, and a tie gives seat 2. Otherwise a non-dealer targets the dealer,
      // and a dealer other than seat 0 targets seat 0.
      byte target;
      if (player == 0)
      {
        if (dealerIndex == player)
        {
          if (handSizes[1] > handSizes[2]) {
            target = 1;
          } else {
            target = 2;
          }
        }
        else {
          target = dealerIndex;
        }
      }
      else if (dealerIndex == player) {
        target = 0;
      } else {
        target = dealerIndex;
      }
      // The name is the text between the first ':' and the first '|' of the target's first
      // character string; a string with no '|' makes substring throw.
      targetName = GameText.characters[kindIndex[target]][0].substring(GameText.characters[kindIndex[target]][0].indexOf(":") + 1, GameText.characters[kindIndex[target]][0].indexOf("|"));
      playBestCard(target);
      skillUsed[player] = 1;
      if (player == 0) {
        GameCanvas.sprites[2].setSequence(1);
      }
      break;
    case 7: 
      if (player == 0) {
        setState((byte)10);
      }
      break;
    case 8: 
      // Clears every seat's pass flag and played combo. Only the first comboSizes[idx] entries are
      // zeroed before the size is reset, and the round counters return to 0.
      for (int idx = 0; idx < 3; idx++)
      {
        passed[idx] = 0;
        for (int j = 0; j < comboSizes[idx]; j++) {
          playedCards[idx][j] = 0;
        }
        comboSizes[idx] = 0;
        strategy = 0;
        comboRank = 0;
        comboLength = 0;
        skillUsed[player] = 1;
      }
      break;
    case 2: 
      if (player == 0)
      {
        // Seat 0 only gets its cursor placed on its last card; the rest is left to state 10.
        skillCursor = ((byte)(handSizes[0] - 1));
        setState((byte)10);
      }
      else
      {
        byte card = 0;
        byte receiver;
        // the card goes to the human player or the dealer while their hand has room
        if (player == dealerIndex)
        {
          if (handSizes[0] < 20) {
            receiver = 0;
          } else {
            receiver = ((byte)(3 - dealerIndex));
          }
        } else if (handSizes[dealerIndex] < 20) {
          receiver = dealerIndex;
        } else {
          // 3 - x maps seat 1 to 2 and seat 2 to 1, swapping the two computer seats.
          receiver = ((byte)(3 - player));
        }
        if (receiver == 0) {
          targetName = "玩家";
        } else {
          targetName = GameText.characters[kindIndex[receiver]][0].substring(GameText.characters[kindIndex[receiver]][0].indexOf(":") + 1, GameText.characters[kindIndex[receiver]][0].indexOf("|"));
        }
        // A single whose rank is below 8 picks the matching ordinary card nearest the hand's end.
        // A higher single, or no singles at all, gives the last card. If no ordinary card matches,
        // card keeps its initial 0.
        if (seats[player].singles.size() > 0)
        {
          int rank = ((Integer)seats[player].singles.lastElement()).intValue();
          if (rank < 8)
          {
            for (int idx = handSizes[player] - 1; idx >= 0; idx--) {
              if ((handCards[player][idx] < 52) && (handCards[player][idx] % 13 == rank))
              {
                card = handCards[player][idx];
                break;
              }
            }
          }
          else
          {
            card = handCards[player][(handSizes[player] - 1)];
          }
        }
        else
        {
          card = handCards[player][(handSizes[player] - 1)];
        }
        int index = handSizes[player] - 1;
        while (handCards[player][index] != card)
          index--;
        removeCard(handCards[player], index);
        handSizes[player] -= 1;
        refreshPile(player);
        seats[player].refresh();
        insertStart = 0;
        // Both hands are updated and both seats refreshed, so each CardGroup matches its changed
        // hand.
        insertCard(handCards[receiver], card);
        handSizes[receiver] += 1;
        refreshPile(receiver);
        seats[receiver].refresh();
        skillUsed[player] = 1;
      }
      break;
    case 1: 
      if (player == 0)
      {
        skillCursor = ((byte)(handSizes[0] - 1));
        setState((byte)10);
      }
      else
      {
        // Picks the card of the last single's rank, searching from the end. index stays 0 if
        // nothing matches, and with no singles the last card is taken.
        int index = 0;
        if (seats[player].singles.size() > 0)
        {
          int rank = ((Integer)seats[player].singles.lastElement()).intValue();
          for (int idx = handSizes[player] - 1; idx >= 0; idx--) {
            if ((handCards[player][idx] < 52) && (handCards[player][idx] % 13 == rank))
            {
              index = idx;
              break;
            }
          }
        }
        else
        {
          index = handSizes[player] - 1;
        }
        removeCard(handCards[player], index);
        handSizes[player] -= 1;
        refreshPile(player);
        seats[player].refresh();
        skillUsed[player] = 1;
      }
      break;
    case 0: 
      if (player == 0)
      {
        setState((byte)10);
      }
      else
      {
        byte source;
        // The source is the seat before this one, e.g. seat 1 reads seat 0. If that seat has
        // passed, the next seat is used instead.
        if (passed[((player + 2) % 3)] == 0) {
          source = (byte)((player + 2) % 3);
        } else {
          source = (byte)((player + 1) % 3);
        }
        // Only the first comboSizes[source] cards are copied, and copying stops as soon as the
        // hand reaches 20, even if cards remain.
        sortCards(playedCards[source]);
        insertStart = 0;
        for (int idx = 0; idx < comboSizes[source]; idx++)
        {
          insertCard(handCards[player], playedCards[source][idx]);
          handSizes[player] += 1;
          if (handSizes[player] >= 20) {
            break;
          }
        }
        refreshPile(player);
        seats[player].refresh();
        skillUsed[player] = 1;
        forcePass=true;
      }
      break;
    default:
      break;
    }
  }
  
  /**
   * Picks one index from the strongest kind the seat holds, in the order rockets, bombs, planes,
   * straights, pair straights, triples, then pairs. It is the first ordinary card whose rank
   * equals that kind's first listed rank; for example, bomb rank 5 picks the first card with code
   * % 13 == 5. Rockets, or no combos at all, use index 0. The card is then removed and the seat
   * refreshed.
   */
  private void playBestCard(int player)
  {
    int index = 0;
    if (seats[player].jokers.size() > 0)
    {
      index = 0;
    }
    else if (seats[player].quads.size() > 0)
    {
      int rank = ((Integer)seats[player].quads.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == rank))
        {
          index = i;
          break;
        }
      }
    }
    else if (seats[player].tripleRunRanks.size() > 0)
    {
      int rank = ((Integer)seats[player].tripleRunRanks.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == rank))
        {
          index = i;
          break;
        }
      }
    }
    else if (seats[player].straightRanks.size() > 0)
    {
      int rank = ((Integer)seats[player].straightRanks.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == rank))
        {
          index = i;
          break;
        }
      }
    }
    else if (seats[player].pairRunRanks.size() > 0)
    {
      int rank = ((Integer)seats[player].pairRunRanks.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == rank))
        {
          index = i;
          break;
        }
      }
    }
    else if (seats[player].triples.size() > 0)
    {
      int rank = ((Integer)seats[player].triples.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == rank))
        {
          index = i;
          break;
        }
      }
    }
    else if (seats[player].pairs.size() > 0)
    {
      int rank = ((Integer)seats[player].pairs.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == rank))
        {
          index = i;
          break;
        }
      }
    }
    removeCard(handCards[player], index);
    handSizes[player] -= 1;
    refreshPile(player);
    seats[player].refresh();
  }
  
  /**
   * Returns 10 unless the seat is a non-dealer computer seat, extraFlags exists, extraFlags[0] is
   * below 6 and extraFlags[strategy] is non-zero. In that case a character value of 4 gives 0, and
   * 0 or 3 gives GameCanvas.randomInt(0, 12). Column 9 must parse as an integer, or parseInt
   * throws NumberFormatException.
   */
  private int pickBid(int player)
  {
    byte strategyTag = 0;
    if (player != 0) {
      strategyTag = (byte)Integer.parseInt(GameText.characters[kindIndex[player]][9]);
    }
    int i = 10;
    if ((player != 0) && (player != dealerIndex) && (extraFlags != null) && (extraFlags[0] < 6) && (extraFlags[strategy] != 0))
    {
      if (strategyTag == 4) {
        i = 0;
      } else if ((strategyTag == 0) || (strategyTag == 3)) {
        i = GameCanvas.randomInt(0, 12);
      }
    }
    return i;
  }
  
  /**
   * Counts the combo kinds whose last listed rank in seats is at most the first rank in altSlots
   * for the same kind. It returns false as soon as a second such kind appears, and true for zero
   * or one. Because of &&, i grows only when both vectors are non-empty and the comparison holds;
   * a matching single plus a matching pair give i = 2 and false.
   */
  private boolean canBeat(int player)
  {
    int i = 0;
    if ((seats[player].singles.size() > 0) && (altSlots[player].singles.size() > 0) && (((Integer)seats[player].singles.lastElement()).intValue() <= ((Integer)altSlots[player].singles.elementAt(0)).intValue())) {
      i++;
    }
    if ((seats[player].pairs.size() > 0) && (altSlots[player].pairs.size() > 0) && (((Integer)seats[player].pairs.lastElement()).intValue() <= ((Integer)altSlots[player].pairs.elementAt(0)).intValue()) && (++i > 1)) {
      return false;
    }
    if ((seats[player].triples.size() > 0) && (altSlots[player].triples.size() > 0) && (((Integer)seats[player].triples.lastElement()).intValue() <= ((Integer)altSlots[player].triples.elementAt(0)).intValue()) && (++i > 1)) {
      return false;
    }
    if ((seats[player].straightRanks.size() > 0) && (altSlots[player].straightRanks.size() > 0) && (((Integer)seats[player].straightRanks.lastElement()).intValue() <= ((Integer)altSlots[player].straightRanks.elementAt(0)).intValue()) && (++i > 1)) {
      return false;
    }
    if ((seats[player].pairRunRanks.size() > 0) && (altSlots[player].pairRunRanks.size() > 0) && (((Integer)seats[player].pairRunRanks.lastElement()).intValue() <= ((Integer)altSlots[player].pairRunRanks.elementAt(0)).intValue()) && (++i > 1)) {
      return false;
    }
    if ((seats[player].tripleRunRanks.size() > 0) && (altSlots[player].tripleRunRanks.size() > 0) && (((Integer)seats[player].tripleRunRanks.lastElement()).intValue() <= ((Integer)altSlots[player].tripleRunRanks.elementAt(0)).intValue()) && (++i > 1)) {
      return false;
    }
    return true;
  }
  

 /**
  * Compares ranks only (code % 13), so cards[start + 1] must exist; the triple and bomb tests need
  * two and three entries past start.
  */
 private static boolean isPair(byte[] cards, int start)
  {
    if (cards[start] % 13 == cards[(start + 1)] % 13) {
      return true;
    }
    return false;
  }
  
  private static boolean isTriple(byte[] cards, int start)
  {
    if ((cards[start] % 13 == cards[(start + 1)] % 13) && (cards[(start + 2)] % 13 == cards[(start + 1)] % 13)) {
      return true;
    }
    return false;
  }
  
  private static boolean isBomb(byte[] cards, int start)
  {
    if ((cards[start] % 13 == cards[(start + 1)] % 13) && (cards[(start + 1)] % 13 == cards[(start + 2)] % 13) && (cards[(start + 2)] % 13 == cards[(start + 3)] % 13)) {
      return true;
    }
    return false;
  }
  /**
   * Needs comboSizes[currentPlayer] cards in falling consecutive ranks, such as 7, 6, 5, 4. The
   * first card must be ordinary with a rank below 12, so no run starts at rank 12.
   */
  private boolean isStraight(byte[] cards) {
    for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
      if (cards[i] % 13 != cards[(i + 1)] % 13 + 1) {
        return false;
      }
    }
    if ((cards[0] < 52) && (cards[0] % 13 < 12)) {
      return true;
    }
    return false;
  }
  
  // the vector is sorted in descending order, so the search stops at the first smaller value
  private static boolean containsValue(int value, Vector vector)
  {
    // An empty vector gives false, and each element must be an Integer or the cast throws. For
    // example, [9, 7, 4] with value 5 stops at 4 and returns false.
    for (int i = 0; i < vector.size(); i++)
    {
      int j = ((Integer)vector.elementAt(i)).intValue();
      if (j == value) {
        return true;
      }
      if (j < value) {
        return false;
      }
    }
    return false;
  }


/*
 * Chooses and applies plays for a three-seat card game. Both move routines read the current
 * pattern (strategy, comboLength, comboRank) and the rank lists in candidates and each
 * CardGroup, then either mark a pass or move cards from hands into playedCards. Seat 0 only gets
 * selected flags set, so its choice can be shown as a hint that phase steps through; other
 * seats have cards removed and counts lowered at once. When a seat passes right after the seat
 * before it, (seat + 2) % 3, also passed, the pattern state is cleared and a new round starts.
 * strategy is static, so every instance shares it.
 */


    public int state;

    public byte[] flags;

    /**
     * The previous seat is (seat + 2) % 3, so seat 0 checks seat 2 and seat 1 checks seat 0.
     */
    private void passSeat(int seat) {
        this.passed[seat] = 1;
        //上家也不出，开始新一轮
        if (this.passed[(seat + 2) % 3] == 1) {
            strategy = 0;
            this.groupsLoaded[(seat + 2) % 3] = 0;
            this.comboLength = 0;
            this.comboRank = 0;
        }
        // A new hint request starts again from the first option.
        this.phase = 0;
    }

    private void chooseMove(int seat, int groupSize) {
        // Passes when nothing is listed or the hand can't cover the pattern; with comboLength 2,
        // pattern 9 needs at least 8 cards and pattern 10 at least 4 triples.
        if (this.candidates.size() <= 0 && this.seats[seat].allGroups.quads.size() <= 0 && this.seats[seat].allGroups.jokers.size() < 2
                || strategy == 11 && this.handSizes[seat] < 4
                || strategy == 9 && this.handSizes[seat] < this.comboLength << 2
                || strategy == 12 && this.seats[seat].allGroups.pairs.size() < 2
                || strategy == 10 && this.seats[seat].allGroups.pairs.size() < this.comboLength << 1) {
            //无牌可出，不出
            this.passed[seat] = 1;
            // By operator precedence, pattern 6 is always recorded and pattern 5 only when
            // comboRank is below 7.
            if (this.comboRank < 7 && strategy == 5 || strategy == 6) {
                this.passedType[seat] = strategy;
            }

            //上家也不出，开始新一轮
            if (this.passed[(seat + 2) % 3] == 1) {
                strategy = 0;
                this.groupsLoaded[(seat + 2) % 3] = 0;
                this.comboLength = 0;
                this.comboRank = 0;
            }

            this.phase = 0;
            // Only seat 0 hears the pass sound and returns early.
            if (seat == 0) {
                GameCanvas.playSound((byte) 3, 1);
                return;
            }
        } else {
            // For seat 0, phase counts from 1: steps 1 to candidates.size() pick candidates,
            // later steps pick quads, then the jokers.
            if (seat == 0 && this.candidates.size() >= this.phase || seat != 0 && this.candidates.size() > 0) {
                int startRank;
                if (seat == 0) {
                    startRank = ((Integer) this.candidates.elementAt(this.phase - 1)).intValue();
                } else if (seat != this.dealerIndex && (seat + 1) % 3 != this.dealerIndex
                        || (strategy != 6 || this.handSizes[this.dealerIndex] != 1) && (strategy != 5 || this.handSizes[this.dealerIndex] != 2)) {
                    // The last candidate is used instead only when this seat is the landlord or
                    // sits just before it and the landlord holds 1 card against pattern 6 or 2
                    // cards against pattern 5.
                    startRank = ((Integer) this.candidates.elementAt(0)).intValue();
                } else {
                    startRank = ((Integer) this.candidates.lastElement()).intValue();
                }
                // Takes groupSize cards per rank, counting rank down for comboLength ranks;
                // startRank 9, groupSize 2, comboLength 3 takes two 9s, two 8s, two 7s, then stops
                // when rank reaches 6.
                int rank = startRank;

                //check手中牌是否有该牌
                for (int cardIndex = 0; cardIndex < this.handSizes[seat]; cardIndex++) {
                    if (strategy == 6 && rank >= 52 && this.handCards[seat][cardIndex] == rank
                            || rank < 52 && this.handCards[seat][cardIndex] < 52 && this.handCards[seat][cardIndex] % 13 == rank) {
                        if (seat == 0) {
                            this.selectedFlags[cardIndex] = 1;
                        } else {
                            this.playedCards[seat][this.comboSizes[seat]++] = this.handCards[seat][cardIndex];
                            removeCard(this.handCards[seat], cardIndex);
                            this.handSizes[seat]--;
                            // Steps the index back so the next pass looks at the same slot again
                            // after the card is taken out.
                            cardIndex--;
                        }

                        if (++this.groupCounter >= groupSize) {
                            this.groupCounter = 0;
                            rank--;
                            if (rank <= startRank - this.comboLength) {
                                break;
                            }
                        }
                    }
                }

                // comboRank and groupsLoaded change only for seats whose cards actually left the hand.
                if (seat != 0) {
                    this.comboRank = startRank;
                    this.groupsLoaded[seat] = 0;
                }

                if (strategy == 9 || strategy == 10 || strategy == 11 || strategy == 12 || strategy == 13) {
                    this.lastRank = startRank;
                }

                if (strategy != 5 && strategy != 6) {
                    return;
                }
                // Playing a pattern 5 or 6 clears the pattern this seat had recorded when it last
                // passed.
                this.passedType[seat] = 0;
                return;
            }

            // Seat 0 reads quads from the end: with 2 candidates and 3 quads, phase 3 gives
            // index 2 and phase 5 gives index 0.
            if (seat == 0 && this.seats[seat].allGroups.quads.size() >= this.phase - this.candidates.size()
                    || seat != 0 && this.seats[seat].allGroups.quads.size() > 0) {
                int quadRank;
                if (seat == 0) {
                    quadRank = ((Integer) this.seats[seat].allGroups.quads.elementAt(this.seats[seat].allGroups.quads.size() - this.phase + this.candidates.size())).intValue();
                } else {
                    quadRank = ((Integer) this.seats[seat].allGroups.quads.elementAt(0)).intValue();
                }

                // Scans from the end of the hand and takes up to 4 cards of the chosen rank.
                for (int cardIndex = this.handSizes[seat] - 1; cardIndex >= 0; cardIndex--) {
                    if (this.handCards[seat][cardIndex] % 13 == quadRank) {
                        if (seat == 0) {
                            this.selectedFlags[cardIndex] = 1;
                        } else {
                            this.playedCards[seat][this.comboSizes[seat]++] = this.handCards[seat][cardIndex];
                            removeCard(this.handCards[seat], cardIndex);
                            this.handSizes[seat]--;
                            // Raised so the loop's decrement lands on the same slot again, except
                            // near the end of the shortened hand.
                            if (cardIndex < this.handSizes[seat] - 1) {
                                cardIndex++;
                            }
                        }

                        //同点数最多取4张
                        if (++this.groupCounter >= 4) {
                            this.groupCounter = 0;
                            break;
                        }
                    }
                }

                if (seat != 0) {
                    this.comboRank = quadRank;
                    // A single-group play always becomes pattern 7 with a chain of one.
                    strategy = 7;
                    this.comboLength = 1;
                    this.groupsLoaded[seat] = 0;
                    return;
                }
                return;
            }

            // With 3 quads and 2 candidates, seat 0 reaches the jokers only at phase 6.
            if (this.seats[seat].allGroups.jokers.size() == 2
                    && (seat == 0 && this.phase == this.candidates.size() + this.seats[seat].allGroups.quads.size() + 1 || seat != 0)) {
                if (seat == 0) {
                    this.selectedFlags[0] = 1;
                    this.selectedFlags[1] = 1;
                    return;
                }
                // The jokers are always taken from the first two hand slots.
                this.playedCards[seat][0] = this.handCards[seat][0];
                this.playedCards[seat][1] = this.handCards[seat][1];
                removeCard(this.handCards[seat], 0);
                removeCard(this.handCards[seat], 0);
                this.comboSizes[seat] = 2;
                this.handSizes[seat] -= 2;
                strategy = 8;
                this.groupsLoaded[seat] = 0;
                return;
            }
            // Past the last hint option nothing is selected and hinting starts over.
            this.phase = 0;
        }
    }

    /**
     * Move choice for seats that take cards at once, with extra conditions on when to play singles
     * and pairs; it never sets selected flags or plays a sound.
     */
    private void chooseFallbackMove(int seat, int groupSize) {
        // Unlike chooseMove it checks quads and jokers, not allGroups, and pattern 6 needs only one
        // joker rather than two.
        if (this.candidates.size() <= 0 && this.seats[seat].quads.size() <= 0
                && (strategy != 6 && this.seats[seat].jokers.size() < 2 || strategy == 6 && this.seats[seat].jokers.size() < 1)
                || strategy == 11 && this.handSizes[seat] < 4
                || strategy == 9 && this.handSizes[seat] < this.comboLength << 2
                || strategy == 12 && this.seats[seat].allGroups.pairs.size() < 2
                || strategy == 10 && this.seats[seat].allGroups.pairs.size() < this.comboLength << 1) {
            //无牌可出，不出
            this.passed[seat] = 1;
            // Pattern 5 is recorded here when comboRank is below 8.
            if (this.comboRank < 8 && strategy == 5 || strategy == 6) {
                this.passedType[seat] = strategy;
            }

            //上家也不出，开始新一轮
            if (this.passed[(seat + 2) % 3] == 1) {
                strategy = 0;
                this.groupsLoaded[(seat + 2) % 3] = 0;
                this.comboLength = 0;
                this.comboRank = 0;
            }

            this.phase = 0;
            return;
        }

        if (this.candidates.size() > 0) {
            int startRank;
            if (seat != this.dealerIndex && (seat + 1) % 3 != this.dealerIndex
                    || (strategy != 6 || this.handSizes[this.dealerIndex] != 1) && (strategy != 5 || this.handSizes[this.dealerIndex] != 2)) {
                // The seat just before the landlord takes the middle candidate against patterns 5
                // or 6 unless its kindIndex is 2; with 5 candidates that is index 2.
                if ((seat + 1) % 3 == this.dealerIndex && (strategy == 6 || strategy == 5) && this.kindIndex[seat] != 2) {
                    startRank = ((Integer) this.candidates.elementAt(this.candidates.size() >> 1)).intValue();
                } else {
                    startRank = ((Integer) this.candidates.elementAt(0)).intValue();
                }
            } else {
                startRank = ((Integer) this.candidates.lastElement()).intValue();
            }
            int rank = startRank;

            //check手中牌是否有该牌
            for (int cardIndex = 0; cardIndex < this.handSizes[seat]; cardIndex++) {
                if (strategy == 6 && rank >= 52 && this.handCards[seat][cardIndex] == rank
                        || rank < 52 && this.handCards[seat][cardIndex] < 52 && this.handCards[seat][cardIndex] % 13 == rank) {
                    this.playedCards[seat][this.comboSizes[seat]++] = this.handCards[seat][cardIndex];
                    removeCard(this.handCards[seat], cardIndex);
                    this.handSizes[seat]--;
                    cardIndex--;
                    if (++this.groupCounter >= groupSize) {
                        this.groupCounter = 0;
                        rank--;
                        if (rank <= startRank - this.comboLength) {
                            break;
                        }
                    }
                }
            }

            this.comboRank = startRank;
            this.groupsLoaded[seat] = 0;
            if (strategy == 9 || strategy == 10 || strategy == 11 || strategy == 12 || strategy == 13) {
                this.lastRank = startRank;
            }

            if (strategy != 5 && strategy != 6) {
                return;
            }
            this.passedType[seat] = 0;
            return;
        }

        // The lowest quad is played only if canBeat allows it, the hand has fewer than 10 cards,
        // or a non-landlord sees the landlord below 5 cards with no jokers.
        if (this.seats[seat].allGroups.quads.size() > 0
                && (this.canBeat(seat) || this.handSizes[seat] < 10
                || seat != this.dealerIndex && this.handSizes[this.dealerIndex] < 5 && this.seats[this.dealerIndex].jokers.size() == 0)) {
            int quadRank = ((Integer) this.seats[seat].allGroups.quads.elementAt(0)).intValue();

            for (int cardIndex = this.handSizes[seat] - 1; cardIndex >= 0; cardIndex--) {
                if (this.handCards[seat][cardIndex] % 13 == quadRank) {
                    this.playedCards[seat][this.comboSizes[seat]++] = this.handCards[seat][cardIndex];
                    removeCard(this.handCards[seat], cardIndex);
                    this.handSizes[seat]--;
                    if (cardIndex < this.handSizes[seat] - 1) {
                        cardIndex++;
                    }

                    //同点数最多取4张
                    if (++this.groupCounter >= 4) {
                        this.groupCounter = 0;
                        break;
                    }
                }
            }

            this.comboRank = quadRank;
            strategy = 7;
            this.comboLength = 1;
            this.groupsLoaded[seat] = 0;
            return;
        }

        // The jokers are played only if canBeat allows it, the hand has fewer than 6 cards, or a
        // non-landlord sees fewCardsLeft set for the landlord.
        if (this.seats[seat].allGroups.jokers.size() == 2
                && (this.canBeat(seat) || this.handSizes[seat] < 6 || seat != this.dealerIndex && this.fewCardsLeft[this.dealerIndex] == 1)) {
            this.playedCards[seat][0] = this.handCards[seat][0];
            this.playedCards[seat][1] = this.handCards[seat][1];
            removeCard(this.handCards[seat], 0);
            removeCard(this.handCards[seat], 0);
            this.comboSizes[seat] = 2;
            this.handSizes[seat] -= 2;
            strategy = 8;
            this.groupsLoaded[seat] = 0;
            return;
        }

        // Against pattern 6 with one joker, a first card of 53 is always played, and one of 52 only
        // when comboRank is at most 12.
        if (strategy == 6 && this.seats[seat].allGroups.jokers.size() == 1
                && (this.handCards[seat][0] == 52 && this.comboRank <= 12 || this.handCards[seat][0] == 53)) {
            this.playedCards[seat][0] = this.handCards[seat][0];
            removeCard(this.handCards[seat], 0);
            this.comboSizes[seat] = 1;
            this.handSizes[seat]--;
            // comboRank becomes 52 even when the card played was 53.
            this.comboRank = 52;
            this.groupsLoaded[seat] = 0;
            return;
        }

        // If no branch played, the seat passes with the same bookkeeping as the early pass.
        this.passed[seat] = 1;
        if (this.comboRank < 8 && strategy == 5 || strategy == 6) {
            this.passedType[seat] = strategy;
        }

        //上家也不出，开始新一轮
        if (this.passed[(seat + 2) % 3] == 1) {
            strategy = 0;
            this.groupsLoaded[(seat + 2) % 3] = 0;
            this.comboLength = 0;
            this.comboRank = 0;
        }

        this.phase = 0;
    }

}
