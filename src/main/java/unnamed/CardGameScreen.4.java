/*
 * Runs one screen of a three-seat card game one frame at a time. Each update method draws through
 * the shared Graphics, reads key masks or pointer coordinates from GameCanvas, and then moves on
 * by calling setState. Hands are rows of handCards kept in sortCards order: values of 52 and up
 * come first, then values in descending order of value modulo 13. handSizes gives how many leading
 * entries of each row are real, and deck, takeCardFromDeck and dealInitialCards fill the rows at
 * the start. Seat 0's skills move cards between handCards and playedCards through insertCard and
 * removeCard, and refreshPile plus CardGroup.layout must follow so the seat pile matches the
 * array. Fields such as lineX, firstTurn, choiceB, toSeat and idleFrames keep their values between
 * frames as animation and timeout counters, so each state resets them before handing control on.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 斗地主游戏主界面。
 * 功能：
 * 1. 管理发牌、出牌与特技。
 * 2. 处理用户输入。
 * 3. 控制界面渲染与状态更新。
 */
public final class CardGameScreen {
    public static byte mode;
    public static int idleFrames;  // 菜单动画帧计数
    public static final String[] MESSAGES;    // 提示文字数组
    /**
     * Reset to 0 in updateMenu when two seats in a row have passed, together with comboRank and
     * bidCount.
     */
    public static byte strategy;
    public Graphics graphics;  // 绘图上下文
    public CardGroup[] seats;  // 座位牌堆
    /**
     * Emptied with removeAllElements when a seat passes in updateMenu.
     */
    public Vector log;
    /**
     * scores[0] decides which frame sprite 2 shows after a skill or a prompt. scores[1] is saved
     * into counter2 or restored from it when nextAction 1 is confirmed.
     */
    public int[] scores = new int[3];
    /**
     * One row per seat, sorted in sortCards order. Only the first handSizes[seat] entries count,
     * and the skill code caps a hand at 20 cards.
     */
    public byte[][] handCards;        // 手牌数据
    public byte[] selectedFlags;    // 选中标记
    public int[] handSizes;          // 手牌数量
    public byte currentPlayer;  // 当前操作玩家
    public byte[][] playedCards;  // 已打出的牌
    public int[] comboSizes;     // 已打出的牌数量
    /**
     * insertCard starts its search here and moves it just past each card it places. A sorted batch
     * therefore goes in with one forward scan. It must be set to 0 before each new batch, as every
     * caller does.
     */
    public int dealCount;  // 插牌起始位置
    public byte phase;
    public byte[] passed;    // 过牌标记
    /**
     * Per-seat kind value. It picks the branch in handleSkill, the sprite at 11 + kind, and the
     * row of GameText.characterQuotes used for that seat's popup.
     */
    public byte[] kindIndex;  // 角色类型
    public byte dealIndex;
    public byte[] bidLevels;
    /**
     * Holds the three cards dealInitialCards draws before dealing the hands. initialHand keeps a
     * sorted copy of them.
     */
    public byte[] discardFlags;     // 底牌
    /**
     * The first deckSize entries are the cards still available. takeCardFromDeck shrinks this
     * prefix by one per draw.
     */
    public byte[] deck;   // 牌堆
    public byte deckSize;       // 牌堆剩余
    public boolean waiting;
    /**
     * Set to 1 for a seat once its skill has been applied.
     */
    public byte[] skillUsed;   // 特技已使用标记
    /**
     * Seat of the dealer. handleSkill and selectSeat use it to choose which opponent receives a
     * card or shows the popup.
     */
    public byte dealerIndex; // 地主座位
    public boolean active;       // 是否激活
    public byte[] initialHand;
    public boolean restarted;
    /**
     * Counts frames up to 50 while the card-selection message shows for kinds 2 and 3. handleSkill
     * sets it back to 0 when the bar closes.
     */
    public byte choiceB;  // 选牌提示显示计时
    /**
     * Frame counter for the hand-view timeout in updateViewHand. Because it is reset once it
     * passes 125, the byte never overflows.
     */
    public byte toSeat;
    public String playerName;
    /**
     * Index into GameText.skillDescriptions. The value 16 means no prompt is pending, and
     * drawPrompt sets it back to 16 when its banner finishes.
     */
    public byte attack;  // 当前提示文字序号
    /**
     * A value of 0 means the viewer is still choosing a seat. Otherwise it is 1 or 2, taken from
     * the frame of sprite 7 plus one.
     */
    public byte fromSeat; // 正在查看的座位
    private GameCanvas canvas;    // 画布引用
    /**
     * Six cells laid out three per row, matching how updateItemPrompt positions sprite 4 with % 3
     * and / 3.
     */
    public byte[] hintCells;      // 提示格子
    /**
     * Width of the yellow lines in the skill bar. handleSkill grows or shrinks it by 30 per frame.
     */
    public int lineX;    // 线条位置
    /**
     * When nextAction 1 is confirmed, scores[1] is copied here in gameMode 0 and copied back in
     * other modes.
     */
    public int counter2;
    public byte hintIndex;
    /**
     * Incremented before currentPlayer is taken as roundIndex % 3. A negative value makes
     * updateItemPrompt go to state 0 instead of state 1.
     */
    public int roundIndex;
    public byte hand;
    /**
     * Index of the highlighted card in seat 0's hand during skills 1 and 2. It wraps modulo
     * handSizes[0].
     */
    public byte cursor2;  // 特技选牌光标
    public boolean finished2;
    public byte cursor;
    public byte cardState;
    private int cursorY;
    private int cursorX;
    public int bidCount;
    public int comboRank;
    /**
     * Vertical positions of the start-menu items and of the pointer, indexed by menu item.
     */
    private int[] columnX;
    /**
     * For values 1 to 3 it is a 1-based index into MESSAGES. It also picks the branches of
     * updateMenu, where 4 and 5 lead to the blackout transitions.
     */
    public static byte nextAction;
    /**
     * Height of the black bar drawn between the two yellow lines at y 250 and y 256 + barHeight.
     */
    public int barHeight;
    public int cursorPos;
    public int promptHeight;
    /**
     * True while the skill bar is opening (lineX grows) and false while it closes. When the
     * closing animation reaches 0 it is set back to true.
     */
    public boolean firstTurn;
    public int counter;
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
            int totalTextWidth = 0;
            int lineCount = (totalWidth % 11 == 0) ? totalWidth / 11 : (totalWidth / 11) + 1;

            // 绘制提示对话框
            GameCanvas.drawSpeechBubble(MESSAGES[nextAction - 1], 2, (240 - (lineCount + 2) * 11) >> 1, 260);
            graphics.setFont(GameCanvas.textFont);
            graphics.setColor(0);
            graphics.drawString("是否使用道具？", 120, 275, 17);
            GameCanvas.drawSeatHints(GameCanvas.slotTop, GameCanvas.slotBottom);

            if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                // 初始化提示光标位置
                hintCells[0] = hintCells[1] = hintCells[2] = 0;
                hintCells[3] = hintCells[4] = hintCells[5] = 1;
                cursorPos = hintIndex = 4;
                GameCanvas.sprites[3].setFrame(1);
                // With cursorPos 4 this gives x = 77 + 43 * 0 = 77 and y = 131 + 42 * 1 = 173,
                // which is column 0 of row 1.
                GameCanvas.sprites[4].posX = 77 + 43 * ((cursorPos - 1) % 3);
                GameCanvas.sprites[4].posY = 131 + 42 * ((cursorPos - 1) / 3);
                setState((byte) 6);
            } else if (GameCanvas.isPressed(131072)) {
                waiting = false;
                // Advancing roundIndex before taking % 3 passes the turn to the next seat in the
                // cycle 0, 1, 2.
                if (roundIndex >= 0) {
                    currentPlayer = (byte) ((++roundIndex) % 3);
                    setState((byte) 1);
                } else {
                    setState((byte) 0);
                }

                if (scores[0] <= 0) {

                    // Sprite 2 goes from frame 2 to frame 3, and from any other frame to frame 0.
                    // This only happens when scores[0] is not positive.
                    if (GameCanvas.sprites[2].frame == 2) {
                        GameCanvas.sprites[2].setFrame(3);
                    } else {
                        GameCanvas.sprites[2].setFrame(0);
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

    private void handleSkill(int skillType) {
        // Only seat 0 gets the interactive skill flow. Past this check skillType is always 0,
        // which is why the cursor code below can use handSizes[0].
        if (skillType != 0) {
            setState((byte) 4);
            return;
        }
        // The bar animation runs for every kind except a usable kind 0. A usable kind 0 applies
        // its effect at once in the switch below.
        if (kindIndex[skillType] != 0 ||
                kindIndex[skillType] == 0 && (handSizes[skillType] > 19 || comboSizes[1] + comboSizes[2] == 0)) {
            // 绘制提示栏
            graphics.setColor(16776960);
            graphics.drawLine(0, 250, lineX, 250);
            // One yellow line grows rightward from x 0 and the other grows leftward from x 240, so
            // the bar opens from both ends.
            graphics.drawLine(240 - lineX, 255 + barHeight + 1, 240, 255 + barHeight + 1);

            if(firstTurn) {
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
                        choiceB = 0;
                        firstTurn = true;
                        setState((byte) 4);
                    }
                    return;
                }
            }
            graphics.setColor(0);
            graphics.fillRect(0, 251, 240, barHeight + 5);
            if(kindIndex[skillType] == 2 || kindIndex[skillType] == 3) {
                // The message stays up for 50 frames or until any key is pressed. Setting choiceB
                // to 50 ends it early.
                if (choiceB < 50) {
                    ++choiceB;
                    graphics.setFont(GameCanvas.textFont);
                    graphics.setColor(16777215);
                    graphics.drawString("请选择需要被处理的牌", 120, 258, 17);
                    if (GameCanvas.anyKeyPressed()) {
                        choiceB = 50;
                    }
                    return;
                }
            }
        }

        switch (kindIndex[skillType]) {
            case 0:
                {
                    // Kind 0 moves an opponent's played cards into this hand, so it is refused
                    // when the hand already holds 20 or more.
                    if (handSizes[skillType] > 19) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("大于19张牌，特技不可用", 120, 258, 17);
                        GameCanvas.drawSeatHints(GameCanvas.slotLeft, GameCanvas.slotRight);
                        // Dismissal accepts either of two key masks or a pointer inside x 148 to
                        // 197 and y 5 to 120. The pointer coordinates are cleared so the same tap
                        // is not read again. Setting firstTurn to false starts the closing
                        // animation above.
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {
                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            firstTurn = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else if (comboSizes[1] + comboSizes[2] == 0) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("桌面没牌，特技不可用", 120, 258, 17);
                        GameCanvas.drawSeatHints(GameCanvas.slotLeft, GameCanvas.slotRight);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {
                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            firstTurn = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else {
                        int otherSkill;
                        if(comboSizes[2] == 0) {
                            otherSkill = 1;
                        } else {
                            otherSkill = 2;
                        }
                        // Sorting first and resetting dealCount lets each insertCard resume where
                        // the previous card landed. The loop stops once the hand reaches 20. For
                        // example, a hand of 18 with 3 played cards takes only 2 of them.
                        sortCards(playedCards[otherSkill]);
                        dealCount = 0;
                        for (int i = 0; i < comboSizes[otherSkill]; ++i) {
                            insertCard(handCards[skillType], playedCards[otherSkill][i]);
                            if (++handSizes[skillType] >= 20) {
                                break;
                            }
                        }
                        // After handSizes changes, the seat's CardGroup is rebuilt and laid out so
                        // the drawn pile matches the array.
                        refreshPile(skillType);
                        seats[skillType].layout();
                        skillUsed[skillType] = 1;
                        if (scores[0] > 0) {
                            GameCanvas.sprites[2].setFrame(1);
                        } else {
                            GameCanvas.sprites[2].setFrame(0);
                        }
                        GameCanvas.playSound((byte) 6, 1);
                        selectSeat(skillType);
                        setState((byte) 4);
                    }
                    break;
                }
            case 1:
                {
                    // 提示至少两张牌
                    if (handSizes[skillType] < 2) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("少于2张牌，特技不可用", 120, 258, 17);
                        GameCanvas.drawSeatHints(GameCanvas.slotLeft, GameCanvas.slotRight);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {

                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            firstTurn = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else {
                        // The hand is centred at 8 pixels per card, using (n + 1) / 2 as the
                        // rounded-up half count. For 17 cards, startX = 120 - 9 * 8 - 2 = 46, so
                        // the cards span x 46 to 174.
                        int startX = 120 - (handSizes[skillType] + 1)/2 * 8 - 2;
                        for (int i = 0; i < handSizes[skillType]; ++i) {
                            if (i == cursor2) {
                                // The card under cursor2 is drawn 4 pixels higher, at y 251
                                // instead of 255, to mark it.
                                drawCard(handCards[skillType][i], startX + 8 * i, 251); // 选中的牌上移
                            } else {
                                drawCard(handCards[skillType][i], startX + 8 * i, 255);
                            }
                        }

                        GameCanvas.drawSeatHints(GameCanvas.slotTop, GameCanvas.slotRight);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {

                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            firstTurn = false;
                            GameCanvas.playSound((byte) 6, 1);
                        } else if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                            // Right and left masks move cursor2 one card at a time. Adding
                            // handSizes[0] before the modulo keeps the left move from going
                            // negative: from 0 in a 17-card hand it wraps to 16.
                            cursor2 = (byte) ((++cursor2 ) % handSizes[0]);
                        } else if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                            cursor2 = (byte) ((--cursor2 + handSizes[0]) % handSizes[0]);
                        } else if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                            GameCanvas.playSound((byte) 6, 1);
                            skillUsed[skillType] = 1;
                            if (scores[0] > 0) {
                                GameCanvas.sprites[2].setFrame(1);
                            } else {
                                GameCanvas.sprites[2].setFrame(0);
                            }
                            // removeCard shifts the later entries left. The count is then reduced
                            // so that only the first handSizes entries are read.
                            removeCard(handCards[skillType], cursor2); // 将cursor处的数据移除
                            --handSizes[skillType];
                            refreshPile(skillType);
                            seats[skillType].layout();
                            firstTurn = false;
                            GameCanvas.playSound((byte) 6, 1);
                            selectSeat(skillType);
                        }
                    }
                    break;
                }
            case 2:
                {
                    // 提示至少两张牌
                    if (handSizes[skillType] < 2) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("少于2张牌，特技不可用", 120, 258, 17);
                        GameCanvas.drawSeatHints(GameCanvas.slotLeft, GameCanvas.slotRight);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {

                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            firstTurn = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else if (handSizes[1] + handSizes[2] == 40) {
                        graphics.setFont(GameCanvas.textFont);
                        graphics.setColor(16777215);
                        graphics.drawString("对家牌满，特技不可用", 120, 258, 17);
                        GameCanvas.drawSeatHints(GameCanvas.slotLeft, GameCanvas.slotRight);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {

                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            firstTurn = false;
                            GameCanvas.playSound((byte) 6, 1);
                        }
                    } else {
                        int startX = 120 - (handSizes[skillType] + 1)/2 * 8 - 2;
                        for (int i = 0; i < handSizes[skillType]; ++i) {
                            if (i == cursor2) {
                                drawCard(handCards[skillType][i], startX + 8 * i, 251); // 选中的牌上移
                            } else {
                                drawCard(handCards[skillType][i], startX + 8 * i, 255);
                            }
                        }

                        GameCanvas.drawSeatHints(GameCanvas.slotTop, GameCanvas.slotRight);
                        if (GameCanvas.isPressed(131072) || GameCanvas.isPressed(16384) ||
                                GameCanvas.pointerX > 147 && GameCanvas.pointerX < 198 &&
                                        GameCanvas.pointerY > 4 && GameCanvas.pointerY < 121) {
                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;
                            firstTurn = false;
                            GameCanvas.playSound((byte) 6, 1);
                        } else if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                            cursor2 = (byte) ((++cursor2 ) % handSizes[0]);
                        } else if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                            cursor2 = (byte) ((--cursor2 + handSizes[0]) % handSizes[0]);
                        } else if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                            GameCanvas.playSound((byte) 6, 1);
                            skillUsed[skillType] = 1;
                            if (scores[0] > 0) {
                                GameCanvas.sprites[2].setFrame(1);
                            } else {
                                GameCanvas.sprites[2].setFrame(0);
                            }
                            int otherSkill;
                            // When seat 0 is the dealer, the target is a random opponent, 1 or 2.
                            // Otherwise it is the dealer. If the chosen seat already has 20 cards,
                            // 3 - seat switches to the other opponent (1 becomes 2, 2 becomes 1).
                            if (skillType == dealerIndex) {
                                if (handSizes[(otherSkill = GameCanvas.randomInt(1, 2))] >= 20) {
                                    otherSkill = 3 - otherSkill;
                                }
                            } else {
                                if (handSizes[otherSkill = dealerIndex] >= 20) {
                                    otherSkill = 3 - otherSkill;
                                }
                            }
                            // dealCount is reset so the search covers the whole target row. The
                            // card at cursor2 is read and inserted before removeCard shifts it out
                            // of seat 0's row.
                            dealCount = 0;
                            insertCard(handCards[otherSkill], handCards[skillType][cursor2]);
                            ++handSizes[otherSkill];
                            refreshPile(otherSkill);
                            seats[otherSkill].layout();
                            removeCard(handCards[skillType], cursor2); // 将cursor处的数据移除
                            --handSizes[skillType];
                            refreshPile(skillType);
                            seats[skillType].layout();
                            firstTurn = false;
                            selectSeat(skillType);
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
    private void selectSeat(int skillType) {
        if (skillType == dealerIndex) {
            GameCanvas.popupPosition = (byte) GameCanvas.randomInt(1, 2);
            GameCanvas.popupText = GameText.characterQuotes[kindIndex[GameCanvas.popupPosition]][9];
            GameCanvas.sprites[11 + kindIndex[1]].setFrame(1);
            GameCanvas.sprites[11 + kindIndex[2]].setFrame(1);
        } else {
            GameCanvas.popupPosition = dealerIndex;
            GameCanvas.popupText = GameText.characterQuotes[kindIndex[GameCanvas.popupPosition]][9];
            GameCanvas.sprites[11 + kindIndex[GameCanvas.popupPosition]].setFrame(1);
        }
    }

    /**
     * 更新开始菜单。
     * 播放入场动画，绘制菜单项与光标，并处理选项选择。
     */

    private void updateStartMenu() {
        ++idleFrames;
        // Sprite 26 starts animation 3 on exactly the fifth frame. The menu itself appears only
        // after frame 11.
        if (idleFrames >= 5) {

            if (idleFrames == 5) {
                GameCanvas.sprites[26].setAnimation(3);
            }
        }

        GameCanvas.refreshSprite(26);
        if (idleFrames > 11) {
            for (int i = 0; i < canvas.menuItems.length; ++i) {
                // The columnX entries serve as y coordinates here. The anchor 17 is
                // Graphics.HCENTER | Graphics.TOP.
                graphics.drawImage(canvas.menuItems[i], 120, columnX[i], 17);
            }
            // The pointer is drawn mirrored (transform 2, Sprite.TRANS_MIRROR) at x 180 on even
            // frames and x 178 on odd frames, so it shifts by 2 pixels every frame.
            if (idleFrames % 2 == 0) {
                graphics.drawRegion(GameCanvas.pointerImage, 0, 0,
                        GameCanvas.pointerImage.getWidth(),
                        GameCanvas.pointerImage.getHeight(),
                        2, 180, columnX[hand], 20);

            } else {
                graphics.drawRegion(GameCanvas.pointerImage, 0, 0,
                        GameCanvas.pointerImage.getWidth(),
                        GameCanvas.pointerImage.getHeight(),
                        2, 178, columnX[hand], 20);
            }

            GameCanvas.drawSeatHints(GameCanvas.slotTop, GameCanvas.slotRight);
            if (GameCanvas.isPressed(2)) {
                // The selection wraps over four items. Moving up from 0 gives (−1 + 4) % 4 = 3.
                hand = (byte) ((++hand) % 4);
            }

            if (GameCanvas.isPressed(1)) {
                hand = (byte) ((--hand + 4) % 4);
            }

            if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576)) {
                switch (hand) {
                    case 0:
                        GameCanvas.sprites[26].posY = 330;
                        GameCanvas.sprites[26].setAnimation(6);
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
                GameCanvas.sprites[26].setAnimation(6);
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
            int totalTextWidth = 0;
            int lineCount = (totalWidth % 11 == 0) ? totalWidth / 11 : (totalWidth / 11) + 1;

            GameCanvas.drawSpeechBubble(MESSAGES[nextAction - 1], 2, (240 - (lineCount + 2) * 11) >> 1, 260);
            graphics.setFont(GameCanvas.textFont);
            graphics.setColor(0);
            graphics.drawString(MESSAGES[nextAction - 1], 120, 275, 17);
            if (nextAction != 3) {
                updateStartMenu();
            }

            GameCanvas.drawSeatHints(GameCanvas.slotTop, GameCanvas.slotBottom);
            if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                switch (nextAction) {
                    case 1:
                        GameCanvas.blackoutActive = true;
                        GameCanvas.instance.layoutMode = 0;
                        // In gameMode 0 the current scores[1] is saved into counter2. In other
                        // modes scores[1] is restored from counter2, or set to 0 when counter2 is
                        // not positive.
                        if (GameCanvas.gameMode == 0) {
                            counter2 = scores[1];
                        } else if (counter2 > 0) {
                            scores[1] = counter2;
                        } else {
                            scores[1] = 0;
                        }
                        break;
                    case 2:
                    default:
                        break;
                    case 3:
                        // A pass marks the current seat. If the seat before it, (currentPlayer +
                        // 2) % 3, had also passed, strategy, comboRank and bidCount start over.
                        passed[currentPlayer] = 1;
                        if (passed[(currentPlayer + 2) % 3] == 1) {
                            strategy = 0;
                            comboRank = bidCount = 0;
                        }

                        chooseTarget(currentPlayer);
                        // The next seat's table state is cleared before it acts: its pass flag,
                        // played cards and count, phase, log, cursor and bid level.
                        ++currentPlayer;
                        passed[currentPlayer] = 0;
                        for (int i = 0; i < comboSizes[currentPlayer]; ++i) {
                            playedCards[currentPlayer][i] = 0;
                        }
                        comboSizes[currentPlayer] = 0;
                        phase = 0;
                        log.removeAllElements();
                        cursor = 0;
                        bidLevels[currentPlayer] = 0;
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
                // Before moving to status 16, this path also sets finished2, restarts roundIndex
                // at 0 and calls nextTurn.
                finished2 = true;
                roundIndex = 0;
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
        if (attack == (byte)16) {
            return;
        }

        String message = GameText.skillDescriptions[attack];
        if (attack == 2) {
            message = message + playerName;
        }

        // bannerLines being null means the current message has not been wrapped yet. It is wrapped
        // once at width 230 with '|' as the separator, and promptHeight is computed once. For
        // example, 3 lines at a lineHeight of 16 give 10 + 2 * 16 = 42.
        if (GameCanvas.bannerLines == null) {
            GameCanvas.bannerLines = GameCanvas.wrapText(message + '|' + '|', 230, GameCanvas.textFont, '|');
            promptHeight = 10 + (GameCanvas.bannerLines.length - 1) * GameCanvas.lineHeight;
        }

        GameCanvas.drawBanner(80, promptHeight);
        // When the banner finishes, the prompt state is cleared, including bannerLines, so the
        // next prompt is wrapped again from scratch.
        if (GameCanvas.bannerDone) {
            GameCanvas.bannerDone = false;
            attack = (byte)16;
            playerName = "";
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
        // A non-zero fromSeat shows that seat's hand centred as in handleSkill. The view closes on
        // a key press or after 126 frames, and lineX is cleared for the next bar animation.
        if (fromSeat != 0) {
            int startOffset = 120 - (handSizes[fromSeat] + 1)/2 * 8 - 2;
            for (int i = 0; i < handSizes[fromSeat]; ++i) {
                drawCard(handCards[fromSeat][i], startOffset + 8 * i, 255);
            }

            if (GameCanvas.isPressed(131072) || ++toSeat > 125) {
                toSeat = 0;
                fromSeat = 0;
                lineX = 0;
                setState((byte) 4);
            }
        } else {
            graphics.setColor(16777215);
            graphics.setFont(GameCanvas.textFont);
            graphics.drawString("请选择看牌对象", 120, 258, 17);
            if (GameCanvas.isPressed(4) || GameCanvas.isPressed(256)) {
                GameCanvas.sprites[7].setFrame(1);
            } else if (GameCanvas.isPressed(8) || GameCanvas.isPressed(1024)) {
                GameCanvas.sprites[7].setFrame(0);
            } else if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
                // Sprite 7's frame, 0 or 1, becomes seat 1 or 2.
                fromSeat = (byte) (GameCanvas.sprites[7].frame + 1);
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
            discardFlags[player] = takeCardFromDeck();
            initialHand[player] = discardFlags[player];
        }

        // 底牌副本排序
        dealCount = 0;
        // Only the copy in initialHand is sorted. discardFlags keeps the cards in the order they
        // were drawn. dealCount is also cleared here for the next insertCard batch.
        sortCards(initialHand);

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
     * Scans forward from dealCount to the first slot the new card sorts at or before, using the
     * same rule as sortCards but allowing ties. It then shifts the tail right, dropping the last
     * entry. A trailing 0 always matches, so a row with a free slot always accepts the card. If no
     * slot matches, the row is left unchanged.
     */
    private void insertCard(byte[] cards, byte cardValue) {
        int insertIndex = dealCount;

        // Find the correct position to insert the card
        while (insertIndex < cards.length) {
            if ((cards[insertIndex] < 52 || cardValue >= cards[insertIndex])
                    && (cardValue >= 52 || cards[insertIndex] % 13 <= cardValue % 13)) {
                for (int i = cards.length - 1; i > insertIndex; --i) {
                    cards[i] = cards[i - 1];
                }
                cards[insertIndex] = cardValue;
                dealCount = insertIndex + 1;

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
     * with layout().
     */
    private void refreshPile(int skillType) {
        seats[skillType].clear();
        seats[skillType].setCards(handCards[skillType], handSizes[skillType]);
    }
}
