/*
 * The hand analyser of one seat. setCards copies a seat's hand row and splits it into the
 * combinations the table code plays, so every list is ready as soon as setCards returns; refresh
 * runs the same analysis again on the stored cards and clear empties every list. Codes 0 to 51
 * are ordinary cards of rank code % 13 (0 lowest, 12 the highest, the 2), and 52 and 53 are the
 * jokers. Every list holds Integer ranks, highest first, which containsValue relies on.
 */
package unnamed;

import java.util.Vector;

public final class CardGroup {
    /**
     * The top-level lists split the hand without overlap: each card counts in one entry at most.
     * Bombs are taken first, then planes, straights and pair runs, and the ranks left over become
     * triples, pairs and singles.
     */
    public Vector singles = new Vector();
    public Vector pairs = new Vector();
    public Vector triples = new Vector();
    public Vector quads = new Vector();
    /**
     * Top rank of each run of five single ranks; no run reaches rank 12.
     */
    public Vector straightRanks = new Vector();
    /**
     * Top rank of each run of three pairs.
     */
    public Vector pairRunRanks = new Vector();
    /**
     * Top rank of each run of two triples.
     */
    public Vector tripleRunRanks = new Vector();
    /**
     * One entry per joker held, 53 before 52.
     */
    public Vector jokers = new Vector();
    /**
     * Every option of the hand, overlapping: each rank held (a joker by its code), each rank with
     * at least 2, 3 or 4 cards, the top of every run window and the jokers. Built by the first
     * analysis, and only on a seat's own analyser.
     */
    public CardGroup allGroups;

    private byte[] cards = new byte[20];
    private int count;

    public final void setCards(byte[] row, int count) {
        System.arraycopy(row, 0, cards, 0, count);
        this.count = count;
        refresh();
    }

    public final void clear() {
        count = 0;
        empty();
        if (allGroups != null)
            allGroups.empty();
    }

    public final void refresh() {
        empty();
        if (allGroups == null)
            allGroups = new CardGroup();
        allGroups.empty();
        int[] held = new int[13];
        boolean[] joker = new boolean[2];
        for (int i = 0; i < count; i++) {
            if (cards[i] >= 52)
                joker[cards[i] - 52] = true;
            else
                held[cards[i] % 13]++;
        }
        // A joker held is also listed among all singles by its code, which beats every rank.
        for (int j = 1; j >= 0; j--) {
            if (joker[j]) {
                jokers.addElement(new Integer(52 + j));
                allGroups.jokers.addElement(new Integer(52 + j));
                allGroups.singles.addElement(new Integer(52 + j));
            }
        }
        for (int r = 12; r >= 0; r--) {
            add(allGroups.singles, r, held[r] >= 1);
            add(allGroups.pairs, r, held[r] >= 2);
            add(allGroups.triples, r, held[r] >= 3);
            add(allGroups.quads, r, held[r] == 4);
            add(allGroups.straightRanks, r, isRun(held, r, 5, 1));
            add(allGroups.pairRunRanks, r, isRun(held, r, 3, 2));
            add(allGroups.tripleRunRanks, r, isRun(held, r, 2, 3));
        }
        for (int r = 12; r >= 0; r--) {
            if (held[r] == 4) {
                quads.addElement(new Integer(r));
                held[r] = 0;
            }
        }
        takeRuns(held, tripleRunRanks, 2, 3);
        takeRuns(held, straightRanks, 5, 1);
        takeRuns(held, pairRunRanks, 3, 2);
        for (int r = 12; r >= 0; r--) {
            add(triples, r, held[r] == 3);
            add(pairs, r, held[r] == 2);
            add(singles, r, held[r] == 1);
        }
    }

    private void empty() {
        singles.removeAllElements();
        pairs.removeAllElements();
        triples.removeAllElements();
        quads.removeAllElements();
        straightRanks.removeAllElements();
        pairRunRanks.removeAllElements();
        tripleRunRanks.removeAllElements();
        jokers.removeAllElements();
    }

    private static void add(Vector list, int rank, boolean wanted) {
        if (wanted)
            list.addElement(new Integer(rank));
    }

    // Whether the length ranks ending at top, none of them rank 12, each hold width cards.
    private static boolean isRun(int[] held, int top, int length, int width) {
        if (top > 11 || top < length - 1)
            return false;
        for (int r = top - length + 1; r <= top; r++) {
            if (held[r] < width)
                return false;
        }
        return true;
    }

    // Takes runs from the highest top down, as often as the counts allow.
    private static void takeRuns(int[] held, Vector list, int length, int width) {
        for (int top = 11; top >= length - 1; top--) {
            while (isRun(held, top, length, width)) {
                list.addElement(new Integer(top));
                for (int r = top - length + 1; r <= top; r++)
                    held[r] -= width;
            }
        }
    }
}
