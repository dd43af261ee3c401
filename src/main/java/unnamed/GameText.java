/*
 * The game's text tables, read by the canvas and the card table. Rows indexed by a character kind
 * (0 to 2) follow kindIndex. Entries the code never reads are left empty so that every row still
 * has the length its readers index.
 */
package unnamed;

public final class GameText {
	/**
	 * The two lines of the info page.
	 */
	public static final String[] promptLines = { "更多精彩游戏", "请到游戏专区下载" };

	/**
	 * Character select text: entries 0 to length - 3 are joined into the description, with '|'
	 * breaking lines, and entry 1 is also parsed as the worth that unlocks the character.
	 */
	public static final String[][] extraCharacters = {
			{ "人物:王管家|特技:收牌|把对手刚出的牌收回手中|身价:", "90", "", "" },
			{ "人物:李渔夫|特技:弃牌|扔掉手中的一张牌|身价:", "60", "", "" },
			{ "人物:张农夫|特技:塞牌|把手中的一张牌塞给别人|身价:", "30", "", "" } };

	/**
	 * Per kind: 0 before the deal, 1 while seat 0 thinks, 2 on a pass or when another seat plays,
	 * 3 after its own strong play, 4 after seat 0's bomb or plane, 5 when seat 0 loses the round,
	 * 6 when seat 0 wins it, 7 when it uses its skill, 9 when seat 0's skill hits it.
	 */
	public static final String[][] characterQuotes = {
			{ "今年的租子可一分都不能少", "快点出牌，别磨蹭", "这把先让你们", "看看我的厉害", "好大的胆子",
					"租子拿来吧", "算你走运", "你的牌归我了", "", "老爷饶不了你" },
			{ "大伙儿一起上", "想好了没有", "要不起", "这手牌漂亮", "好牌啊",
					"下回再来", "赢得好", "这张牌不要了", "", "哎呀我的牌" },
			{ "今天一定要翻身", "别想太久", "过", "接着来", "真厉害",
					"输给你了", "我们赢了", "这张送给你", "", "这可怎么办" } };

	/**
	 * The banner shown when a computer seat uses its skill; entry 2 is followed by the name of
	 * the seat that receives the card.
	 */
	public static final String[] skillDescriptions = { "王管家使出特技:收牌|收回了上家刚出的牌", "李渔夫使出特技:弃牌|扔掉了一张牌",
			"张农夫使出特技:塞牌|把一张牌塞给了" };

	/**
	 * Per kind: entry 0 is a label, ':' and the name, ending in '|'; entry 1 is the worth an
	 * opponent starts a round with; entry 9 is the seat's play style, 0 to 4.
	 */
	public static final String[][] characters = {
			{ "人物:王管家|", "90", "", "", "", "", "", "", "", "1" },
			{ "人物:李渔夫|", "60", "", "", "", "", "", "", "", "3" },
			{ "人物:张农夫|", "30", "", "", "", "", "", "", "", "0" } };

	/**
	 * Descriptions of the six items of the item panel.
	 */
	public static final String[] itemDescriptions = { "认输:直接结束本局", "看牌:看一家对手的手牌", "换牌:和对手换一张牌",
			"记牌:记下已出的牌", "公正卡:本局不能再用道具", "加倍卡:本局倍数翻倍" };

	/**
	 * Only entry 15 is read: the item panel shows it when the worth is below an item's cost.
	 */
	public static final String[] eventMessages = { "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "身价不足，不能使用该道具" };
}
