package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The hand analyser's lists for chosen hands. Ranks: 0 is the 3, 11 the ace, 12 the 2. */
public class CardGroupTest {
	private static CardGroup analyse(int[] codes) {
		byte[] row = new byte[20];
		for (int i = 0; i < codes.length; i++)
			row[i] = (byte) codes[i];
		CardGroup g = new CardGroup();
		g.setCards(row, codes.length);
		return g;
	}

	private static String s(Vector v) {
		return v.toString();
	}

	@Test
	public void theHandIsSplitWithoutOverlapAndEveryOptionIsListed() {
		// Both jokers, four 5s, 3-4-5-6-7 (one 5 of the four), pairs of 9 and 10, three 2s, a king.
		CardGroup g = analyse(new int[] { 53, 52, 2, 15, 28, 41, 0, 1, 3, 4, 6, 19, 7, 20, 12, 25, 38, 10 });
		assertEquals("[53, 52]", s(g.jokers));
		assertEquals("[2]", s(g.quads));
		assertEquals("[]", s(g.straightRanks));
		assertEquals("[12]", s(g.triples));
		assertEquals("[7, 6]", s(g.pairs));
		assertEquals("[10, 4, 3, 1, 0]", s(g.singles));
		assertEquals("[53, 52, 12, 10, 7, 6, 4, 3, 2, 1, 0]", s(g.allGroups.singles));
		assertEquals("[12, 7, 6, 2]", s(g.allGroups.pairs));
		assertEquals("[12, 2]", s(g.allGroups.triples));
		assertEquals("[2]", s(g.allGroups.quads));
		assertEquals("[4]", s(g.allGroups.straightRanks));
		assertEquals("[53, 52]", s(g.allGroups.jokers));
	}

	@Test
	public void runsAreTakenBeforeTheGroupsThatAreLeft() {
		// 7 8 9 10 J Q, triples of K and A, and pairs of 4 5 6 with a third 6.
		CardGroup g = analyse(new int[] { 4, 5, 6, 7, 8, 9, 10, 23, 36, 11, 24, 37, 1, 14, 2, 15, 3, 16, 29 });
		assertEquals("[11]", s(g.tripleRunRanks));
		assertEquals("[9]", s(g.straightRanks));
		assertEquals("[3]", s(g.pairRunRanks));
		assertEquals("[4, 3]", s(g.singles));
		assertEquals("[]", s(g.pairs));
		assertEquals("[]", s(g.triples));
		assertEquals("[11]", s(g.allGroups.tripleRunRanks));
		assertEquals("[11, 10, 9, 8, 7, 6, 5]", s(g.allGroups.straightRanks));
		assertEquals("[3]", s(g.allGroups.pairRunRanks));
	}

	@Test
	public void noRunReachesTheTwoAndClearEmptiesEveryList() {
		// 10 J Q K A 2: the only straight ends at the ace.
		CardGroup g = analyse(new int[] { 7, 8, 9, 10, 11, 12 });
		assertEquals("[11]", s(g.straightRanks));
		assertEquals("[12]", s(g.singles));
		g.clear();
		assertEquals("[]", s(g.straightRanks));
		assertEquals("[]", s(g.singles));
		assertEquals("[]", s(g.allGroups.singles));
		g.refresh();
		assertEquals("[]", s(g.allGroups.straightRanks));
	}
}
