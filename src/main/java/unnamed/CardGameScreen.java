/*
 * Holds the state and drawing helpers for a three-seat card table screen. The constructor sets
 * default field values and then calls reset. reset allocates the per-seat arrays only where they
 * are still null, refills them for a new round, and ends by calling nextTurn, which picks the next
 * mode through setState. release hands each seat group its update call and then drops every array,
 * so the next reset rebuilds them. chooseLayout and applyMode position and animate opponent
 * sprites 22 and 23 through GameCanvas statics, and drawRow and drawImage paint player images on a
 * 240 by 320 clip. The static fields mode, dealIndex, nextAction and strategy are shared by every
 * instance, and reset clears the last two.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardGameScreen {
   public Graphics graphics;
   public int bidLevel2;
   public int barHeight;
   public byte[] discardFlags;
   /**
    * Card ids 0 to 53, written in identity order by reset. deckSize is kept beside it as the count
    * of ids in use.
    */
   public byte[] deck;
   public byte deckSize;
   public CardGroup[] seats;
   public CardGroup[] altSlots;
   /**
    * Only indexes 1 and 2 are written in this file, by chooseLayout, always with two of the values
    * 30, 60 and 90.
    */
   public int[] scores = new int[3];
   public int counter2;
   /**
    * One row per seat, each with room for 20 card ids, while reset sets the matching handSizes
    * entry to 17.
    */
   public byte[][] handCards;
   public int[] handSizes;
   public byte[] marks;
   public byte[] selectedFlags;
   public byte[] bidLevels;
   public byte[] kinds;
   public byte[] finished3;
   public byte[] passed;
   public byte[] penalties;
   public byte phase;
   public byte[][] playedCards;
   public int[] comboSizes;
   /**
    * Static, so setState's last value is visible to every screen instance and survives reset.
    */
   public static byte mode;
   public boolean active;
   public boolean waiting;
   public byte currentPlayer2;
   /**
    * Seat index 0 to 2. When matchType is 2, chooseLayout reads it. Otherwise chooseLayout
    * overwrites it, and applyMode switches on it.
    */
   public static byte dealIndex = 0;
   public static int counter = 0;
   public boolean finished = false;
   private Image backdrop;
   public byte pageIndex = 0;
   private GameCanvas canvas;
   public int idleTicks;
   public static int frameCount = 0;
   private int cursorX;
   private int cursorY;
   private int choice2;
   private int pick;
   private String label;
   /**
    * Seat order filled by chooseLayout. In every branch its three entries are a permutation of 0,
    * 1 and 2.
    */
   public int[] ranking;
   private int offsetA;
   private int offsetB;
   private int offsetC;
   public int cardCount;
   public int frameCounter;
   public boolean busy;
   public boolean animating;
   public static final int[][] POSITIONS_A = new int[][]{{120, 215}, {157, 155}, {65, 185}};
   public byte cursor;
   public static byte offset;
   public static final int[][] POSITIONS_B = new int[][]{{110, 220}, {135, 160}, {65, 187}};
   public boolean dealt;
   public boolean finished2;
   /**
    * Starts at -1 in the constructor, which makes nextTurn call setState(0) until something sets
    * rotation to zero or more. reset never changes it.
    */
   public int rotation;
   public byte dealerIndex;
   public byte currentPlayer;
   public byte bonus;
   public byte doubled;
   public byte bidLevel;
   public byte choice;
   public static final int[][] LAYOUT = new int[][]{{50, 300}, {215, 200}, {0, 200}};
   public byte multiplier;
   public byte extraA;
   public byte eightCount;
   public byte bonusCount;
   public int[] handPoints;
   public String[] bannerNames;
   public boolean darkBackdrop;
   public static int sortOrder = 0;
   public static byte difficulty;
   private int idleFrames2;
   private int idleY;
   public byte[] hintCells;
   public byte hintIndex;
   public int cursorPos;
   public int lineX;
   public boolean animFrame;
   public byte choiceA;
   public byte choiceB;
   public byte choiceC;
   public static final int[] STEP_COUNTS = new int[]{3, 2, 2, 5, 5, 5};
   public byte cursor2;
   public boolean firstTurn;
   public byte hand;
   public boolean over;
   public static int idleFrames = 0;
   public static byte nextAction;
   private int[] columnX;
   public static final String[] MESSAGES = new String[]{"确定返回主菜单？", "确定退出游戏？", "确定过牌？", "资金不足无法比赛", "挑战成功"};
   public boolean skipped;
   public byte attack;
   public String playerName;
   public int promptHeight;
   public byte fromSeat;
   public byte toSeat;
   public int dealCount;
   public byte[] initialHand;
   public int bidCount;
   public int comboRank;
   public static byte strategy;
   public static byte bonusCode;
   public byte idleTicks2;
   public boolean moved;
   public boolean hasThreat;
   public Vector log;
   public int lastRank;
   /**
    * Filled by chooseLayout with a permutation of 0, 1 and 2, and entry 0 always ends up equal to
    * dealIndex.
    */
   public byte[] kindIndex;
   public boolean followLocked;
   public boolean forceLead;
   public byte[] extraFlags;
   public byte groupCounter;
   public boolean cursedFlag;
   public byte cardState;
   public byte[] autoMode;
   public byte[] playerStacks;
   public boolean dirty;

   static {
      // Built but never stored.
      int[] offsets = new int[]{30, -20, -5, -5, 0, 5, 10, 15};
      byte[] cardIds = new byte[]{53, 52, 51, 38, 25, 12};
   }

   /**
    * Acts only when matchType is 1 or 2 and does nothing otherwise. For example, rotation 2 is
    * pre-incremented to 3, so currentPlayer becomes 3 % 3 = 0 and mode 1 is entered. It runs as
    * the last step of reset, so it overrides the currentPlayer value of 0 that reset just stored.
    */
   private void nextTurn() {
      if (GameCanvas.matchType == 2 || GameCanvas.matchType == 1) {
         this.waiting = false;
         this.currentPlayer2++;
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
            this.seats[i].update();
         }
      }

      // Every array nulled here is rebuilt by the next reset, because each allocation there is
      // guarded by a null check. playerStacks and autoMode are rebuilt on every reset regardless.
      this.seats = null;
      this.altSlots = null;
      this.discardFlags = null;
      this.initialHand = null;
      this.handCards = null;
      this.playedCards = null;
      this.handSizes = null;
      this.comboSizes = null;
      this.bidLevels = null;
      this.kinds = null;
      this.finished3 = null;
      this.penalties = null;
      this.handPoints = null;
      this.bannerNames = null;
      this.selectedFlags = null;
      this.deck = null;
      this.log = null;
      this.playerStacks = null;
      this.autoMode = null;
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
      this.cursorX = 0;
      this.cursorY = 0;
      this.choice2 = 0;
      this.pick = 0;
      this.ranking = new int[3];
      this.offsetA = 0;
      this.offsetB = -35;
      this.offsetC = -35;
      this.cursor = 0;
      // A rotation of -1 sends the first nextTurn to mode 0 rather than advancing a player.
      this.rotation = -1;
      this.multiplier = 1;
      this.idleFrames2 = 0;
      this.idleY = -44;
      this.hintCells = new byte[6];
      this.firstTurn = true;
      this.columnX = new int[]{70, 100, 130, 160};
      this.attack = 16;
      this.playerName = "";
      this.lastRank = 0;
      this.kindIndex = new byte[3];
      this.followLocked = true;
      this.forceLead = false;
      this.canvas = canvas;
      this.bidLevel2 = 20;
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

      // initialHand is created under the discardFlags check, so the two are always allocated or
      // skipped together.
      if (this.discardFlags == null) {
         this.discardFlags = new byte[3];
         this.initialHand = new byte[3];
      }

      // This single guard also creates handSizes, comboSizes, bidLevels, kinds, finished3, passed,
      // penalties and handPoints. A non-null handCards therefore implies that all of these exist.
      if (this.handCards == null) {
         this.handCards = new byte[3][];
         this.playedCards = new byte[3][];

         for (int i = 0; i < 3; i++) {
            this.handCards[i] = new byte[20];
            this.playedCards[i] = new byte[20];
         }

         this.handSizes = new int[3];
         this.comboSizes = new int[3];
         this.bidLevels = new byte[3];
         this.kinds = new byte[3];
         this.finished3 = new byte[3];
         this.passed = new byte[3];
         this.penalties = new byte[3];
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
         this.bidLevels[i] = 0;
         this.passed[i] = 0;
         this.penalties[i] = 0;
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
      this.animating = false;
      // The value 3 lies outside the seat indexes 0 to 2 used by the per-seat arrays.
      this.dealerIndex = 3;
      this.currentPlayer = 0;
      this.choice = 0;
      this.doubled = 0;
      this.bonus = 0;
      this.multiplier = 1;
      this.extraA = 0;
      this.eightCount = 0;
      this.bonusCount = 0;
      this.idleTicks = 0;
      this.phase = 0;
      // nextAction and strategy are static, so clearing them here also affects any other instance.
      nextAction = 0;
      this.hand = 0;
      this.idleTicks2 = 0;
      strategy = 0;
      // The existing Vector is emptied rather than replaced, so anything holding a reference to
      // log sees it cleared.
      if (this.log == null) {
         this.log = new Vector();
      } else {
         this.log.removeAllElements();
      }

      this.active = true;
      this.cursedFlag = false;
      this.cardState = 0;
      // These are static flags on Actor, switched on for every actor when a round starts.
      Actor.isActive = true;
      Actor.isEnabled = true;
      this.playerStacks = new byte[3];
      this.autoMode = new byte[3];
      // This must stay last, because it may call setState, which should see a fully reset round.
      this.nextTurn();
   }

   /**
    * Stores the new mode in the static field and then runs that mode's entry side effects. Mode 1
    * plays sound 5 unless skipped is set. Mode 7 puts sprite 26 at 120,170 and zeroes idleFrames.
    * Mode 14 rewinds GameCanvas.scrollIndex and birdFrame. Any other mode only records the value.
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
            GameCanvas.birdFrame = 0;
            break;
      }
   }

   /**
    * Restarts sprites 23 and 22 with sequence numbers chosen by dealIndex. dealIndex 0 gives both
    * sequence 1. dealIndex 1 gives sprite 22 sequence 2. dealIndex 2 gives sprite 23 sequence 2.
    * Any other value leaves both sprites untouched.
    */
   private static void applyMode() {
      switch (dealIndex) {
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
      // Match type 2 keeps the current dealIndex and randomizes only choice2. Every other match
      // type draws pick from randomInt(0, 5) and lets the chosen case set dealIndex and choice2
      // itself.
      if (GameCanvas.matchType == 2) {
         // A choice2 of 0 selects the first branch below, and any other value selects the else
         // branch.
         this.choice2 = GameCanvas.randomInt(0, 1);
         this.ranking[0] = dealIndex;
         // In every branch the pair of scores follows kindIndex as 30 times (3 minus kindIndex).
         // For example, dealIndex 1 with choice2 0 sets kindIndex to 1,2,0, which gives scores[1]
         // = 30 and scores[2] = 90.
         switch (dealIndex) {
            case 0:
               // With dealIndex 0, neither opponent sprite takes anchor 0. Sprites 22 and 23 split
               // anchors 1 and 2 according to choice2.
               this.ranking[1] = 2;
               this.ranking[2] = 1;
               if (this.choice2 == 0) {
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
               // With dealIndex 1, sprite 22 always takes anchor 0, and choice2 only decides
               // whether sprite 23 goes to anchor 2 or anchor 1.
               this.ranking[1] = 0;
               this.ranking[2] = 2;
               GameCanvas.sprites[22].posX = seatPositions[0][0];
               GameCanvas.sprites[22].posY = seatPositions[0][1];
               GameCanvas.sprites[22].reversed = true;
               GameCanvas.sprites[22].restartSequence(3);
               if (this.choice2 == 0) {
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
               // With dealIndex 2, the roles are swapped: sprite 23 always takes anchor 0, and
               // sprite 22 goes to anchor 2 or anchor 1.
               this.ranking[1] = 0;
               this.ranking[2] = 1;
               GameCanvas.sprites[23].posX = seatPositions[0][0];
               GameCanvas.sprites[23].posY = seatPositions[0][1];
               GameCanvas.sprites[23].reversed = true;
               GameCanvas.sprites[23].restartSequence(3);
               if (this.choice2 == 0) {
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
         // Cases come in pairs sharing a dealIndex: 0 and 1 use dealIndex 0, 2 and 3 use 1, and 4
         // and 5 use 2. Within each pair, choice2 is 0 and then 1. Any value outside 0 to 5 leaves
         // all state unchanged.
         switch (this.pick) {
            case 0:
               // ranking here does not follow dealIndex the way it does under match type 2. Case
               // 2, for example, stores ranking[0] = 2 while setting dealIndex to 1.
               this.ranking[0] = 0;
               this.ranking[1] = 2;
               this.ranking[2] = 1;
               dealIndex = 0;
               this.choice2 = 0;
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
               dealIndex = 0;
               this.choice2 = 1;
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
               dealIndex = 1;
               this.choice2 = 0;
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
               dealIndex = 1;
               this.choice2 = 1;
               GameCanvas.sprites[22].posX = seatPositions[0][0];
               GameCanvas.sprites[22].posY = seatPositions[0][1];
               GameCanvas.sprites[22].reversed = true;
               GameCanvas.sprites[22].restartSequence(3);
               // Cases 3 and 5 put both opponents on reversed anchors 0 and 1 and leave anchor 2
               // empty. Unlike match type 2, this branch can therefore produce a layout with no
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
               dealIndex = 2;
               this.choice2 = 0;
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
               dealIndex = 2;
               this.choice2 = 1;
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
            // Copies the whole image with transform 2, which is Sprite.TRANS_MIRROR in MIDP. The
            // image is flipped left to right and still anchored at its top-left corner.
            this.graphics
               .drawRegion(
                  GameCanvas.playerImages[index],
                  0,
                  0,
                  GameCanvas.playerImages[index].getWidth(),
                  GameCanvas.playerImages[index].getHeight(),
                  2,
                  x,
                  y,
                  20
               );
         }
      }
   }
}
