/*
 * Base for analysis back ends: a subclass turns one request into a stream of responses, and the
 * helpers here build a terminate request and adapt a stream to a Future.
 */
package net.alromex.katago;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoResponse;

public abstract class AbstractKata {
    public abstract Observable<KatagoResponse> doKatagoAnalysis(KatagoRequest req);

    public void closeRequest(String id) {
        // The terminate request gets its own id, e.g. id "q7" gives "terminate-q7"; its returned
        // stream is dropped, so no reply to it is watched.
        var req = KatagoRequest.builder().id("terminate-" + id).action("terminate").terminateId(id).build();
        doKatagoAnalysis(req);
    }

    public Future<KatagoResponse> doKatagoAnalysisFut(KatagoRequest req) {
        var result = new CompletableFuture<KatagoResponse>();
        // The future takes the first response, and later ones are ignored because complete returns
        // false once it is done; a stream that ends with no item leaves the future uncompleted.
        doKatagoAnalysis(req).subscribe(next -> result.complete(next),
                t -> result.completeExceptionally(t));
        return result;
    }
}
