package net.alromex.sgf.view;

/**
 * Texts of automatic labels in one of the auto-label styles: upper-case letters, lower-case
 * letters, hiragana, or the mark symbols first and then upper-case letters. Past the end of its
 * alphabet a style continues with two characters (AA, AB, ...).
 */
public class BoardCharSequence implements CharacterSequence {
	public static final int STYLE_UPPERCASE = 0;
	public static final int STYLE_LOWERCASE = 1;
	public static final int STYLE_HIRAGANA = 2;
	public static final int STYLE_SYMBOL = 3;

	/**
	 * One-character auto labels drawn as marks, in BoardMarkup symbol order: MA 1, CR 2, TR 3,
	 * SQ 4.
	 */
	private static final String SYMBOLS = "\u00d7\u25cb\u25b3\u25a1";
	/**
	 * The order the symbol style hands them out: triangle, square, circle, cross.
	 */
	private static final String SYMBOL_ORDER = "\u25b3\u25a1\u25cb\u00d7";

	private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
	private static final String HIRAGANA =
			"\u3042\u3044\u3046\u3048\u304a\u304b\u304d\u304f\u3051\u3053\u3055\u3057\u3059\u305b\u305d"
			+ "\u305f\u3061\u3064\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075\u3078\u307b"
			+ "\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3092\u3093";

	private final int style;

	/**
	 * @param style one of STYLE_* (BoardOptions' auto-label style)
	 */
	public BoardCharSequence(int style) {
		this.style = style;
	}

	@Override
	public String getPresentation(char index) {
		int inx = index;
		String alphabet;
		switch (style) {
			case STYLE_LOWERCASE: alphabet = LOWER; break;
			case STYLE_HIRAGANA: alphabet = HIRAGANA; break;
			case STYLE_SYMBOL:
				if (inx < SYMBOL_ORDER.length()) return SYMBOL_ORDER.substring(inx, inx + 1);
				inx -= SYMBOL_ORDER.length();
				alphabet = UPPER;
				break;
			default: alphabet = UPPER; break;
		}
		int n = alphabet.length();
		if (inx < n) return alphabet.substring(inx, inx + 1);
		inx -= n;
		return "" + alphabet.charAt((inx / n) % n) + alphabet.charAt(inx % n);
	}

	/**
	 * The BoardMarkup symbol a one-character auto label stands for, 0 when it is plain text.
	 */
	public static int autoText2Symbol(String txt) {
		if (txt == null || txt.length() != 1) return 0;
		return SYMBOLS.indexOf(txt.charAt(0)) + 1;
	}

	public static boolean isAutoSymbol(String txt) {
		return autoText2Symbol(txt) > 0;
	}
}
