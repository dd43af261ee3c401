/*
 * Holds the table state for a three-seat card game and applies per-character special actions to
 * it. Hands are byte arrays of card codes: codes below 52 are ordinary cards whose rank is code %
 * 13. Each seat's ComboSet lists the ranks of its singles, pairs, triples, straights, pair
 * straights, planes, bombs and rockets, and every hand change in this code is followed by
 * refreshPile and that seat's refresh. playAi dispatches on a seat's kindIndex to remove, pass,
 * discard or take back cards, or to reset the played combos, calling playBestCard for one branch.
 * pickBid, canBeat and the static pattern tests read the same arrays.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CardGameScreen
{
  public Graphics graphics;
  public int counter;
  public int subCounter;
  public byte[] cardBuffer;
  public ComboSet[] seats;
  public ComboSet[] altSlots;
  public int[] playerValues = new int[3];
  /**
   * handCards[p] holds seat p's cards. Only the first handSizes[p] entries are live, and the code
   * stops adding cards once a hand reaches 20.
   */
  public byte[][] handCards;
  public int[] handSizes;
  public byte[] markFlags;
  public byte[] selectedFlags;
  public byte[] passed;
  public byte[][] playedCards;
  public int[] comboSizes;
  public byte dealerIndex;
  public byte currentPlayer;
  public byte cursor2;
  public String playerName;
  public int dealCount;
  public int bidCount;
  public int comboRank;
  /**
   * This field is static, so it is shared by all instances. pickBid uses it as an index into
   * extraFlags, and playAi case 8 resets it to 0.
   */
  public static byte strategy;
  /**
   * kindIndex[p] selects seat p's row in GameText.characters and also chooses which branch playAi
   * runs for that seat.
   */
  public byte[] kindIndex;
  public byte[] extraFlags;
  public byte[] autoMode;
  public boolean dirty;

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
      playerName = GameText.characters[kindIndex[target]][0].substring(GameText.characters[kindIndex[target]][0].indexOf(":") + 1, GameText.characters[kindIndex[target]][0].indexOf("|"));
      playBestCard(target);
      autoMode[player] = 1;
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
        bidCount = 0;
        autoMode[player] = 1;
      }
      break;
    case 2: 
      if (player == 0)
      {
        // Seat 0 only gets its cursor placed on its last card; the rest is left to state 10.
        cursor2 = ((byte)(handSizes[0] - 1));
        setState((byte)10);
      }
      else
      {
        byte card = 0;
        byte b;
        // the card goes to the human player or the dealer while their hand has room
        if (player == dealerIndex)
        {
          if (handSizes[0] < 20) {
            b = 0;
          } else {
            b = ((byte)(3 - dealerIndex));
          }
        } else if (handSizes[dealerIndex] < 20) {
          b = dealerIndex;
        } else {
          // 3 - x maps seat 1 to 2 and seat 2 to 1, swapping the two computer seats.
          b = ((byte)(3 - player));
        }
        if (b == 0) {
          playerName = "玩家";
        } else {
          playerName = GameText.characters[kindIndex[b]][0].substring(GameText.characters[kindIndex[b]][0].indexOf(":") + 1, GameText.characters[kindIndex[b]][0].indexOf("|"));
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
        removeCard(handCards[player], (int)card);
        handSizes[player] -= 1;
        refreshPile(player);
        seats[player].refresh();
        dealCount = 0;
        // Both hands are updated and both seats refreshed, so each ComboSet matches its changed
        // hand.
        insertCard(handCards[b], card);
        handSizes[b] += 1;
        refreshPile(b);
        seats[b].refresh();
        autoMode[player] = 1;
      }
      break;
    case 1: 
      if (player == 0)
      {
        cursor2 = ((byte)(handSizes[0] - 1));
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
        autoMode[player] = 1;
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
        dealCount = 0;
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
        autoMode[player] = 1;
        dirty=true;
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
    int j = 0;
    if (seats[player].rockets.size() > 0)
    {
      j = 0;
    }
    else if (seats[player].bombs.size() > 0)
    {
      int k = ((Integer)seats[player].bombs.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == k))
        {
          j = i;
          break;
        }
      }
    }
    else if (seats[player].planes.size() > 0)
    {
      int k = ((Integer)seats[player].planes.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == k))
        {
          j = i;
          break;
        }
      }
    }
    else if (seats[player].straights.size() > 0)
    {
      int k = ((Integer)seats[player].straights.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == k))
        {
          j = i;
          break;
        }
      }
    }
    else if (seats[player].pairStraights.size() > 0)
    {
      int k = ((Integer)seats[player].pairStraights.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == k))
        {
          j = i;
          break;
        }
      }
    }
    else if (seats[player].triples.size() > 0)
    {
      int k = ((Integer)seats[player].triples.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == k))
        {
          j = i;
          break;
        }
      }
    }
    else if (seats[player].pairs.size() > 0)
    {
      int k = ((Integer)seats[player].pairs.elementAt(0)).intValue();
      for (int i = 0; i < handSizes[player]; i++) {
        if ((handCards[player][i] < 52) && (handCards[player][i] % 13 == k))
        {
          j = i;
          break;
        }
      }
    }
    removeCard(handCards[player], j);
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
    byte b2 = 0;
    if (player != 0) {
      b2 = (byte)Integer.parseInt(GameText.characters[kindIndex[player]][9]);
    }
    int i = 10;
    if ((player != 0) && (player != dealerIndex) && (extraFlags != null) && (extraFlags[0] < 6) && (extraFlags[strategy] != 0))
    {
      if (b2 == 4) {
        i = 0;
      } else if ((b2 == 0) || (b2 == 3)) {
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
    if ((seats[player].straights.size() > 0) && (altSlots[player].straights.size() > 0) && (((Integer)seats[player].straights.lastElement()).intValue() <= ((Integer)altSlots[player].straights.elementAt(0)).intValue()) && (++i > 1)) {
      return false;
    }
    if ((seats[player].pairStraights.size() > 0) && (altSlots[player].pairStraights.size() > 0) && (((Integer)seats[player].pairStraights.lastElement()).intValue() <= ((Integer)altSlots[player].pairStraights.elementAt(0)).intValue()) && (++i > 1)) {
      return false;
    }
    if ((seats[player].planes.size() > 0) && (altSlots[player].planes.size() > 0) && (((Integer)seats[player].planes.lastElement()).intValue() <= ((Integer)altSlots[player].planes.elementAt(0)).intValue()) && (++i > 1)) {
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
}
