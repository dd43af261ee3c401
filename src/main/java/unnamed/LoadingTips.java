/*
 * Tips for the loading screen, which draws a random one of the first five, 8 characters a line
 * and at most 32 characters.
 */
package unnamed;

public final class LoadingTips {
	public static final String[] tips = { "按0键可以得到出牌提示", "按9键可以直接过牌", "剧情模式中按*键可以使用人物特技",
			"炸弹和王炸会让倍数翻倍", "身价够高才能选用更多人物" };
}
