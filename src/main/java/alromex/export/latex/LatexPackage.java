package alromex.export.latex;

/**
 * The LaTeX package that draws the go diagrams of a LaTeX export. It is saved by its name
 * (toString) and read back with valueOf, so no constant overrides toString.
 */
public enum LatexPackage {
    /**
     * The igo package.
     */
    IGO,
    /**
     * The bgj document class; it draws with the igo macros.
     */
    BGJ,
    /**
     * The gnos package and fonts.
     */
    GNOS;

    /**
     * The package whose diagram macros are written for this one: IGO for BGJ, otherwise the
     * package itself.
     *
     * @return the root package
     */
    public LatexPackage rootPackage() {
        return this == BGJ ? IGO : this;
    }
}
