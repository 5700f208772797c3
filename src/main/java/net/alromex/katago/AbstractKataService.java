/*
 * Adds a lifecycle to the analysis base: start launches the back end and returns a list of
 * requests, and waitTermination blocks until it ends.
 */
package net.alromex.katago;

import java.io.IOException;
import java.util.List;

import net.alromex.protocols.json.analysis.KatagoRequest;

public abstract class AbstractKataService extends AbstractKata {
    public abstract List<KatagoRequest> start() throws IOException;

    public abstract void waitTermination();
}
