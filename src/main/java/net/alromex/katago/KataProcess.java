/*
 * Runs the analysis engine as a child process that takes one JSON request per line on stdin and
 * answers with JSON lines on stdout. doKatagoAnalysis registers a replaying sink under the request
 * id in responseSinks, then writes the request under writeLock. A reader thread parses each stdout
 * line, sends it to the sink with that id, and removes and completes the sink on the first
 * response not marked as during search. A second thread forwards stderr lines to errorObservable,
 * and a third logs when the process exits. start must run before any request, since writes go to
 * proc's stdin.
 */
package net.alromex.katago;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.ReplaySubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.extern.java.Log;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoResponse;

@Log
public class KataProcess extends AbstractKataService {
    /**
     * Maps each request id to its sink. An entry is removed on the final response, when the
     * write fails or when the engine's output ends. Reusing an id replaces the earlier sink.
     */
    Map<String, ResponseSink> responseSinks = new ConcurrentHashMap<>();
    private ProcessBuilder pb;
    /**
     * Set by start and cleared by terminate; the reader threads copy it to a local before the null
     * check because terminate can clear it from another thread.
     */
    private Process proc;
    private BufferedReader procErr;

    /**
     * Each request goes out as one whole line under this lock, so lines from concurrent callers
     * never interleave on stdin.
     */
    private final Object writeLock = new Object();
    // avoid escape into \u003d
    static Gson gson = new GsonBuilder().disableHtmlEscaping().serializeSpecialFloatingPointValues().create();


    /**
     * Created on demand by getErrorObservable; stderr lines read while it is null are dropped, and
     * a BehaviorSubject hands the latest line to each new subscriber.
     */
    BehaviorSubject<String> errorObservable;

    @Data
    @AllArgsConstructor
    static class ResponseSink {
        Subject<KatagoResponse> respObservable;
    }

    @AllArgsConstructor
    class CopyReader implements Runnable {
        private BufferedReader copyIn;


        @Override
        public void run() {
            try {
                while (true) {
                    String line = copyIn.readLine();
                    if (line == null)
                        break;
                    if (errorObservable != null)
                        errorObservable.onNext(line);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Once stderr ends or fails, the process is destroyed and the subject is completed
                // and cleared, so a later getErrorObservable returns a new subject that gets no
                // lines.
                Process p = proc;
                if (p != null)
                    p.destroy();
                if (errorObservable != null)
                    errorObservable.onComplete();
                errorObservable = null;
            }
        }
    }

    @AllArgsConstructor
    class ProcessResponses implements Runnable {
        private BufferedReader copyIn;

        @Override
        public void run() {
            try {
                while (true) {
                    String line = copyIn.readLine();
                    if (line == null)
                        break;
                    // Only the first 80 characters are logged, through limitLen.
                    log.log(Level.INFO, "Kata Response {0}", limitLen(line, 80));
                    try {
                        var resp = gson.fromJson(line, KatagoResponse.class);
                        String id = resp.getId();
                        // Responses for unknown or already finished ids are ignored, and so are
                        // general errors (no id) and query warnings, which precede the results.
                        ResponseSink sink = id != null && resp.getWarning() == null ? responseSinks.get(id) : null;
                        if (sink != null) {
                            Subject<KatagoResponse> obs = sink.getRespObservable();
                            // The sink is removed on its final response, so a completed subject is
                            // skipped here and never sees onNext after onComplete.
                            if (!obs.hasComplete()) {
                                obs.onNext(resp);
                                // Intermediate reports keep the sink registered; the first
                                // response with isDuringSearch false ends the request.
                                if (!resp.isDuringSearch()) {
                                    responseSinks.remove(id);
                                    obs.onComplete();
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // A malformed line is logged and skipped, and reading goes on with the
                        // next line.
                        log.log(Level.SEVERE, "Katago internal error", e);
                    }
                }
            } catch (IOException ex) {
                log.log(Level.SEVERE, "Kata Response error", ex);
            } finally {
                // When stdout closes or fails, the process is destroyed, and the requests still
                // waiting get an error, as no response can reach them any more.
                Process p = proc;
                if (p != null)
                    p.destroy();
                responseSinks.values().removeIf(sink -> {
                    sink.getRespObservable().onError(new IOException("Kata process output ended"));
                    return true;
                });
            }
        }
    }

    @AllArgsConstructor
    class ProcessDeathLogger implements Runnable {
        /**
         * Keeps its own process reference, so terminate clearing the outer field does not affect
         * the wait.
         */
        private Process proc;

        @Override
        public void run() {
            try {
                proc.waitFor();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            log.warning("Kata process died");
        }
    }

    public KataProcess(List<String> args) {
        pb = new ProcessBuilder(args);
        // All three streams are piped, so start has threads drain stdout and stderr; otherwise the
        // process could block on a full pipe.
        pb.redirectInput(ProcessBuilder.Redirect.PIPE);
        pb.redirectOutput(ProcessBuilder.Redirect.PIPE);
        pb.redirectError(ProcessBuilder.Redirect.PIPE);
    }

    @Override
    public List<KatagoRequest> start() throws IOException {
        proc = pb.start();
        procErr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
        new Thread(new ProcessDeathLogger(proc)).start();
        new Thread(new CopyReader(procErr)).start();
        new Thread(new ProcessResponses(new BufferedReader(new InputStreamReader(proc.getInputStream())))).start();
        // Returns one request: a 1-iteration search of an empty 19 by 19 board under Japanese
        // rules.
        return List.of(KatagoRequest.createSearchRequest(new GroupBoard(RuleSet.GO_JAPANESE, 19, 19), 1).build());
    }

    private void write(KatagoRequest request) throws IOException {
        // getBytes uses the platform's default charset.
        String req = gson.toJson(request) + "\n";
        synchronized (writeLock) {
            // Before start or after terminate, proc is null and this throws a
            // NullPointerException, which doKatagoAnalysis catches as a RuntimeException.
            proc.getOutputStream().write(req.getBytes());
            proc.getOutputStream().flush();
        }
    }

    @Override
    public Observable<KatagoResponse> doKatagoAnalysis(KatagoRequest request) {
        String id = request.getId();
        // The sink is registered before writing, so a fast response cannot arrive unrouted.
        // It replays the latest response to late subscribers, also after the final one, which
        // can come before the caller subscribes.
        var respObservable = ReplaySubject.<KatagoResponse>createWithSize(1);
        responseSinks.put(id, new ResponseSink(respObservable));
        try {
            write(request);
        } catch (IOException | RuntimeException e) {
            // it could happen after proc is apparently destroyed
            log.severe(String.format("Katago write failed for %s", id));
            // On a failed write the sink is removed and the returned stream fails at once with the
            // same exception.
            responseSinks.remove(id);
            respObservable.onError(e);
        }
        return respObservable;
    }

    public Observable<String> getErrorObservable() {
        if (errorObservable == null) {
            errorObservable = BehaviorSubject.create();
        }
        return errorObservable;
    }

    public void terminate() {
        if (proc != null) {
            // Clearing the field makes later writes fail into the error path and makes the reader
            // threads skip their own destroy.
            proc.destroy();
            proc = null;
        }
    }

    @Override
    public void waitTermination() {
        try {
            // Needs start to have run and terminate not yet, as proc is used directly; on
            // interrupt the flag is set again so the caller can see it.
            proc.waitFor();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Strings shorter than len come back unchanged; others are cut to len and get "...", so an
     * 80-character line with len 80 becomes 83 characters.
     */
    String limitLen(String txt, int len) {
        if (txt.length() < len)
            return txt;
        return txt.substring(0, len) + "...";
    }
}
