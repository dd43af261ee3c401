/*
 * Keeps the state of a three-seat card table in public arrays indexed by seat, and runs two
 * routines over that state. planMove chooses a combination for one seat. It enters the switch at
 * the case named by the static strategy code, and each case that finds no fit falls through to the
 * next, so the first fit wins. Computer seats move their cards from handCards into playedCards,
 * while seat 0 only gets selectedFlags set. On exit, strategy holds the kind of play chosen, and
 * bidCount and comboRank describe it. updatePhase acts on cursorPos, moving to a new state through
 * setState and charging scores[0] for every nonzero position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CardGameScreen {

	public Graphics graphics;
	public int counter2;
	public byte[] discardFlags;
	public PlayerSeat[] seats;
	public int[] scores = new int[3];
	public int bidLevel2;
	/**
	 * Card codes per seat. Codes below 52 carry their rank as code % 13, and codes of 52 or more
	 * never match any rank search below.
	 */
	public byte[][] handCards;
	/**
	 * Live card count of each hand. planMove lowers it as it removes cards, and every rank search
	 * scans handCards only below this bound.
	 */
	public int[] handSizes;
	public byte[] marks;
	/**
	 * Flags by hand position for seat 0. planMove sets 1 on each card it proposes, instead of
	 * removing the card.
	 */
	public byte[] selectedFlags;
	/**
	 * Read at the third seat index 3 - seat - dealerIndex. A 1 there makes a non-dealer seat lead
	 * the rank of its last hand card.
	 */
	public byte[] finished3;
	/**
	 * A computer seat with 0 here that chose nothing is made to throw a card at the end of
	 * planMove.
	 */
	public byte[] passed;
	/**
	 * Cards each seat put down, filled from index comboSizes[seat] upward.
	 */
	public byte[][] playedCards;
	public int[] comboSizes;
	public boolean waiting;
	public int roundCounter;
	public byte dealerIndex;
	public byte currentPlayer;
	/**
	 * Shifted left by cardState when a waiting round resumes, so a cardState of 2 multiplies it by
	 * four.
	 */
	public byte multiplier;
	public boolean darkBackdrop;
	public byte[] hintCells;
	public int cursorPos;
	public int lineX;
	/**
	 * Cost of each nonzero cursorPos, read at cursorPos - 1 and deducted from scores[0].
	 */
	public static final int[] STEP_COUNTS;
	/**
	 * Group count of the last computer play: 1 for a single, pair, triple or bomb, otherwise the
	 * number of ranks in the sequence.
	 */
	public int bidCount;
	public int comboRank;
	/**
	 * Entry case for planMove on input, and the kind of play chosen on output: 1 to 3 are
	 * straights of singles, pairs and triples, 4 a triple, 5 a pair, 6 a single, 7 a bomb, 9 to 12
	 * the kicker variants.
	 */
	public static byte strategy;
	/**
	 * For seat 0, which keeps strategy 3, 4 or 6, this tells which variant was marked (8 to 12).
	 * Every other outcome leaves it at zero.
	 */
	public static byte bonusCode;
	/**
	 * When set, computer seats may use sequences and triples only if the top rank stays below 10
	 * or 11, depending on the kind.
	 */
	public boolean followLocked;
	public boolean forceLead;
	public byte[] extraFlags;
	/**
	 * Cards matched toward the current group of 2, 3 or 4. It is reset only when a group fills, so
	 * a search that ends early leaves its count for the next search.
	 */
	public byte groupCounter;
	public boolean cursedFlag;
	/**
	 * Counted up to 2 by cursorPos 6 and used as the shift amount for multiplier.
	 */
	public byte cardState;

	// Picks the cards to play for a seat; seat 0 only gets its cards marked as selected.
	private void planMove(int seat) {
		// Reset on each call so that a kicker hint from an earlier call cannot carry over.
		bonusCode = 0;
		// A case breaks only after it makes a play, apart from case 0 for seat 0, so a failed test
		// falls into the next case. Entering at 6 tries only a single, then the jokers list, then
		// bombs.
		switch (strategy) {
		case 0:
			// Seat 0 entering at case 0 leaves with nothing marked.
			if (seat == 0) {
				break;
			} else if (handSizes[seat] == 7 && seats[seat].subHand.jokers.size() == 0
					&& seats[seat].subHand.singles.size() > 1
					&& ((Integer) seats[seat].subHand.singles.elementAt(0)).intValue() % 13 < 10
					&& seats[seat].subHand.bombs.size() > 0) {
				// Rank taken from the last entry of bombs. The loop keeps the first card whose
				// code is below 52 and whose rank differs from it, and plays the other six. For
				// example, a hand with four 5s keeps its first non-5 card.
				int card = ((Integer) seats[seat].subHand.bombs.lastElement()).intValue();
				int k = -1;
				for (int i = 0; i < 7; i++) {
					if (k < 0 && (seat >= 52 || handCards[seat][i] < 52
							&& handCards[seat][i] % 13 != card))
						k = i;
					else
						playedCards[seat][comboSizes[seat]++] = handCards[seat][i];
				}
				// The kept card moves to slot 0 and becomes the whole hand. comboRank is read from
				// the fourth played card.
				handCards[seat][0] = handCards[seat][k];
				handSizes[seat] = 1;
				bidCount = 1;
				comboRank = playedCards[seat][3] % 13;
				strategy = 13;
				break;
			} else if (handSizes[seat] == 7 && seats[seat].subHand.jokers.size() == 2) {
				// The first two hand slots are played and the third slot becomes the only card
				// left.
				playedCards[seat][comboSizes[seat]++] = handCards[seat][0];
				playedCards[seat][comboSizes[seat]++] = handCards[seat][1];
				handCards[seat][0] = handCards[seat][2];
				handSizes[seat] = 1;
				bidCount = 1;
				comboRank = handCards[seat][0];
				strategy = 8;
				break;
			}
		case 1:
			// The lock test reduces to: not locked, or seat 0, or a top rank below 11. pickBid
			// must also exceed 8.
			if (seats[seat].straights.size() > 0 && pickBid(seat) > 8
					&& (!followLocked
							|| seat == 0
							|| followLocked
									&& ((Integer) seats[seat].straights.lastElement()).intValue() < 11)) {
				int rank = ((Integer) seats[seat].straights.lastElement()).intValue();
				// A straight spans five ranks ending at its top rank. The loop extends it downward
				// over ranks held as singles, or as pairs that are not part of a pair straight.
				// Example: a top of 9 starts the run at 5, and a single 4 moves the start to 4.
				int targetRank = rank - 4;
				for (; targetRank > 0
						&& (containsValue(targetRank - 1, seats[seat].singles) || containsValue(
								targetRank - 1, seats[seat].pairs) && !containsValue(targetRank - 1, seats[seat].pairStraights)); targetRank--)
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
					bidCount = comboSizes[seat];
					comboRank = rank;
				}
				strategy = 1;
				break;
			}
		case 2:
			if (seats[seat].pairStraights.size() > 0 && pickBid(seat) > 8
					&& (!followLocked
							|| seat == 0
							|| followLocked
									&& ((Integer) seats[seat].pairStraights.lastElement()).intValue() < 10)) {
				int rank = ((Integer) seats[seat].pairStraights.lastElement()).intValue();
				// Three pairs end at the top rank. While rank stays under 11, the loop extends
				// upward, jumping 3 to an adjoining pair straight or 1 to a lone pair. Example: a
				// top of 6 starts the run at 4, and a pair of 7 with no pair straight at 9 ends it
				// at 7, for eight cards.
				int targetRank = rank - 2;
				while (rank < 11) {
					if (containsValue(rank + 3, seats[seat].pairStraights)) {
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
					bidCount = comboSizes[seat] >> 1;
					comboRank = rank;
				}
				strategy = 2;
				break;
			}
		case 3:
			if (seats[seat].tripleStraights.size() > 0 && pickBid(seat) > 8
					&& (!followLocked
							|| seat == 0
							|| followLocked
									&& ((Integer) seats[seat].tripleStraights.lastElement()).intValue() < 11)) {
				int rank = ((Integer) seats[seat].tripleStraights.lastElement()).intValue();
				// Two triples end at the top rank. The extension mirrors the pair case, but it
				// stops at rank 10 and jumps 2 for an adjoining triple straight.
				int targetRank = rank - 1;
				while (rank < 10) {
					if (containsValue(rank + 2, seats[seat].tripleStraights)) {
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

					bidCount = comboSizes[seat] / 3;
					comboRank = rank;
				}
				strategy = 3;
				int kickerCount = 0;
				byte kickerRank = 1;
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
									// kickerRank counts kickers from the end of the list: 1 is the
									// last entry, 2 the one before it, and so on until groupLength
									// kickers are taken.
									kickerRank++;
									if (kickerRank > groupLength)
										break;
									if (kickerCount == 1)
										targetRank = ((Integer) seats[seat].singles
												.elementAt(seats[seat].singles.size()
														- kickerRank))
												.intValue();
									else
										targetRank = ((Integer) seats[seat].pairs
												.elementAt(seats[seat].pairs.size()
														- kickerRank))
												.intValue();
								}
							}

						// Seat 0 keeps strategy 3, so the kicker kind is reported through
						// bonusCode instead.
						if (kickerCount == 1)
							bonusCode = 9;
						else if (kickerCount == 2)
							bonusCode = 10;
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
									kickerRank++;
									if (kickerRank > groupLength)
										break;
									if (kickerCount == 1)
										targetRank = ((Integer) seats[seat].singles
												.elementAt(seats[seat].singles.size()
														- kickerRank))
												.intValue();
									else
										targetRank = ((Integer) seats[seat].pairs
												.elementAt(seats[seat].pairs.size()
														- kickerRank))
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
				// gives 0. If finished3 flags that seat and the last hand card's code is below 52,
				// that card's rank is led instead.
				if (seat != dealerIndex && finished3[3 - seat - dealerIndex] == 1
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

					bidCount = 1;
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

					bidCount = 1;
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
							bonusCode = 11;
						else if (kickerCount == 2)
							bonusCode = 12;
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
				if (seat != dealerIndex && finished3[3 - seat - dealerIndex] == 1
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

					bidCount = 1;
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

						bidCount = 1;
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
				if (seat != dealerIndex && finished3[3 - seat - dealerIndex] == 1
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

					bidCount = 1;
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
						bidCount = 1;
						comboRank = handCards[seat][0];
					}
					strategy = 6;
				} else if (seat == 0) {
					selectedFlags[0] = 1;
					selectedFlags[1] = 1;
					bonusCode = 8;
					strategy = 6;
				} else {
					playedCards[seat][comboSizes[seat]++] = handCards[seat][0];
					playedCards[seat][comboSizes[seat]++] = handCards[seat][1];
					removeCard(handCards[seat], 0);
					removeCard(handCards[seat], 0);
					handSizes[seat] -= 2;
					bidCount = 1;
					comboRank = handCards[seat][0];
					// Strategy 8 is the two-card play, as in case 0. Seat 0 keeps 6 and reports 8
					// through bonusCode.
					strategy = 8;
				}
			} else if (seats[seat].bombs.size() > 0) {
				// Takes the first entry of bombs and four cards of that rank.
				int targetRank = ((Integer) seats[seat].bombs.elementAt(0))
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

					bidCount = 1;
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
			bidCount = 1;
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
				// When cursedFlag is set, multiplier is left alone and sprite 2 returns to
				// sequence 0.
				if (cursedFlag)
					GameCanvas.sprites[2].setSequence(0);
				else
					multiplier = (byte) (multiplier << cardState);
				// A negative roundCounter skips the turn advance. Otherwise the counter is
				// incremented before the modulo, so 4 becomes 5 and seat 2 is current.
				if (roundCounter >= 0) {
					currentPlayer = (byte) (++roundCounter % 3);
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
			// cursorPos is 4 here, so this clears hintCells[3].
			hintCells[cursorPos - 1] = 0;
			break;

		case 5:
			cursedFlag = true;
			// Only sequence 2 is stepped back to 1; any other sequence stays as it is.
			if (GameCanvas.sprites[2].sequence == 2)
				GameCanvas.sprites[2].setSequence(1);
			for (int i = 0; i < hintCells.length; i++)
				hintCells[i] = 0;

			break;

		case 6:
			// cardState stops at 2. Reaching 2 clears hintCells[5], and later selections keep
			// clearing it while still charging scores[0].
			if (cardState < 2)
				cardState++;
			if (cardState == 2)
				hintCells[cursorPos - 1] = 0;
			break;

		default:
			break;
		}
		// Example: cursorPos 5 deducts STEP_COUNTS[4], while position 0 costs nothing. The
		// deduction runs for every positive position, even those the switch ignores.
		if (cursorPos > 0)
			scores[0] -= STEP_COUNTS[cursorPos - 1];
	}

}
