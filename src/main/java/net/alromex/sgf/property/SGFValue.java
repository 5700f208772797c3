package net.alromex.sgf.property;

/**
 * A game-info value parsed from its SGF text. What parsing does not recognise is kept in
 * comment, so the text can be written back.
 */
public abstract class SGFValue {

    protected String comment;

    /**
     * The number in txt, or 0 when txt is not a number.
     */
    protected static int toNum(String txt) {
        try {
            return Integer.parseInt(txt.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value as SGF property text.
     */
    public abstract String getSgfString();

    /**
     * head, then the comment after a space when both are there.
     */
    protected String withComment(String head) {
        return head.isEmpty() || comment.isEmpty() ? head + comment : head + " " + comment;
    }

    @Override
    public String toString() {
        return getSgfString();
    }

    /**
     * Values of the same class are equal when they write the same SGF text.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass()
                && getSgfString().equals(((SGFValue) obj).getSgfString());
    }

    @Override
    public int hashCode() {
        return getSgfString().hashCode();
    }
}
