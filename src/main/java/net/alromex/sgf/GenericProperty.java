package net.alromex.sgf;

import lombok.Getter;

import net.alromex.sgf.parser.GenericPropertyFamily;

/**
 * The definition of one SGF property: its id, the family whose value holds it, and the value
 * types it takes.
 * <p>
 * The id given to the constructor may carry flags after the letters, padded with blanks as in
 * {@code "C *+"}: '+' marks a list property (several values, and repeats in one node are
 * joined); '*', which the game-info and comment texts carry, is not used here. The SGF id is
 * the letters alone.
 */
public class GenericProperty {

    private final String sgfId;

    @Getter
    private final String sortKey;

    @Getter
    private final GenericPropertyFamily family;

    /**
     * Least and most parts of one value: 0 allows the empty value, 2 a composed value
     * {@code v1:v2} (for points, a rectangle).
     */
    @Getter
    private final int minCount;
    @Getter
    private final int maxCount;

    /** Mask of PropertyConstants TYPE_* bits for the value, or for its first part. */
    private final int types;
    /** Mask for the second part of a composed value; 0 when both parts take types. */
    private final int types2;

    @Getter
    private final String defaultValue;

    @Getter
    private final boolean list;

    public GenericProperty(String id, String sortKey, GenericPropertyFamily family,
            int minCount, int maxCount, int types, int types2, String defaultValue) {
        int end = 0;
        while (end < id.length() && Character.isLetter(id.charAt(end))) {
            end++;
        }
        String flags = id.substring(end);
        this.sgfId = id.substring(0, end);
        this.list = flags.indexOf('+') >= 0;
        this.sortKey = sortKey;
        this.family = family;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.types = types;
        this.types2 = types2;
        this.defaultValue = defaultValue;
    }

    public String getSGFId() {
        return sgfId;
    }

    /**
     * The type mask of one part of a value.
     *
     * @param valueCount the number of parts of the value (1 or 2)
     * @param part the part, 0 or 1
     */
    public int getAllowedTypes(int valueCount, int part) {
        if (valueCount > 1 && part > 0 && types2 != 0) return types2;
        return types;
    }

    @Override
    public String toString() {
        return sgfId;
    }
}
