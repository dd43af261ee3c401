/*
 * Runs the turn logic for a three-seat card game in which each seat beats the combination on the
 * table or passes. playTurn reads the combination type from the static strategy field and the rank
 * to beat from comboRank, then collects candidate ranks from the seat's PlayerSeat rank lists into
 * log. Seats 1 and 2 move cards from handCards into playedCards, while seat 0 only gets cards
 * marked in selectedFlags. Pass decisions weigh the seat's tag from Strategies.table, the dealer's
 * position and hand size, and the neighbours' passed and finished3 flags. When the turn rotates,
 * the next seat's flags, its table cards, log, phase and cursor are reset, so log and phase carry
 * over between calls only while the same seat holds the turn.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds all table state in public fields. Arrays indexed by seat use 0, 1 and 2, and neighbours
 * are always found as (seat + 1) % 3 for the seat acting next and (seat + 2) % 3 for the seat that
 * acted just before.
 */
public final class CardGameScreen {

    /**
     * Indexed by seat 0..2. Each entry exposes rank lists (singles, pairs, triples, quads,
     * straightRanks, pairRunRanks, tripleRunRanks) and an allGroups object with lists of the same
     * names plus jokers, which the searches read instead when hasThreat is set or the tag is 1 or
     * 2.
     */
    public PlayerSeat[] seats;                 // player objects
    public PlayerSeat[] altSlots;
    /**
     * Candidate ranks as Integer objects for the turn in progress. playTurn fills it only while it
     * is empty, so later calls for the same seat reuse the first list; it is emptied only when the
     * turn rotates. Non-zero seats always take element 0, and seat 0 steps through it by phase.
     */
    public Vector log;

    public int deckSize;
    /**
     * Rank tested against hand cards when attachments are picked for strategies 9, 11 and 12:
     * strategy 9 keeps back the bidCount ranks ending at it, 11 keeps back cards of this rank, and
     * 12 skips a pair of this rank.
     */
    public int lastRank;
    /**
     * Rank that must be beaten; every value added to log is strictly above it, and for runs the
     * logged value is the run's top rank. A non-zero seat sets it when it plays a quad, and case 8
     * resets it to 0 after two passes in a row.
     */
    public int comboRank;
    /**
     * Size parameter of the combination on the table. Run searches need bidCount - 4 consecutive
     * straightRanks, bidCount - 2 pairRunRanks or bidCount - 1 tripleRunRanks, and strategies 9
     * and 10 attach bidCount singles or pairs.
     */
    public int bidCount;
    public int roundCounter;

    /**
     * Zeroed at the end of every turn that acts; may be null, which the clearing step checks for.
     */
    public byte[] extraFlags;
    /**
     * Card values per seat, valid up to handSizes[seat]. value % 13 is the rank matched against
     * the group lists, and values of 52 and above are treated apart in the attachment fallbacks of
     * strategies 9 and 11.
     */
    public byte[][] handCards;
    /**
     * Row of Strategies.table for each seat; column 9 of that row is parsed as the seat's tag.
     * Never read for seat 0.
     */
    public byte[] kindIndex;                   // opponent strategy indices
    /**
     * One entry per hand index of seat 0: 1 marks a card chosen by the current selection step.
     * Seat 0's cards are only marked here, never moved or removed.
     */
    public byte[] selectedFlags;
    /**
     * Cards each seat has put on the table this turn, filled from index 0 upward. comboSizes says
     * how many are valid, and the incoming seat's entries are zeroed when the turn rotates.
     */
    public byte[][] playedCards;
    /**
     * Set to 1 once a seat ends a turn with two cards or fewer. Nothing here clears it, and many
     * pass tests read it for the dealer, the acting seat and its neighbours.
     */
    public byte[] finished3;
    /**
     * Zeroed for a seat that plays two jokers or a quad taken from allGroups, and for
     * currentPlayer at the end of every acted turn.
     */
    public byte[] bidLevels;
    /**
     * 1 when a seat passed on the combination on the table. Case 8 sets it directly, and a seat's
     * flag is cleared when the turn rotates to it.
     */
    public byte[] passed;
    public byte[] deckCards;

    /**
     * Count of valid cards in each handCards row; every removal in playTurn decrements it by one.
     */
    public int[] handSizes;
    /**
     * Count of valid cards in each playedCards row; the acting seat's count is zeroed at the start
     * of its turn.
     */
    public int[] comboSizes;

    /**
     * Seat whose turn it is, 0..2. It advances modulo 3 only after a non-zero seat acts or after
     * seat 0 has passed.
     */
    public byte currentPlayer;                 // game state
    /**
     * Seat whose hand size and position relative to the acting seat drive most of the pass
     * decisions below.
     */
    public byte dealerIndex;
    /**
     * Reset to 0 whenever the turn rotates.
     */
    public byte cursor;
    /**
     * Selection step for seat 0. Values 1 to log.size() pick a logged rank; in the quad cases the
     * next value can pick the two jokers, and any step past that sets it back to 0. Seat 0's logic
     * runs only while this is non-zero.
     */
    public byte phase;
    /**
     * Counts cards taken for the group being built: 2 for a pair, 4 for a quad. It is reset when
     * the group is complete, and because it is a field it keeps a partial count if a loop ends
     * before the group fills.
     */
    public byte groupCounter;
    /**
     * Delay counter for non-zero seats: starting from 0, a seat acts on the sixteenth call that
     * passes the readiness checks.
     */
    public byte idleTicks2;
    /**
     * Type of the combination on the table, shared by every instance because it is static. Case 8
     * sets it to 0 after two passes in a row, a two-joker play sets it to 8, and a quad taken from
     * allGroups under 13 sets it to 7.
     */
    public static byte strategy;

    /**
     * When true, the candidate searches read the seat's allGroups lists instead of its own lists.
     * It is cleared at the end of every acted turn.
     */
    public boolean hasThreat;
    /**
     * Gate for the whole turn. The idle timer sets it only for non-zero seats and never for seat
     * 0, and it is cleared after each acted turn.
     */
    public boolean moved;

    public Graphics graphics;

    // Runs one turn for the given seat: collects candidate ranks for the current
    // combination type, plays or passes, then hands the turn to the next seat.
    private void playTurn(int seat) {
        // Non-zero seats wait until Actor reports an enabled, finished animation and the
        // GameController overlay conditions hold, then wait 16 more calls. Because &&
        // short-circuits, idleTicks2 only counts while all the earlier conditions are true.
        if (Actor.enabled && Actor.animationDone && !GameController.overlayHidden
                && GameController.overlayWidth <= 0
                && seat != 0
                && ++idleTicks2 > 15) {
            moved = true;
            idleTicks2 = 0;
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
                // Seat 0 keeps tag 0. Other seats parse column 9 of their Strategies.table row,
                // and Integer.parseInt throws NumberFormatException if that cell is not a plain
                // integer.
                byte strategyTag = 0;
                if (seat != 0) {
                    strategyTag = (byte) Integer.parseInt(Strategies.table[kindIndex[seat]][9]);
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
                        int j;
                        // For singles (6) and pairs (5) the flag is dropped again if the first
                        // entry of the seat's own list already beats comboRank, so the search
                        // stays on the seat's own lists. j is assigned only to feed the
                        // comparison.
                        if (strategy == 6 && seats[seat].singles.size() > 0
                                && (j = ((Integer) seats[seat].singles.elementAt(0)).intValue())
                                    > comboRank) {
                            hasThreat = false;
                        }
                        if (strategy == 5 && seats[seat].pairs.size() > 0
                                && (j = ((Integer) seats[seat].pairs.elementAt(0)).intValue())
                                    > comboRank) {
                            // Only these two types can undo the flag; for the other types a raised
                            // flag stands until the end of the turn.
                            hasThreat = false;
                        }
                    }
                }
                // Each case fills log with ranks that beat comboRank and then decides whether to
                // play or pass. The case value is the combination type held in strategy.
                switch (strategy) {
                    case 0: {
                        // Strategy 0 is handled entirely by rateCandidate, with no logging or pass
                        // test here.
                        rateCandidate(seat);
                        break;
                    }
                    case 1: {
                        int threshold;
                        // Straights: with log empty, each listed rank that could start a run
                        // ending above comboRank is extended one rank at a time. Example: bidCount
                        // 7 and comboRank 8 need a start above 6 plus two more ranks; with 7, 8
                        // and 9 listed, 9 is logged as the top.
                        if (log.size() == 0
                                && (seat == 0
                                || hasThreat == true
                                || finished3[dealerIndex] == 1
                                || strategyTag == 1
                                || strategyTag == 2)) {
                            // The allGroups list is searched for seat 0, under hasThreat, once the
                            // dealer is down to two cards, or for tags 1 and 2; the dealer test
                            // appears only in this case.
                            for (int q = seats[seat].allGroups.straightRanks.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].allGroups.straightRanks.elementAt(q)).intValue())
                                        > comboRank - (bidCount - 5)) {
                                    int span;
                                    // The loop body is empty: span stops at the first missing rank
                                    // or when it reaches bidCount - 5.
                                    for (span = 0;
                                         span < bidCount - 5 && containsValue(
                                             (threshold + span + 1), seats[seat].allGroups.straightRanks);
                                         span++) {
                                        // nop
                                    }
                                    // Only a run of full length is logged; a shorter one is
                                    // dropped without trace.
                                    if (span >= bidCount - 5) {
                                        log.addElement(new Integer(threshold + span));
                                    }
                                }
                            }
                        } else if (log.size() == 0) {
                            for (int q = seats[seat].straightRanks.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].straightRanks.elementAt(q)).intValue())
                                        > comboRank - (bidCount - 5)) {
                                    int span;
                                    for (span = 0;
                                         span < bidCount - 5 && containsValue(
                                             (threshold + span + 1), seats[seat].straightRanks);
                                         span++) {
                                        // nop
                                    }
                                    if (span >= bidCount - 5) {
                                        log.addElement(new Integer(threshold + span));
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
                                            && finished3[dealerIndex] == 0
                                            && finished3[seat] == 0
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
                                    } else if (!(finished3[dealerIndex] == 0
                                            && seat != dealerIndex
                                            && (comboRank > 5
                                                || (seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                   && finished3[(seat + 2) % 3] == 1
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1
                                                   && finished3[(seat + 1) % 3] == 1)
                                            && finished3[seat] == 0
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
                    // Pair runs use the straight search with bidCount - 3 extra ranks, so a run
                    // covers bidCount - 2 ranks. Example: bidCount 5 and comboRank 6 need a start
                    // above 4; with 5, 6 and 7 listed, 7 is logged. Unlike straights, the dealer's
                    // finished3 flag does not switch to allGroups.
                    case 2: {
                        int threshold;
                        if (log.size() == 0
                                && (seat == 0 || hasThreat == true
                                || strategyTag == 1 || strategyTag == 2)) {
                            for (int q = seats[seat].allGroups.pairRunRanks.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].allGroups.pairRunRanks.elementAt(q)).intValue())
                                        > comboRank - (bidCount - 3)) {
                                    int span;
                                    for (span = 0;
                                         span < bidCount - 3 && containsValue(
                                             (threshold + span + 1), seats[seat].allGroups.pairRunRanks);
                                         span++) {
                                        // nop
                                    }
                                    // As with straights, an incomplete run is dropped and only
                                    // full-length tops reach log.
                                    if (span >= bidCount - 3) {
                                        log.addElement(new Integer(threshold + span));
                                    }
                                }
                            }
                        } else if (log.size() == 0) {
                            for (int q = seats[seat].pairRunRanks.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].pairRunRanks.elementAt(q)).intValue())
                                        > comboRank - (bidCount - 3)) {
                                    int span;
                                    for (span = 0;
                                         span < bidCount - 3 && containsValue(
                                             (threshold + span + 1), seats[seat].pairRunRanks);
                                         span++) {
                                        // nop
                                    }
                                    if (span >= bidCount - 3) {
                                        log.addElement(new Integer(threshold + span));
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
                                            && finished3[dealerIndex] == 0
                                            && finished3[seat] == 0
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
                                    } else if (!(finished3[dealerIndex] == 0 && seat != dealerIndex
                                            && (comboRank > 5
                                                || (seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                   && finished3[(seat + 2) % 3] == 1
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1
                                                   && finished3[(seat + 1) % 3] == 1)
                                            && finished3[seat] == 0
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
                    // from the end of the list puts log in reverse list order, so element 0 is the
                    // list's last qualifying rank.
                    case 5: {
                        int threshold;
                        if (log.size() == 0
                                && (seat == 0 || hasThreat == true
                                || strategyTag == 1 || strategyTag == 2)) {
                            for (int q = seats[seat].allGroups.pairs.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].allGroups.pairs.elementAt(q)).intValue())
                                        > comboRank) {
                                    log.addElement(new Integer(threshold));
                                }
                            }
                        } else if (log.size() == 0) {
                            for (int q = seats[seat].pairs.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].pairs.elementAt(q)).intValue())
                                        > comboRank) {
                                    log.addElement(new Integer(threshold));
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
                                            && finished3[dealerIndex] == 0
                                            && finished3[seat] == 0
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
                                    } else if (!(finished3[dealerIndex] == 0 && seat != dealerIndex
                                            && (comboRank > 8
                                                || (seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                   && finished3[(seat + 2) % 3] == 1
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1
                                                   && finished3[(seat + 1) % 3] == 1) && finished3[seat] == 0 && ((seat + 1) % 3 == dealerIndex &&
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
                        int threshold;
                        if (log.size() == 0 &&
                                (seat == 0 ||
                                hasThreat == true ||
                                (strategyTag == 1 ||
                                        strategyTag == 2))) {
                            for (int q =
                                 seats[seat].allGroups.singles.size() - 1;
                                 q >= 0; q--)
                                if ((threshold = ((Integer)
                                        seats[seat].allGroups.singles.
                                        elementAt(q)).intValue()) >
                                        comboRank) {
                                    log.addElement(new Integer(threshold));
                                }
                        } else if (log.size() == 0) {
                            for (int q = seats[seat].singles.size() -
                                         1; q >= 0;
                                 q--)
                                if ((threshold = ((Integer)
                                        seats[seat].singles.
                                        elementAt
                                        (q)).intValue()) >
                                        comboRank) {
                                    log.addElement(new Integer(threshold));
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
                                            finished3[dealerIndex] == 0 && finished3[seat] == 0 &&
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
                                    if (finished3[dealerIndex] == 0 && seat != dealerIndex &&
                                            finished3[seat] == 0 &&
                                            (comboRank > 10
                                                    ||
                                                    (seat + 1) % 3 == dealerIndex &&
                                                    passed[(seat + 2) %
                                                    3] == 0 &&
                                                    finished3[(seat + 2) %
                                                              3] == 1 ||
                                                    (seat + 2) %
                                                    3 == dealerIndex &&
                                                    passed[(seat + 2) %
                                                           3] == 1 &&
                                                    finished3[(seat + 1) %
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
                    // (10): the search needs bidCount - 1 consecutive ranks. Example: bidCount 3
                    // and comboRank 5 need a start above 4 and one more rank, so listed ranks 5
                    // and 6 log 6.
                    case 3:
                    case 9:
                    case 10: {
                        int threshold;
                        if (log.size() == 0
                                && (seat == 0
                                || hasThreat == true
                                || strategyTag == 1
                                || strategyTag == 2)) {
                            for (int q = seats[seat].allGroups.tripleRunRanks.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].allGroups.tripleRunRanks.elementAt(q)).intValue())
                                        > comboRank - (bidCount - 2)) {
                                    int span;
                                    for (span = 0;
                                         span < bidCount - 2 && containsValue(
                                             (threshold + span + 1), seats[seat].allGroups.tripleRunRanks);
                                         span++) {
                                        // nop
                                    }
                                    if (span >= bidCount - 2) {
                                        log.addElement(new Integer(threshold + span));
                                    }
                                }
                            }
                        } else if (!(log.size() != 0)) {
                            for (int q = seats[seat].tripleRunRanks.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].tripleRunRanks.elementAt(q)).intValue())
                                        > comboRank - (bidCount - 2)) {
                                    int span;
                                    for (span = 0;
                                         span < bidCount - 2 && containsValue(
                                             (threshold + span + 1), seats[seat].tripleRunRanks);
                                         span++) {
                                        // nop
                                    }
                                    if (span >= bidCount - 2) {
                                        log.addElement(new Integer(threshold + span));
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
                                            && finished3[dealerIndex] == 0
                                            && finished3[seat] == 0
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
                                    } else if (!(finished3[dealerIndex] == 0 && seat != dealerIndex
                                            && finished3[seat] == 0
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
                        // not pass, or when seat 0's selection step falls within log. Each chosen
                        // card is appended at comboSizes[seat] for other seats, or marked for seat
                        // 0.
                        if (!(seat != 0 && log.size() > 0 && passed[seat] == 0)
                                && !(seat == 0 && phase > 0 && log.size() >= phase)) {
                            // nop
                        } else {
                            int q = 0;
                            if (strategy == 9) {
                                // With at least bidCount singles, the hand is walked from its end,
                                // and cards matching the singles ranks taken from the end of
                                // singles are used one by one until bidCount cards are chosen.
                                if (seats[seat].singles.size() >= bidCount) {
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
                                            if (++q >= bidCount) {
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Too few singles: take any card outside the run's own rank
                                    // window. Example: lastRank 9 and bidCount 2 keep back ranks 8
                                    // and 9, while values of 52 and above are always eligible.
                                    for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                        if (!((handCards[seat][h] % 13 <= lastRank &&
                                                handCards[seat][h] % 13 >
                                                lastRank - bidCount)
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
                                            if (++q >= bidCount) {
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
                                if (seats[seat].pairs.size() >= bidCount) {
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
                                                if (++q >= bidCount) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else if (seats[seat].allGroups.pairs.size() >= bidCount << 1) {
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
                                                if (++q >= bidCount) {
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
                            bidCount = 0;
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
                        int threshold;
                        if (log.size() == 0
                                && (seat == 0
                                || hasThreat == true
                                || strategyTag == 1
                                || strategyTag == 2)) {
                            for (int q = seats[seat].allGroups.triples.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].allGroups.triples.elementAt(q)).intValue())
                                        > comboRank) {
                                    log.addElement(new Integer(threshold));
                                }
                            }
                        } else if (log.size() == 0) {
                            for (int q = seats[seat].triples.size() - 1; q >= 0; q--) {
                                if ((threshold = ((Integer) seats[seat].triples.elementAt(q)).intValue())
                                        > comboRank) {
                                    log.addElement(new Integer(threshold));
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
                                            && finished3[dealerIndex] == 0
                                            && finished3[seat] == 0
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
                                    } else if (!(finished3[dealerIndex] == 0 && seat != dealerIndex
                                            && (comboRank > 5
                                                || (seat + 1) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 0
                                                   && finished3[(seat + 2) % 3] == 1
                                                 || (seat + 2) % 3 == dealerIndex
                                                   && passed[(seat + 2) % 3] == 1
                                                   && finished3[(seat + 1) % 3] == 1)
                                            && finished3[seat] == 0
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
                        // candidate that did not pass, or seat 0 with a step inside log.
                        if (!(seat != 0 && log.size() > 0 && passed[seat] == 0)
                                && !(seat == 0 && phase > 0 && log.size() >= phase)) {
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
                        if (log.size() == 0
                                && (seat == 0 || hasThreat == true
                                || (strategyTag == 1 || strategyTag == 2))) {
                            for (int q = seats[seat].allGroups.quads.size() - 1; q >= 0; q--) {
                                int threshold;
                                if ((threshold = ((Integer) seats[seat].allGroups.quads.elementAt(q)).intValue())
                                        > comboRank) {
                                    log.addElement(new Integer(threshold));
                                }
                            }
                        } else if (!(log.size() != 0)) {
                            for (int q = seats[seat].quads.size() - 1; q >= 0; q--) {
                                int threshold;
                                if ((threshold = ((Integer) seats[seat].quads.elementAt(q)).intValue())
                                        > comboRank) {
                                    log.addElement(new Integer(threshold));
                                }
                            }
                        }
                        // Non-zero seats with tags other than 1 and 2 follow dealer-specific rules
                        // here; seat 0 and tags 1 and 2 use the general branch further down.
                        if (seat != 0 && strategyTag != 1 && strategyTag != 2) {
                            if (seat == dealerIndex) {
                                // The dealer plays a logged quad only once its hand is below 8
                                // cards; otherwise it passes.
                                if (log.size() > 0 && handSizes[dealerIndex] < 8) {
                                    if (log.size() > 0) {
                                        int cardRank = ((Integer) log.elementAt(0)).intValue();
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
                                        bidLevels[seat] = 0;
                                    } else {
                                        // The dealer passes on quads whenever it has nothing
                                        // logged.
                                        passSeat(seat);
                                    }
                                } else {
                                    passSeat(seat);
                                }
                            } else if ((seat + 1) % 3 != dealerIndex
                                    && passed[dealerIndex] == 1
                                    && finished3[(seat + 1) % 3] == 1) {
                                // A non-dealer whose previous seat is the dealer plays only when
                                // the dealer has passed and the next seat is down to two cards.
                                if (log.size() > 0) {
                                    int cardRank = ((Integer) log.elementAt(0)).intValue();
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
                                    bidLevels[seat] = 0;
                                } else {
                                    passSeat(seat);
                                }
                            } else {
                                // Every other non-dealer passes on quads.
                                passSeat(seat);
                            }
                        } else if (strategyTag == 2
                                && finished3[seat] == 0
                                && ((seat + 1) % 3 == dealerIndex
                                       && passed[(seat + 2) % 3] == 0
                                    || (seat + 2) % 3 == dealerIndex
                                       && passed[(seat + 2) % 3] == 1)) {
                            // General branch: tag 2 passes under the usual neighbour pattern while
                            // the seat still has more than two cards.
                            passSeat(seat);
                        } else if (log.size() <= 0
                                && seats[seat].allGroups.jokers.size() < 2) {
                            // Nothing logged and fewer than two jokers leaves no answer, so the
                            // seat passes.
                            passSeat(seat);
                        } else if (seat == 0 && log.size() >= phase
                                || (seat != 0 && log.size() > 0)) {
                            // Seat 0 uses phase as a 1-based index into log; other seats take log
                            // element 0.
                            int cardRank =
                            seat == 0 ? ((Integer) log.elementAt(phase - 1)).intValue() :
                            ((Integer) log.elementAt(0)).intValue();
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
                                         seat == 0 && phase == log.size() + 1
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
                            bidLevels[seat] = 0;
                        }
                        break;
                    }
                    // Quads with attachments: ranks are logged the same way as in case 7.
                    case 13: {
                        if (log.size() == 0
                                && (seat == 0 || hasThreat == true
                                || (strategyTag == 1 || strategyTag == 2))) {
                            for (int q = seats[seat].allGroups.quads.size() - 1; q >= 0; q--) {
                                int threshold;
                                if ((threshold = ((Integer) seats[seat].allGroups.quads.elementAt(q)).intValue())
                                        > comboRank) {
                                    log.addElement(new Integer(threshold));
                                }
                            }
                        } else if (!(log.size() != 0)) {
                            for (int q = seats[seat].quads.size() - 1; q >= 0; q--) {
                                int threshold;
                                if ((threshold = ((Integer) seats[seat].quads.elementAt(q)).intValue())
                                        > comboRank) {
                                    log.addElement(new Integer(threshold));
                                }
                            }
                        }
                        // Non-zero seats with tags other than 1 and 2 play the first logged quad
                        // regardless of position, or two jokers once the dealer is below 6 cards,
                        // and otherwise pass.
                        if (seat != 0 && strategyTag != 1 && strategyTag != 2) {
                            if (log.size() > 0) {
                                int cardRank = ((Integer) log.elementAt(0)).intValue();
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
                                bidLevels[seat] = 0;
                            } else {
                                passSeat(seat);
                            }
                        } else if (strategyTag == 2
                                && finished3[seat] == 0
                                && ((seat + 1) % 3 == dealerIndex
                                       && passed[(seat + 2) % 3] == 0
                                    || (seat + 2) % 3 == dealerIndex
                                       && passed[(seat + 2) % 3] == 1)) {
                            // General branch, tag 2: pass under the neighbour pattern while the
                            // seat has more than two cards.
                            passSeat(seat);
                        } else if (log.size() <= 0
                                && seats[seat].allGroups.jokers.size() < 2) {
                            passSeat(seat);
                        } else if (handSizes[seat] >= 6
                                && (seat == 0 && log.size() >= phase
                                || seat != 0 && log.size() > 0)) {
                            // Reached only while the seat still holds 6 or more cards; seat 0
                            // takes log element phase - 1, other seats element 0.
                            int cardRank =
                                seat == 0 ? ((Integer) log.elementAt(phase - 1)).intValue() :
                                ((Integer) log.elementAt(0)).intValue();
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
                        } else if (seat == 0 && seats[seat].allGroups.quads.size() >= phase - log.size()
                                || (seat != 0 && seats[seat].allGroups.quads.size() > 0)) {
                            // Quad ranks from allGroups come next. Seat 0 counts back from the end
                            // of the list by phase - log.size(). Example: three quads, one logged
                            // rank and phase 2 give index 3 - 2 + 1 = 2, the last entry; phase 3
                            // gives index 1.
                            int threeRank =
                            seat == 0 ? ((Integer) seats[seat].allGroups.quads.elementAt(
                                    seats[seat].allGroups.quads.size() - phase + log.size())).intValue() :
                            ((Integer) seats[seat].allGroups.quads.elementAt(0)).intValue();
                            // Backward walk; the h++ after a removal is skipped when h is already
                            // at the last valid index.
                            for (int h = handSizes[seat] - 1; h >= 0; h--) {
                                if (handCards[seat][h] % 13 == threeRank) {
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
                            // with bidCount 1 and the quad's rank as comboRank.
                            if (seat != 0) {
                                comboRank = threeRank;
                                strategy = 7;
                                bidCount = 1;
                                bidLevels[seat] = 0;
                            }
                        } else if (
                                !(seats[seat].allGroups.jokers.size() == 2
                                           &&
                                           (seat == 0 && phase == log.size() + 1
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
                            bidLevels[seat] = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Only non-zero seats run chooseTarget after their decision.
            if (seat != 0) {
                chooseTarget(seat);
            }
            // A hand of two cards or fewer sets finished3, which later pass tests read for this
            // seat and its neighbours.
            if (handSizes[seat] <= 2) {
                finished3[seat] = 1;
            }
            // Cleared so that the next call waits for a new trigger; for seats 1 and 2 that
            // trigger is the idle timer.
            moved = false;
            // The turn rotates after any non-zero seat, but after seat 0 only if it passed; a seat
            // 0 selection leaves currentPlayer unchanged.
            if (seat != 0 || seat == 0 && passed[seat] == 1) {
                currentPlayer = (byte) ((currentPlayer + 1) % 3);
                // The incoming seat starts fresh: its pass flag, its old table cards and their
                // count, the shared log and the selection state are all cleared.
                passed[currentPlayer] = 0;
                for (int z =
                     0; z < comboSizes[currentPlayer]; z++) {
                    // Entries are zeroed up to the old comboSizes value before that count is
                    // itself reset.
                    playedCards[currentPlayer][z] = 0;
                }
                comboSizes[currentPlayer] = 0;
                // Emptying log lets the next seat's first call run its own search, since every
                // search runs only on an empty log.
                log.removeAllElements();
                phase = 0;
                cursor = 0;
            }
            // Applies to currentPlayer after any rotation, so it may be the incoming seat rather
            // than the one that acted.
            bidLevels[currentPlayer] = 0;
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


}
