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
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CardGameScreen{
	public Graphics graphics ;
	/**
	 * Reset to zero whenever a non-empty selection is submitted.
	 */
	public int idleTicks ;
	public PlayerSeat[] seats ;
	/**
	 * Cards in each player's hand, indexed by player and then position; only the first
	 * handSizes[player] entries count.
	 */
	public byte[][] handCards ;
	/**
	 * Per-player buffer of the combination being submitted, whose first comboSizes[player] entries
	 * hold it; comboSizes[1] and comboSizes[2] are also read as the other players' standing plays.
	 */
	public byte[][] playedCards ;
	/**
	 * One flag per position in the current hand, where 1 marks a card chosen for play; entries are
	 * removed in step with the hand so flags stay aligned with cards.
	 */
	public byte[] selectedFlags ;
	public byte[] discardFlags ;
	public int[] handSizes ;
	public int[] comboSizes ;
	/**
	 * Reset to zero for the player after a committed play of type 5 or 6.
	 */
	public byte[] kinds ;
	public byte[] bidLevels ;
	/**
	 * Rank that a following play of the same type must exceed: value % 13 for ordinary cards, the
	 * whole value (52 or more) for a lone high card, and 53 for the four-card type 13.
	 */
	public int comboRank ;
	public int bidLevel2 ;
	/**
	 * Per-player flag where 1 means that player has passed; it is cleared for the next player on
	 * commit.
	 */
	public byte[] passed ;
	/**
	 * Zero selects full validation, and above zero a play only updates type and rank; it is reset
	 * to zero after every committed play.
	 */
	public byte phase ;
	/**
	 * Number of units in the current combination: cards in a run of singles, pairs in a pair run,
	 * triples in a triple run, and 1 for most single-unit types.
	 */
	public int bidCount ;
	/**
	 * Type code of the current combination as classified below: 1 run of singles, 2 run of pairs,
	 * 3 run of triples, 4 triple, 5 pair, 6 single, 7 four of a rank, 8 two cards of 52 or more, 9
	 * triples with one extra card each, 10 triples with a pair each, 11 triple plus one, 12 triple
	 * plus pair, and 13 the special four-card and six-card types.
	 */
	public static byte strategy ;
	/**
	 * When nonzero in the later-phase path, it replaces strategy once and is then cleared.
	 */
	public static byte bonusCode ;
	/**
	 * Index of the player whose selection is processed; it is incremented on a committed play.
	 */
	public byte currentPlayer ;
	public byte cursor ;
	/**
	 * Cleared after every committed play; while false in the later phase, with an opponent not yet
	 * passed, a play keeps the existing type.
	 */
	public boolean active ;
	/**
	 * Emptied after each committed play.
	 */
	public Vector log ;
	public static int counter = 0;
	/**
	 * Set to 3 just before setState(8) when the current player submits nothing while another play
	 * is down.
	 */
	public static byte nextAction ;
	
	// Collects the selected cards, checks them as a combination and, if they are valid,
	// removes them from the hand and hands the turn to the next player.
	private void validateAndPlay () {
		// Rejection flag: false means the play is committed at the end, true means it is
		// discarded; classification writes strategy, bidCount and comboRank only when a check
		// passes.
		boolean a = false;
		// Copies the selected cards in hand order, appending at comboSizes[currentPlayer], so that
		// count has to be zero on entry; both exits of this method reset it.
		for (int i = 0; i < handSizes[currentPlayer]; i++)
			if (selectedFlags[i] == 1) playedCards[currentPlayer][comboSizes[currentPlayer]++] = handCards[currentPlayer][i];
		// An empty selection while neither player 1 nor player 2 has a play down is rejected.
		if (comboSizes[currentPlayer] == 0 && comboSizes[1] == 0 && comboSizes[2] == 0) {
			a = true;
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
				// bidCount 1) or a two-card play (type 8); any other size leaves the fields
				// unchanged.
				if (comboSizes[currentPlayer] != Math.max ( comboSizes[1], comboSizes[2] ) ) {
					if (comboSizes[currentPlayer] == 4) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						strategy = 7;
						bidCount = 1;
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
							bidCount = 1;
						}
						comboRank = playedCards[currentPlayer][1] % 13 ;
						break;
					}
				}
			} else {
				// A pending bonusCode replaces the type once and is cleared, so it affects only
				// this play.
				if (bonusCode != 0) {
					strategy = bonusCode;
					bonusCode = 0;
				}
				// bidCount follows from the size: 6 cards of type 2 give 6 >> 1 = 3 pairs, 8 cards
				// of type 9 give 8 / 4 = 2, and 10 cards of type 10 give 10 / 5 = 2.
				switch (strategy) {
				case 1: 
					comboRank = playedCards[currentPlayer][0] % 13 ;
					bidCount = comboSizes[currentPlayer] ;
					break;
				case 2: 
					comboRank = playedCards[currentPlayer][0] % 13 ;
					bidCount = comboSizes[currentPlayer] >> 1 ;
					break;
				case 3: 
					comboRank = playedCards[currentPlayer][0] % 13 ;
					bidCount = comboSizes[currentPlayer] / 3 ;
					break;
				case 4:
				case 5:
				case 7:
					comboRank = playedCards[currentPlayer][0] % 13 ;
					bidCount = 1 ;
					break;
				case 6:
					if (playedCards[currentPlayer][0] >= 52) comboRank = playedCards[currentPlayer][0] ;
					else comboRank = playedCards[currentPlayer][0] % 13 ;
					bidCount = 1 ;
					break;
				case 9:
					comboRank = playedCards[currentPlayer][2] % 13 ;
					bidCount = comboSizes[currentPlayer] / 4 ;
					break;
				case 10:
					comboRank = playedCards[currentPlayer][2] % 13 ;
					bidCount = comboSizes[currentPlayer] / 5 ;
					break;
				case 11:
				case 12:
					comboRank = playedCards[currentPlayer][2] % 13 ;
					bidCount = 1 ;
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
					bidCount = 1;
					if (playedCards[currentPlayer][0] >= 52) comboRank = playedCards[currentPlayer][0] ;
					else comboRank = playedCards[currentPlayer][0] % 13 ;
					break;
				case 2:
					// Two cards: both 52 or more make type 8; two ordinary cards of one rank make
					// type 5 only when containsValue finds that rank in the seat's state values;
					// anything else is rejected.
					if (playedCards[currentPlayer][0] >= 52 && playedCards[currentPlayer][1] >= 52) {
						strategy = 8;
						bidCount = 1;
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13 && containsValue(playedCards[currentPlayer][0] % 13 , seats[currentPlayer].state.values) ) {
						strategy = 5;
						bidCount = 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else a = true;
					break;
				case 3:
					// Once sorted, three cards share a rank exactly when the first and the third
					// do.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][2] % 13) {
						strategy = 4;
						bidCount = 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else a = true;
					break;
				case 4:
					// With the high cards sorted first, a second card of 52 means two high cards
					// lead, which gives type 13 with rank 53.
					if (playedCards[currentPlayer][1] == 52) {
						strategy = 13;
						bidCount = 1;
						comboRank = 53 ;
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][3] % 13) {
						strategy = 7;
						bidCount = 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 && (playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13 || 
							playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][1] % 13) || 
							playedCards[currentPlayer][0] >= 52 && playedCards[currentPlayer][1] < 52 && playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 && 
							playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13) {
						strategy = 11;
						bidCount = 1;
						comboRank = playedCards[currentPlayer][1] % 13 ;
					} else a = true;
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
								bidCount = 1;
								comboRank = playedCards[currentPlayer][2] % 13 ;
							} else a = true;
						} else {
							// Otherwise a run of singles: every card but the last must be below
							// 52, have rank under 12, and be one rank above the next. Ranks
							// 7,6,5,4,3 give type 1 with bidCount 5 and rank 7.
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
								if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
										|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
									a = true;
									break;
								}
							}
							if (!a) {
								strategy = 1;
								bidCount = comboSizes[currentPlayer] ;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						}
					} else a = true;
					break;
				case 6:
					// Six cards: if the first and third cards share a rank and the last two are
					// paired, the play is taken as two triples, type 3 with bidCount 2.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][2] % 13 
							&& playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13) {
						strategy = 3;
						bidCount = 2;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13 && 
							playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 + 1 && playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13 && 
							playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13 + 1 && playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13) {
						strategy = 2;
						bidCount = 3;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					} else if (playedCards[currentPlayer][0] < 52 && (playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][3] % 13 || 
							playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][4] % 13 || 
							playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][5] % 13) || 
							playedCards[currentPlayer][0] >= 52 && playedCards[currentPlayer][1] < 52 && 
							(playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][4] % 13 || playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][5] % 13) || 
							playedCards[currentPlayer][1] == 52 && playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][5] % 13) {
						strategy = 13;
						bidCount = 1;
						comboRank = playedCards[currentPlayer][2] % 13 ;
					} else {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
							if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
									|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
								a = true;
								break;
							}
						}
						if (!a) {
							strategy = 1;
							bidCount = comboSizes[currentPlayer] ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					}
					break;
				case 7:
					// Seven cards can only form a run of singles.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
						if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
								|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
							a = true;
							break;
						}
					}
					if (!a) {
						strategy = 1;
						bidCount = comboSizes[currentPlayer] ;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					break;
				case 8:
					{
					// Eight cards: c counts the rank at index 2 and d the rank one below it. At
					// least three of each, as in 9,9,9,8,8,8 plus two, gives type 9 with bidCount
					// 8 / 4 = 2 and rank 9.
					int largestRank = playedCards[currentPlayer][2] % 13 ;
					int c = 0;
					int d = 0;
					for (int i = 0; i < comboSizes[currentPlayer]; i++) {
						if (playedCards[currentPlayer][i] < 52 && playedCards[currentPlayer][i] % 13 == largestRank) c++;
						else if (playedCards[currentPlayer][i] < 52 && playedCards[currentPlayer][i] % 13 == largestRank - 1) d++;
					}
					if (c >= 3 && d >= 3) {
						strategy = 9;
						bidCount = comboSizes[currentPlayer] / 4 ;
						comboRank = largestRank ;
					} else {
						// Otherwise a leading pair means a run of four pairs, checked in steps of
						// two: each pair must match and be one rank above the next pair. For
						// example, 7,7,6,6,5,5,4,4 gives type 2 with bidCount 4 and rank 7.
						if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13) {
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
								if (playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13  
										|| (i < (comboSizes[currentPlayer] - 2 )) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
									a = true;
									break;
								}
							}
							if (!a) {
								strategy = 2;
								bidCount = comboSizes[currentPlayer]  >> 1;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						} else {
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
								if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
										|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
									a = true;
									break;
								}
							}
							if (!a) {
								strategy = 1;
								bidCount = comboSizes[currentPlayer] ;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						}
					}
					}
					break;
				case 9:
					// Nine cards: a leading pair means three consecutive triples, checked in steps
					// of three, giving type 3 with bidCount 3; otherwise the play must be a run of
					// nine singles.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13) {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 3) {
							if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
									|| playedCards[currentPlayer][i + 1] % 13 != playedCards[currentPlayer][i + 2] % 13 || playedCards[currentPlayer][i] % 13 
									!= playedCards[currentPlayer][i + 3] % 13 + 1) {
								a = true;
								break;
							}
						}
						if (!a) {
							strategy = 3;
							bidCount = comboSizes[currentPlayer] / 3 ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
							if (playedCards[currentPlayer][0] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
									|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
								a = true;
								break;
							}
						}
						if (!a) {
							strategy = 1;
							bidCount = comboSizes[currentPlayer] ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					}						
					break;
				case 10:
					// Ten cards with a leading and a trailing pair: if a triple appears among
					// positions 1 to 6, the layout must be two consecutive triples with two pairs,
					// which is type 10 with bidCount 10 / 5 = 2. The rank comes from index 2, or
					// from index 3 when two pairs precede the triples.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13 &&
							playedCards[currentPlayer][8] % 13 == playedCards[currentPlayer][9] % 13) {
						if (playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13 || playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13
								|| playedCards[currentPlayer][5] % 13 == playedCards[currentPlayer][6] % 13) {
							if ((playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13) && (playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13 + 1) && (playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13) && (playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13) && (playedCards[currentPlayer][6] % 13 == playedCards[currentPlayer][7] % 13)
									|| (playedCards[currentPlayer][1] % 13 != playedCards[currentPlayer][2] % 13) && (playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13) && (playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13) && (playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13 + 1) && (playedCards[currentPlayer][5] % 13 == playedCards[currentPlayer][6] % 13) && (playedCards[currentPlayer][6] % 13 == playedCards[currentPlayer][7] % 13)) {
								strategy = 10;
								bidCount = comboSizes[currentPlayer] / 5 ;
								comboRank = playedCards[currentPlayer][2] % 13 ;
							} else if ((playedCards[currentPlayer][1] % 13 != playedCards[currentPlayer][2] % 13) && (playedCards[currentPlayer][2] % 13 == playedCards[currentPlayer][3] % 13) && (playedCards[currentPlayer][3] % 13 != playedCards[currentPlayer][4] % 13) && (playedCards[currentPlayer][4] % 13 == playedCards[currentPlayer][5] % 13) && (playedCards[currentPlayer][5] % 13 == playedCards[currentPlayer][6] % 13) && (playedCards[currentPlayer][6] % 13 == playedCards[currentPlayer][7] % 13 + 1) && (playedCards[currentPlayer][7] % 13 == playedCards[currentPlayer][8] % 13)) {
								strategy = 10;
								bidCount = comboSizes[currentPlayer] / 5 ;
								comboRank = playedCards[currentPlayer][3] % 13 ;
							} else a = true;
						} else {
							// Without a triple, ten cards must be five consecutive pairs: type 2
							// with bidCount 5.
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
								if (playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
										|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
									a = true;
									break;
								}
							}
							if (!a) {
								strategy = 2;
								bidCount = comboSizes[currentPlayer] >> 1;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						}
					} else {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
							if (playedCards[currentPlayer][0] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
									|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
								a = true;
								break;
							}
						}
						if (!a) {
							strategy = 1;
							bidCount = comboSizes[currentPlayer] ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					}
					break;
				case 11:
					// Eleven cards can only form a run of singles.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
						if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
								|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
							a = true;
							break;
						}
					}
					if (!a) {
						strategy = 1;
						bidCount = comboSizes[currentPlayer] ;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					break;
				case 12:
					// Twelve cards with a leading pair: k takes the top rank from index 0 when the
					// lead is a triple, or from index 2 when cards 3 and 4 match; other layouts
					// must be six consecutive pairs.
					if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 < 12 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][1] % 13) {
						int k = 0;
						if (playedCards[currentPlayer][1] % 13 == playedCards[currentPlayer][2] % 13) {
							k = playedCards[currentPlayer][0] % 13 ;
						} else if (playedCards[currentPlayer][3] % 13 == playedCards[currentPlayer][4] % 13) {
							k = playedCards[currentPlayer][2] % 13 ;
						} else {
							for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
								if (playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
										|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
									a = true;
									break;
								}
							}
							if (!a) {
								strategy = 2;
								bidCount = comboSizes[currentPlayer]  >> 1;
								comboRank = playedCards[currentPlayer][0] % 13 ;
							}
						}
						// Counts of k and the three ranks below it decide the type. Four triples,
						// such as 9,9,9,8,8,8,7,7,7,6,6,6, give type 3 with bidCount 12 / 3 = 4;
						// three triples plus three other cards give type 9 with bidCount 12 / 4 =
						// 3.
						if (k != 0) {
							int c = 0;
							int d = 0;
							int e = 0;
							int f = 0;
							for (int i = 0; i < comboSizes[currentPlayer]; i++) {
								if (playedCards[currentPlayer][i] % 13 == k) c++;
								else if (playedCards[currentPlayer][i] % 13 == k - 1) d++;
								else if (playedCards[currentPlayer][i] % 13 == k - 2) e++;
								else if (playedCards[currentPlayer][i] % 13 == k - 3) f++;
							}
							if (c >= 3 && d >= 3 && e >= 3 && f >= 3) {
								strategy = 3;
								bidCount = comboSizes[currentPlayer] / 3 ;
								comboRank = k ;
							} else if (c >= 3 && d >= 3 && e >= 3) {
								strategy = 9;
								bidCount = comboSizes[currentPlayer] / 4 ;
								comboRank = k ;
							} else a = true;
						}
					} else if (playedCards[currentPlayer][0] < 52 && playedCards[currentPlayer][0] % 13 != 12) {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i++) {
							if (playedCards[currentPlayer][i] >= 52 || playedCards[currentPlayer][i] % 13 >= 12 
									|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 + 1) {
								a = true;
								break;
							}
						}
						if (!a) {
							strategy = 1;
							bidCount = comboSizes[currentPlayer] ;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else {
						// The remaining layouts take g from index 3 and need at least three each
						// of g, g - 1 and g - 2 to form type 9.
						int g = playedCards[currentPlayer][3] % 13 ;
						int c = 0;
						int d = 0;
						int e = 0;
						for (int i = 0; i < comboSizes[currentPlayer]; i++) {
							if (playedCards[currentPlayer][i] % 13 == g) c++;
							else if (playedCards[currentPlayer][i] % 13 == g - 1) d++;
							else if (playedCards[currentPlayer][i] % 13 == g - 2) e++;
						}
						if (c >= 3 && d >= 3 && e >= 3) {
							strategy = 9;
							bidCount = comboSizes[currentPlayer] / 4 ;
							comboRank = g ;
						} else a = true;
					}
					break;
				case 14:
					// Fourteen cards can only form a run of seven pairs: each pair must match,
					// have rank under 12, and be one rank above the next pair.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
						if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
								|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
							a = true;
							break;
						}
					}
					if (!a) {
						strategy = 2;
						bidCount = comboSizes[currentPlayer]  >> 1;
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
					// 10 with bidCount 3. maxRank is read at index 2 or index 6 depending on where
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
						if (countOfMaxRank != 3 || countOfSecondLargestRank != 3 || countOfThirdLargestRank != 3) a = true;
						if (!a) {
							strategy = 10;
							bidCount = 3;
							comboRank = maxRank ;
						}
					} else if (count == 5) {
						// Five distinct ranks among 15 cards means five triples; the comparisons
						// at the boundaries 2/3, 5/6, 8/9 and 11/12 require each triple to be one
						// rank above the next, giving type 3 with bidCount 5.
						if (playedCards[currentPlayer][2] % 13 != playedCards[currentPlayer][3] % 13 + 1 || playedCards[currentPlayer][5] % 13 != playedCards[currentPlayer][6] % 13 + 1 || 
								playedCards[currentPlayer][8] % 13 != playedCards[currentPlayer][9] % 13 + 1 || playedCards[currentPlayer][11] % 13 != playedCards[currentPlayer][12] % 13 + 1) a = true;
						if (!a) {
							strategy = 3;
							bidCount = 5;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else a = true;
					}
					break;
				case 16:
					// Sixteen cards can only form a run of eight pairs, checked the same way as
					// fourteen.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
						if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
								|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
							a = true;
							break;
						}
					}
					if (!a) {
						strategy = 2;
						bidCount = comboSizes[currentPlayer]  >> 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					break;
				case 18:
					{
					int count = 0;
					int lastCard = -1;
					// Eighteen cards: distinct leading ranks are counted as for fifteen. Six ranks
					// means six consecutive triples (type 3, bidCount 6), and nine ranks means
					// nine consecutive pairs (type 2, bidCount 9).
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
							playedCards[currentPlayer][14] % 13 != playedCards[currentPlayer][15] % 13 + 1) a = true;
						if (!a) {
							strategy = 3;
							bidCount = 6;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else if (count == 9) {
						for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
							if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
									|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
								a = true;
								break;
							}
						}
						if (!a) {
							strategy = 2;
							bidCount = comboSizes[currentPlayer]  >> 1;
							comboRank = playedCards[currentPlayer][0] % 13 ;
						}
					} else a = true;
					}
					break;
				case 20:
					// Twenty cards can only form a run of ten pairs.
					for (int i = 0; i < comboSizes[currentPlayer] - 1; i += 2) {
						if (playedCards[currentPlayer][i] % 13 >= 12 || playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 1] % 13 
								|| (i < comboSizes[currentPlayer] - 2 ) && playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1) {
							a = true;
							break;
						}
					}
					if (!a) {
						strategy = 2;
						bidCount = comboSizes[currentPlayer]  >> 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
					}
					break;
				default: 
					// Any other size, including 13, 17 and 19, is rejected.
					a = true;
				}
			} else if (comboSizes[currentPlayer] != Math.max ( comboSizes[1], comboSizes[2] ) ) {
				// A play of a different size from the larger standing play is allowed only as four
				// of a rank (type 7) or as two cards whose second is 52 or more (type 8).
				if (comboSizes[currentPlayer] == 4 && playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][3] % 13) {
					comboRank = playedCards[currentPlayer][0] % 13 ;
					strategy = 7;
					bidCount = 1;
				} else if (comboSizes[currentPlayer] == 2 && playedCards[currentPlayer][1] >= 52) {
					strategy = 8;
				} else {
					a = true;
				}
			} else {
				// same number of cards as the last play: it has to beat the current combination
				switch (strategy) {
				case 1:
					// A run must pass isSequence and lead with a higher rank: standing rank 7 is
					// beaten by 8,7,6,5,4 but not by 7,6,5,4,3.
					if (isSequence(playedCards[currentPlayer]) && playedCards[currentPlayer][0] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					a = true;
					break;
				case 2:
					{
					int length = playedCards[currentPlayer].length;
					for (int i = 0; i < length >> 1; i++) {
						if (!isPairAt(playedCards[currentPlayer], i) || !isPairAt(playedCards[currentPlayer], i + 2) 
								|| playedCards[currentPlayer][i] % 13 != playedCards[currentPlayer][i + 2] % 13 + 1
								|| playedCards[currentPlayer][0] % 13 <= comboRank) {
							a = true;
							break;
						}
					}
					if (!a && playedCards[currentPlayer][0] % 13 > comboRank) {
						a = true;
					}
					}
					break;
				case 3:
				case 9:
				case 10:
					{
					a = true;
					int length = playedCards[currentPlayer].length;
					// Each start offset i is tried for bidCount triples spaced three apart, then
					// for ranks falling by one between them; when the second check leaves a false,
					// the rank is taken from i + 2 and the scan stops.
					for (int i = 0; i < length - bidCount * 3; i++) {
						for (int j = 0; j < bidCount; j++) {
							if (!isTripleAt(playedCards[currentPlayer], i + j * 3)) {
								a = false;
								break;
							}
						}
						if (!a) {
							for (int j = 0; j < bidCount - 1; j++) {
								if (playedCards[currentPlayer][i + j * 3] % 13 != playedCards[currentPlayer][i + (j + 1) * 3] % 13 + 1) {
									a = true;
									break;
								}
							}
							if (!a) {
								comboRank = playedCards[currentPlayer][i + 2] % 13 ;
								break;
							}
						}
					}
					if (!a && strategy == 10) {
						// For type 10 the cards are walked as a sequence of pairs and triples, and
						// any position that starts neither rejects the play.
						for (int i = 0; i < length - 1; i++) {
							if (isPairAt(playedCards[currentPlayer], i)) {
								i++;
							} else {
								if (!isTripleAt(playedCards[currentPlayer], i)) {
									a = true;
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
					if (isTripleAt(playedCards[currentPlayer], 0) && playedCards[currentPlayer][0] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					a = true;
					break;
				case 5:
					// A second card of 52 or more turns the pair play into type 8 without any rank
					// check.
					if (playedCards[currentPlayer][1] >= 52) {
						strategy = 8;
						break;
					}
					if (isPairAt(playedCards[currentPlayer], 0) && playedCards[currentPlayer][0] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					a = true;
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
					a = true;
					break;
				case 7:
					if (isFourAt(playedCards[currentPlayer], 0) && playedCards[currentPlayer][0] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					a = true;
					break;
				case 11:
					// Four of a rank played against a triple plus one becomes type 7. Otherwise a
					// triple at index 0 or 1 must exceed the standing rank, which is read at index
					// 1.
					if (playedCards[currentPlayer][0] % 13 == playedCards[currentPlayer][3] % 13) {
						strategy = 7;
						bidCount = 1;
						comboRank = playedCards[currentPlayer][0] % 13 ;
						break;
					}
					if (!isTripleAt(playedCards[currentPlayer], 0) && !isTripleAt(playedCards[currentPlayer], 1) 
							|| playedCards[currentPlayer][1] % 13 <= comboRank) {
						a = true;
						break;
					}
					comboRank = playedCards[currentPlayer][1] % 13 ;
					break;
				case 12:
					// A full house in either order must exceed the standing rank; index 2 lies
					// inside the triple both ways.
					if ((isTripleAt(playedCards[currentPlayer], 0) && isPairAt(playedCards[currentPlayer], 3) 
							|| isTripleAt(playedCards[currentPlayer], 2) && isPairAt(playedCards[currentPlayer], 0)) 
							&& playedCards[currentPlayer][2] % 13 > comboRank) {
						comboRank = playedCards[currentPlayer][2] % 13 ;
						break;
					}
					a = true;
					break;
				// Types without a case here, such as 8 and 13, are accepted as played.
				default:
					break;
				}
			}
			}
		}
		if (!a) {
			// Commit: chooseTarget(0) runs first, and then the selected cards are removed from the
			// hand.
			chooseTarget(0);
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
			bidLevels[currentPlayer] = 0;
			// Single and pair plays also reset the player's kinds entry.
			switch (strategy) {
			case 5:
			case 6:
				kinds[currentPlayer] = 0;
			}
			// The turn moves to the next index; that player's pass flag, played buffer and bid
			// level are reset, along with the shared phase, log and cursor.
			currentPlayer++ ;
			passed[currentPlayer] = 0;
			for(int i = 0; i < comboSizes[currentPlayer]; i++) {
				playedCards[currentPlayer][i] = 0;
			}
			comboSizes[currentPlayer] = 0;
			phase = 0;
			log.removeAllElements();
			cursor = 0;
			bidLevels[currentPlayer] = 0;
		} else {
			// Rejection: the selections and the played buffer are cleared, so the next submission
			// starts from an empty buffer, which the copy at the top relies on.
			for (int i = 0; i < handSizes[0]; i++) selectedFlags[i] = 0;
			for (int i = 0; i < comboSizes[currentPlayer]; i++) playedCards[currentPlayer][i] = 0;
			comboSizes[currentPlayer] = 0;
		}
	}
}
