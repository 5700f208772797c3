package net.alromex.sgf.board;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.BoardObject;

/**
 * A mark symbol: 1 MA, 2 CR, 3 TR, 4 SQ, 5 SL, 6 M.
 */
public class BoardMarkup extends BoardObject {

    /**
     * SGF ids by symbol number.
     */
    private static final String[] SGF_IDS = { null, "MA", "CR", "TR", "SQ", "SL", "M" };

    private @Getter @Setter int symbol;

    @Override
    public String getType() {
        return "Markup";
    }

    @Override
    public boolean includeThis(String sgfId) {
        return symbol > 0 && symbol < SGF_IDS.length && SGF_IDS[symbol].equals(sgfId);
    }
}
