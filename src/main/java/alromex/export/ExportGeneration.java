package alromex.export;

/**
 * A document format the game is exported to (LaTeX ...). Each format has one shared instance.
 */
public abstract class ExportGeneration {
    /**
     * Generation id, as stored in the export graphic style.
     */
    public abstract String getId();

    /**
     * The media the document can hold its diagrams in, the preferred one first.
     */
    public abstract Media[] getExportMedia();
}
