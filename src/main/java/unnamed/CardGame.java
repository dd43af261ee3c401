/*
 * Chooses and applies plays for a three-seat card game. Both move routines read the current
 * pattern (patternType, chainLength, lastRank) and the rank lists in candidates and each
 * PlayerSeat, then either mark a pass or move cards from hands into playedCards. Seat 0 only gets
 * selected flags set, so its choice can be shown as a hint that hintStep steps through; other
 * seats have cards removed and counts lowered at once. When a seat passes right after the seat
 * before it, (seat + 2) % 3, also passed, the pattern state is cleared and a new round starts.
 * patternType is static, so every instance shares it.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CardGame {

    public Graphics graphics;

    public int state;

    public byte[] flags;

    /**
     * Per-seat rank lists (group.singles, group.pairs, group.triples, ranks, pairHints) that
     * decide what each seat can play.
     */
    public PlayerSeat[] seats;

    public byte[][] hands;        //三个玩家的手中持牌

    public int[] handCounts;        //三个玩家的手中持牌数

    public byte[] selected;            //选中状态,0表示未选中，1表示选中

    public byte[] pending;           //该玩家出牌后置0

    public byte[] passedPatterns;    //不出时记下的牌型

    /**
     * Only read for the landlord here: a value of 1 lets a non-landlord seat lead its pair in the
     * fallback routine.
     */
    public byte[] warned;

    public byte[] passed;            //1表示该玩家不出

    public byte hintStep;            //提示序号

    public byte[][] playedCards;        //选中出牌

    public int[] playedCounts;            //三个玩家的出牌数

    public byte landlord;   //庄家

    public int chainLength;

    public int lastRank;

    public static byte patternType;    //当前牌型

    /**
     * Integer ranks tried before singles and pairs; a value below 52 matches any hand card whose
     * value % 13 equals it, a value of 52 or more matches only that exact card.
     */
    public Vector candidates;

    /**
     * Set to the starting rank whenever patterns 9 to 13 are played.
     */
    public int chainStart;

    /**
     * A value of 2 keeps the seat before the landlord from taking the middle candidate.
     */
    public byte[] aiModes;

    /**
     * Counts cards taken for the current rank and goes back to 0 when a group fills, so it carries
     * between loops and calls.
     */
    public byte pickedCount;

    /**
     * The previous seat is (iSeat + 2) % 3, so seat 0 checks seat 2 and seat 1 checks seat 0.
     */
    private void passSeat(int iSeat) {
        this.passed[iSeat] = 1;
        //上家也不出，开始新一轮
        if (this.passed[(iSeat + 2) % 3] == 1) {
            patternType = 0;
            this.pending[(iSeat + 2) % 3] = 0;
            this.chainLength = 0;
            this.lastRank = 0;
        }
        // A new hint request starts again from the first option.
        this.hintStep = 0;
    }

    private void chooseMove(int seat, int groupSize) {
        // Passes when nothing is listed or the hand can't cover the pattern; with chainLength 2,
        // pattern 9 needs at least 8 cards and pattern 10 at least 4 triples.
        if (this.candidates.size() <= 0 && this.seats[seat].group.singles.size() <= 0 && this.seats[seat].group.pairs.size() < 2
                || patternType == 11 && this.handCounts[seat] < 4
                || patternType == 9 && this.handCounts[seat] < this.chainLength << 2
                || patternType == 12 && this.seats[seat].group.triples.size() < 2
                || patternType == 10 && this.seats[seat].group.triples.size() < this.chainLength << 1) {
            //无牌可出，不出
            this.passed[seat] = 1;
            // By operator precedence, pattern 6 is always recorded and pattern 5 only when
            // lastRank is below 7.
            if (this.lastRank < 7 && patternType == 5 || patternType == 6) {
                this.passedPatterns[seat] = patternType;
            }

            //上家也不出，开始新一轮
            if (this.passed[(seat + 2) % 3] == 1) {
                patternType = 0;
                this.pending[(seat + 2) % 3] = 0;
                this.chainLength = 0;
                this.lastRank = 0;
            }

            this.hintStep = 0;
            // Only seat 0 hears the pass sound and returns early.
            if (seat == 0) {
                SoundManager.playSound((byte) 3, 1);
                return;
            }
        } else {
            // For seat 0, hintStep counts from 1: steps 1 to candidates.size() pick candidates,
            // later steps pick singles, then the pair.
            if (seat == 0 && this.candidates.size() >= this.hintStep || seat != 0 && this.candidates.size() > 0) {
                int startRank;
                if (seat == 0) {
                    startRank = ((Integer) this.candidates.elementAt(this.hintStep - 1)).intValue();
                } else if (seat != this.landlord && (seat + 1) % 3 != this.landlord
                        || (patternType != 6 || this.handCounts[this.landlord] != 1) && (patternType != 5 || this.handCounts[this.landlord] != 2)) {
                    // The last candidate is used instead only when this seat is the landlord or
                    // sits just before it and the landlord holds 1 card against pattern 6 or 2
                    // cards against pattern 5.
                    startRank = ((Integer) this.candidates.elementAt(0)).intValue();
                } else {
                    startRank = ((Integer) this.candidates.lastElement()).intValue();
                }
                // Takes groupSize cards per rank, counting rank down for chainLength ranks;
                // startRank 9, groupSize 2, chainLength 3 takes two 9s, two 8s, two 7s, then stops
                // when rank reaches 6.
                int rank = startRank;

                //check手中牌是否有该牌
                for (int cardIndex = 0; cardIndex < this.handCounts[seat]; cardIndex++) {
                    if (patternType == 6 && rank >= 52 && this.hands[seat][cardIndex] == rank
                            || rank < 52 && this.hands[seat][cardIndex] < 52 && this.hands[seat][cardIndex] % 13 == rank) {
                        if (seat == 0) {
                            this.selected[cardIndex] = 1;
                        } else {
                            this.playedCards[seat][this.playedCounts[seat]++] = this.hands[seat][cardIndex];
                            removeCard(this.hands[seat], cardIndex);
                            this.handCounts[seat]--;
                            // Steps the index back so the next pass looks at the same slot again
                            // after the card is taken out.
                            cardIndex--;
                        }

                        if (++this.pickedCount >= groupSize) {
                            this.pickedCount = 0;
                            rank--;
                            if (rank <= startRank - this.chainLength) {
                                break;
                            }
                        }
                    }
                }

                // lastRank and pending change only for seats whose cards actually left the hand.
                if (seat != 0) {
                    this.lastRank = startRank;
                    this.pending[seat] = 0;
                }

                if (patternType == 9 || patternType == 10 || patternType == 11 || patternType == 12 || patternType == 13) {
                    this.chainStart = startRank;
                }

                if (patternType != 5 && patternType != 6) {
                    return;
                }
                // Playing a pattern 5 or 6 clears the pattern this seat had recorded when it last
                // passed.
                this.passedPatterns[seat] = 0;
                return;
            }

            // Seat 0 reads singles from the end: with 2 candidates and 3 singles, hintStep 3 gives
            // index 2 and hintStep 5 gives index 0.
            if (seat == 0 && this.seats[seat].group.singles.size() >= this.hintStep - this.candidates.size()
                    || seat != 0 && this.seats[seat].group.singles.size() > 0) {
                int cardSegment;
                if (seat == 0) {
                    cardSegment = ((Integer) this.seats[seat].group.singles.elementAt(this.seats[seat].group.singles.size() - this.hintStep + this.candidates.size())).intValue();
                } else {
                    cardSegment = ((Integer) this.seats[seat].group.singles.elementAt(0)).intValue();
                }

                // Scans from the end of the hand and takes up to 4 cards of the chosen rank.
                for (int cardIndex = this.handCounts[seat] - 1; cardIndex >= 0; cardIndex--) {
                    if (this.hands[seat][cardIndex] % 13 == cardSegment) {
                        if (seat == 0) {
                            this.selected[cardIndex] = 1;
                        } else {
                            this.playedCards[seat][this.playedCounts[seat]++] = this.hands[seat][cardIndex];
                            removeCard(this.hands[seat], cardIndex);
                            this.handCounts[seat]--;
                            // Raised so the loop's decrement lands on the same slot again, except
                            // near the end of the shortened hand.
                            if (cardIndex < this.handCounts[seat] - 1) {
                                cardIndex++;
                            }
                        }

                        //同点数最多取4张
                        if (++this.pickedCount >= 4) {
                            this.pickedCount = 0;
                            break;
                        }
                    }
                }

                if (seat != 0) {
                    this.lastRank = cardSegment;
                    // A single-group play always becomes pattern 7 with a chain of one.
                    patternType = 7;
                    this.chainLength = 1;
                    this.pending[seat] = 0;
                    return;
                }
                return;
            }

            // With 3 singles and 2 candidates, seat 0 reaches the pair hint only at hintStep 6.
            if (this.seats[seat].group.pairs.size() == 2
                    && (seat == 0 && this.hintStep == this.candidates.size() + this.seats[seat].group.singles.size() + 1 || seat != 0)) {
                if (seat == 0) {
                    this.selected[0] = 1;
                    this.selected[1] = 1;
                    return;
                }
                // The pair is always taken from the first two hand slots.
                this.playedCards[seat][0] = this.hands[seat][0];
                this.playedCards[seat][1] = this.hands[seat][1];
                removeCard(this.hands[seat], 0);
                removeCard(this.hands[seat], 0);
                this.playedCounts[seat] = 2;
                this.handCounts[seat] -= 2;
                patternType = 8;
                this.pending[seat] = 0;
                return;
            }
            // Past the last hint option nothing is selected and hinting starts over.
            this.hintStep = 0;
        }
    }

    /**
     * Move choice for seats that take cards at once, with extra conditions on when to play singles
     * and pairs; it never sets selected flags or plays a sound.
     */
    private void chooseFallbackMove(int seat, int groupSize) {
        // Unlike chooseMove it checks ranks and pairHints, and pattern 6 needs only one pair hint
        // rather than two.
        if (this.candidates.size() <= 0 && this.seats[seat].ranks.size() <= 0
                && (patternType != 6 && this.seats[seat].pairHints.size() < 2 || patternType == 6 && this.seats[seat].pairHints.size() < 1)
                || patternType == 11 && this.handCounts[seat] < 4
                || patternType == 9 && this.handCounts[seat] < this.chainLength << 2
                || patternType == 12 && this.seats[seat].group.triples.size() < 2
                || patternType == 10 && this.seats[seat].group.triples.size() < this.chainLength << 1) {
            //无牌可出，不出
            this.passed[seat] = 1;
            // Pattern 5 is recorded here when lastRank is below 8.
            if (this.lastRank < 8 && patternType == 5 || patternType == 6) {
                this.passedPatterns[seat] = patternType;
            }

            //上家也不出，开始新一轮
            if (this.passed[(seat + 2) % 3] == 1) {
                patternType = 0;
                this.pending[(seat + 2) % 3] = 0;
                this.chainLength = 0;
                this.lastRank = 0;
            }

            this.hintStep = 0;
            return;
        }

        if (this.candidates.size() > 0) {
            int startRank;
            if (seat != this.landlord && (seat + 1) % 3 != this.landlord
                    || (patternType != 6 || this.handCounts[this.landlord] != 1) && (patternType != 5 || this.handCounts[this.landlord] != 2)) {
                // The seat just before the landlord takes the middle candidate against patterns 5
                // or 6 unless its aiMode is 2; with 5 candidates that is index 2.
                if ((seat + 1) % 3 == this.landlord && (patternType == 6 || patternType == 5) && this.aiModes[seat] != 2) {
                    startRank = ((Integer) this.candidates.elementAt(this.candidates.size() >> 1)).intValue();
                } else {
                    startRank = ((Integer) this.candidates.elementAt(0)).intValue();
                }
            } else {
                startRank = ((Integer) this.candidates.lastElement()).intValue();
            }
            int rank = startRank;

            //check手中牌是否有该牌
            for (int cardIndex = 0; cardIndex < this.handCounts[seat]; cardIndex++) {
                if (patternType == 6 && rank >= 52 && this.hands[seat][cardIndex] == rank
                        || rank < 52 && this.hands[seat][cardIndex] < 52 && this.hands[seat][cardIndex] % 13 == rank) {
                    this.playedCards[seat][this.playedCounts[seat]++] = this.hands[seat][cardIndex];
                    removeCard(this.hands[seat], cardIndex);
                    this.handCounts[seat]--;
                    cardIndex--;
                    if (++this.pickedCount >= groupSize) {
                        this.pickedCount = 0;
                        rank--;
                        if (rank <= startRank - this.chainLength) {
                            break;
                        }
                    }
                }
            }

            this.lastRank = startRank;
            this.pending[seat] = 0;
            if (patternType == 9 || patternType == 10 || patternType == 11 || patternType == 12 || patternType == 13) {
                this.chainStart = startRank;
            }

            if (patternType != 5 && patternType != 6) {
                return;
            }
            this.passedPatterns[seat] = 0;
            return;
        }

        // The lowest single is played only if canBeat allows it, the hand has fewer than 10 cards,
        // or a non-landlord sees the landlord below 5 cards with no pair hints.
        if (this.seats[seat].group.singles.size() > 0
                && (this.canBeat(seat) || this.handCounts[seat] < 10
                || seat != this.landlord && this.handCounts[this.landlord] < 5 && this.seats[this.landlord].pairHints.size() == 0)) {
            int cardSegment = ((Integer) this.seats[seat].group.singles.elementAt(0)).intValue();

            for (int cardIndex = this.handCounts[seat] - 1; cardIndex >= 0; cardIndex--) {
                if (this.hands[seat][cardIndex] % 13 == cardSegment) {
                    this.playedCards[seat][this.playedCounts[seat]++] = this.hands[seat][cardIndex];
                    removeCard(this.hands[seat], cardIndex);
                    this.handCounts[seat]--;
                    if (cardIndex < this.handCounts[seat] - 1) {
                        cardIndex++;
                    }

                    //同点数最多取4张
                    if (++this.pickedCount >= 4) {
                        this.pickedCount = 0;
                        break;
                    }
                }
            }

            this.lastRank = cardSegment;
            patternType = 7;
            this.chainLength = 1;
            this.pending[seat] = 0;
            return;
        }

        // The pair is played only if canBeat allows it, the hand has fewer than 6 cards, or a
        // non-landlord sees warned set for the landlord.
        if (this.seats[seat].group.pairs.size() == 2
                && (this.canBeat(seat) || this.handCounts[seat] < 6 || seat != this.landlord && this.warned[this.landlord] == 1)) {
            this.playedCards[seat][0] = this.hands[seat][0];
            this.playedCards[seat][1] = this.hands[seat][1];
            removeCard(this.hands[seat], 0);
            removeCard(this.hands[seat], 0);
            this.playedCounts[seat] = 2;
            this.handCounts[seat] -= 2;
            patternType = 8;
            this.pending[seat] = 0;
            return;
        }

        // Against pattern 6 with one pair, a first card of 53 is always played, and one of 52 only
        // when lastRank is at most 12.
        if (patternType == 6 && this.seats[seat].group.pairs.size() == 1
                && (this.hands[seat][0] == 52 && this.lastRank <= 12 || this.hands[seat][0] == 53)) {
            this.playedCards[seat][0] = this.hands[seat][0];
            removeCard(this.hands[seat], 0);
            this.playedCounts[seat] = 1;
            this.handCounts[seat]--;
            // lastRank becomes 52 even when the card played was 53.
            this.lastRank = 52;
            this.pending[seat] = 0;
            return;
        }

        // If no branch played, the seat passes with the same bookkeeping as the early pass.
        this.passed[seat] = 1;
        if (this.lastRank < 8 && patternType == 5 || patternType == 6) {
            this.passedPatterns[seat] = patternType;
        }

        //上家也不出，开始新一轮
        if (this.passed[(seat + 2) % 3] == 1) {
            patternType = 0;
            this.pending[(seat + 2) % 3] = 0;
            this.chainLength = 0;
            this.lastRank = 0;
        }

        this.hintStep = 0;
    }
}
