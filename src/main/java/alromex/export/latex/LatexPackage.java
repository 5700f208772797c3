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
     * The bgj document class; it has no diagram macros of its own here.
     */
    BGJ,
    /**
     * The gnos package and fonts.
     */
    GNOS;

    /**
     * The package whose diagram macros are written for this one. Each package stands for itself,
     * so BGJ writes no board and no graphic reference.
     *
     * @return the root package
     */
    public LatexPackage rootPackage() {
        return this;
    }
}
