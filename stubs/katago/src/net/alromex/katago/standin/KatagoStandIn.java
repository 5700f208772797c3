// KatagoStandIn.java -- a plain STAND-IN for the KataGo analysis engine, not KataGo; used by the tests.
package net.alromex.katago.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.alromex.engine.board.GroupBoard;
import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoResponse;
import net.alromex.sgf.BoardPosition;

/**
 * A plain stand-in for the KataGo analysis engine, for the tests: it is not KataGo and has no
 * neural network. It is started through the wrapper script {@code stubs/katago/katago} as
 * {@code katago analysis [-config f] [-model f]} (the arguments are ignored) and speaks KataGo's
 * JSON analysis protocol, one object per line on stdin and stdout.
 * <ul>
 * <li>{@code query_version} is echoed with {@link #VERSION}; {@code terminate} stops the search
 * of {@code terminateId} and is echoed.</li>
 * <li>Any other line is a query. The position is rebuilt with the project's own
 * {@link KatagoRequest#parseBoard()} (moves up to {@code analyzeTurns[0]}), and every answer is
 * computed from it, from Black's view: the ownership of each point (a stone owns its point, an
 * empty region bordered by one colour only and smaller than half the board is that colour's, any
 * other empty point leans to the colour of the nearer stones); the score is the ownership sum
 * minus komi, and the win rate a logistic function of the score. The legal moves of the side to
 * move, minus its {@code avoidMoves}, are ranked by the score after the move; the best ten are
 * reported, each with the opponent's best reply as the second move of its pv.</li>
 * <li>The search is simulated: it gains {@link #VISITS_PER_SECOND} visits a second up to
 * {@code maxVisits} (or the {@code maxTime} override), sends partial results
 * ({@code isDuringSearch:true}) every {@code reportDuringSearchEvery} seconds, and ends with
 * {@code isDuringSearch:false}; a search stopped before any visit answers {@code noResults}.</li>
 * <li>At the end of the input the running searches are stopped, and the program exits.</li>
 * </ul>
 */
public class KatagoStandIn {

    public static final String VERSION = "0.1-standin";

    public static final int VISITS_PER_SECOND = 20000;

    static final int DEFAULT_MAX_VISITS = 500;

    static final int MAX_MOVES = 10;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final PrintStream out;

    private final Map<String, Search> running = new ConcurrentHashMap<>();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    KatagoStandIn(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        KatagoStandIn standIn = new KatagoStandIn(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) {
                standIn.handle(line);
            }
        }
        standIn.stopAll();
    }

    synchronized void send(JsonElement e) {
        out.println(gson.toJson(e));
        out.flush();
    }

    void sendError(String id, String msg) {
        JsonObject err = new JsonObject();
        if (id != null) {
            err.addProperty("id", id);
        }
        err.addProperty("error", msg);
        send(err);
    }

    void handle(String line) {
        JsonObject obj;
        try {
            obj = JsonParser.parseString(line).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            sendError(null, "Could not parse json: " + e.getMessage());
            return;
        }
        String id = obj.has("id") ? obj.get("id").getAsString() : null;
        String action = obj.has("action") ? obj.get("action").getAsString() : null;
        if ("query_version".equals(action)) {
            obj.addProperty("version", VERSION);
            send(obj);
        } else if ("terminate".equals(action)) {
            Search s = running.get(obj.get("terminateId").getAsString());
            if (s != null) {
                s.cancel();
            }
            send(obj);
        } else if (action != null) {
            sendError(id, "Unknown action " + action);
        } else {
            if (id == null) {
                sendError(null, "Query without id");
                return;
            }
            KatagoRequest req;
            try {
                req = gson.fromJson(obj, KatagoRequest.class);
            } catch (JsonParseException e) {
                sendError(id, "Invalid query: " + e.getMessage());
                return;
            }
            Search s = new Search(req);
            running.put(id, s);
            pool.execute(s);
        }
    }

    void stopAll() throws InterruptedException {
        for (Search s : running.values()) {
            s.cancel();
        }
        pool.shutdown();
        pool.awaitTermination(1, TimeUnit.MINUTES);
    }

    /**
     * A legal move of the side to move and the score (Black's view) after it.
     */
    static class Candidate {
        BoardPosition pos;
        float score;
        float policy;
    }

    /**
     * One query: the position and its ranked moves are computed first; only the visits grow with
     * the simulated search time.
     */
    class Search implements Runnable {
        final KatagoRequest req;
        GroupBoard gb;
        int turn;
        float[] ownership;
        float score;
        List<Candidate> ranked;
        final List<Candidate> reported = new ArrayList<>();
        final List<BoardPosition> replies = new ArrayList<>();
        boolean cancelled;

        Search(KatagoRequest req) {
            this.req = req;
        }

        void analyse() {
            int moves = req.getMoves() != null ? req.getMoves().size() : 0;
            if (req.getAnalyzeTurns() != null && !req.getAnalyzeTurns().isEmpty()
                    && req.getAnalyzeTurns().get(0) < moves) {
                KatagoRequest.MoveList upTo = new KatagoRequest.MoveList();
                upTo.addAll(req.getMoves().subList(0, req.getAnalyzeTurns().get(0)));
                req.setMoves(upTo);
                // the side to move follows from the moves kept
                req.setInitialPlayer(null);
                moves = upTo.size();
            }
            turn = moves;
            gb = req.parseBoard();
            ownership = ownership(gb);
            score = score(ownership, gb);
            ranked = rank(gb);
            Set<BoardPosition> avoid = new HashSet<>();
            if (req.getAvoidMoves() != null) {
                for (KatagoRequest.FutureMoves fm : req.getAvoidMoves()) {
                    if (fm.getColor() == gb.getNextToPlay()) {
                        for (int i = 0; i < fm.getMoves().size(); i++) {
                            avoid.add(fm.getMoves().getPos(gb, i));
                        }
                    }
                }
            }
            for (Candidate c : ranked) {
                if (reported.size() < MAX_MOVES && !avoid.contains(c.pos)) {
                    reported.add(c);
                }
            }
            for (Candidate c : reported) {
                GroupBoard after = gb.clone();
                after.makeMove(c.pos, gb.getNextToPlay());
                List<Candidate> answers = rank(after);
                replies.add(answers.isEmpty() ? null : answers.get(0).pos);
            }
        }

        synchronized void cancel() {
            cancelled = true;
            notifyAll();
        }

        @Override
        public void run() {
            try {
                long start = System.nanoTime();
                analyse();
                double elapsed = search(start);
                send(response(visits(elapsed), false));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                sendError(req.getId(), "Invalid query: " + e);
            } finally {
                running.remove(req.getId(), this);
            }
        }

        /**
         * Waits until the search time is over or the search is cancelled, sending the partial
         * results on the way; returns the search time, in ms.
         */
        synchronized double search(long start) throws InterruptedException {
            double endMs = total() * 1000.0 / VISITS_PER_SECOND;
            if (req.getOverrideSettings() != null
                    && req.getOverrideSettings().get(KatagoRequest.maxTime) instanceof Number) {
                endMs = Math.min(endMs, ((Number) req.getOverrideSettings().get(KatagoRequest.maxTime)).doubleValue() * 1000);
            }
            Float every = req.getReportDuringSearchEvery();
            double everyMs = every != null && every > 0 ? every * 1000.0 : Double.POSITIVE_INFINITY;
            double nextReport = everyMs;
            double elapsed = (System.nanoTime() - start) / 1e6;
            while (!cancelled && elapsed < endMs) {
                long wait = (long) Math.ceil(Math.min(nextReport, endMs) - elapsed);
                if (wait > 0) {
                    wait(wait);
                }
                elapsed = (System.nanoTime() - start) / 1e6;
                if (!cancelled && elapsed >= nextReport && elapsed < endMs) {
                    send(response(visits(elapsed), true));
                    nextReport += everyMs;
                }
            }
            return Math.min(elapsed, endMs);
        }

        int visits(double elapsedMs) {
            return (int) Math.min(total(), Math.round(elapsedMs * VISITS_PER_SECOND / 1000));
        }

        int total() {
            return req.getMaxVisits() != null ? req.getMaxVisits() : DEFAULT_MAX_VISITS;
        }

        /**
         * The answer after the given visits: they are shared among the reported moves, halving
         * from the best one, which also takes the remainder.
         */
        JsonObject response(int visits, boolean duringSearch) {
            KatagoResponse resp = new KatagoResponse();
            resp.setId(req.getId());
            resp.setDuringSearch(duringSearch);
            resp.setTurnNumber(turn);
            if (visits == 0) {
                JsonObject none = gson.toJsonTree(resp).getAsJsonObject();
                none.addProperty("noResults", true);
                return none;
            }
            int[] share = new int[reported.size()];
            int given = 0;
            for (int i = 0; i < share.length; i++) {
                share[i] = (int) (visits / Math.pow(2, i + 1));
                given += share[i];
            }
            if (share.length > 0) {
                share[0] += visits - given;
            }
            List<KatagoResponse.MoveInfo> infos = new ArrayList<>();
            for (int i = 0; i < share.length && share[i] > 0; i++) {
                Candidate c = reported.get(i);
                KatagoResponse.MoveInfo mi = info(c.score, share[i]);
                mi.setMove(KatagoRequest.makePos(gb, c.pos));
                mi.setPrior(c.policy);
                mi.setOrder(i);
                List<String> pv = new ArrayList<>(List.of(mi.getMove()));
                List<Integer> pvVisits = new ArrayList<>(List.of(share[i]));
                if (replies.get(i) != null) {
                    pv.add(KatagoRequest.makePos(gb, replies.get(i)));
                    pvVisits.add(share[i] / 2);
                }
                mi.setPv(pv);
                if (Boolean.TRUE.equals(req.getIncludePVVisits())) {
                    mi.setPvVisits(pvVisits);
                }
                infos.add(mi);
            }
            resp.setMoveInfos(infos);
            resp.setRootInfo(info(score, visits));
            if (Boolean.TRUE.equals(req.getIncludeOwnership())) {
                resp.setOwnership(ownership);
            }
            if (Boolean.TRUE.equals(req.getIncludePolicy())) {
                float[] policy = new float[gb.getXSize() * gb.getYSize() + 1];
                Arrays.fill(policy, -1);
                policy[policy.length - 1] = 0;
                for (Candidate c : ranked) {
                    policy[c.pos.getX() + gb.getXSize() * c.pos.getY()] = c.policy;
                }
                resp.setPolicy(policy);
            }
            return gson.toJsonTree(resp).getAsJsonObject();
        }
    }

    static KatagoResponse.MoveInfo info(float score, int visits) {
        KatagoResponse.MoveInfo mi = new KatagoResponse.MoveInfo();
        mi.setVisits(visits);
        mi.setScoreLead(score);
        mi.setScoreSelfplay(score);
        mi.setWinrate(winrate(score));
        return mi;
    }

    static float winrate(float score) {
        return (float) (1 / (1 + Math.exp(-score / 5)));
    }

    static float score(float[] ownership, GroupBoard gb) {
        float sum = 0;
        for (float o : ownership) {
            sum += o;
        }
        return sum - gb.getKomi2() / 2f;
    }

    /**
     * The legal moves of the side to move, best first for that side, each with the score after
     * it and a policy falling linearly with the rank (summing to 1). Equal scores prefer the
     * fourth line, then the board order.
     */
    static List<Candidate> rank(GroupBoard gb) {
        int color = gb.getNextToPlay();
        List<Candidate> res = new ArrayList<>();
        for (BoardPosition pos : gb.getAllLegal()) {
            GroupBoard after = gb.clone();
            after.makeMove(pos, color);
            Candidate c = new Candidate();
            c.pos = pos;
            c.score = score(ownership(after), after);
            res.add(c);
        }
        int xs = gb.getXSize();
        int ys = gb.getYSize();
        res.sort(Comparator.<Candidate>comparingDouble(c -> color == 1 ? -c.score : c.score)
                .thenComparingInt(c -> Math.abs(3 - Math.min(Math.min(c.pos.getX(), xs - 1 - c.pos.getX()),
                        Math.min(c.pos.getY(), ys - 1 - c.pos.getY()))))
                .thenComparingInt(c -> c.pos.getY() * xs + c.pos.getX()));
        int n = res.size();
        for (int i = 0; i < n; i++) {
            res.get(i).policy = 2f * (n - i) / (n * (n + 1f));
        }
        return res;
    }

    /**
     * Ownership from Black's view (+1 black), index x + xSize * y.
     */
    static float[] ownership(GroupBoard gb) {
        int xs = gb.getXSize();
        int ys = gb.getYSize();
        int n = xs * ys;
        int[] color = new int[n];
        for (int y = 0; y < ys; y++) {
            for (int x = 0; x < xs; x++) {
                color[x + xs * y] = gb.getMoveColor(x, y);
            }
        }
        int[] distBlack = distances(color, 1, xs, ys);
        int[] distWhite = distances(color, 2, xs, ys);
        float[] own = new float[n];
        boolean[] seen = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (color[i] != 0) {
                own[i] = color[i] == 1 ? 1 : -1;
            } else if (!seen[i]) {
                List<Integer> region = new ArrayList<>();
                int borders = 0;
                ArrayDeque<Integer> todo = new ArrayDeque<>(List.of(i));
                seen[i] = true;
                while (!todo.isEmpty()) {
                    int p = todo.pop();
                    region.add(p);
                    for (int q : neighbours(p, xs, ys)) {
                        if (color[q] != 0) {
                            borders |= color[q];
                        } else if (!seen[q]) {
                            seen[q] = true;
                            todo.push(q);
                        }
                    }
                }
                boolean surrounded = (borders == 1 || borders == 2) && 2 * region.size() < n;
                for (int p : region) {
                    own[p] = surrounded ? (borders == 1 ? 1 : -1)
                            : (float) Math.tanh((distWhite[p] - distBlack[p]) / 2.0);
                }
            }
        }
        return own;
    }

    /**
     * Steps from each point to the nearest stone of the colour; a large number when there is none.
     */
    static int[] distances(int[] color, int c, int xs, int ys) {
        int[] dist = new int[color.length];
        Arrays.fill(dist, 4 * color.length);
        ArrayDeque<Integer> todo = new ArrayDeque<>();
        for (int i = 0; i < color.length; i++) {
            if (color[i] == c) {
                dist[i] = 0;
                todo.add(i);
            }
        }
        while (!todo.isEmpty()) {
            int p = todo.poll();
            for (int q : neighbours(p, xs, ys)) {
                if (dist[q] > dist[p] + 1) {
                    dist[q] = dist[p] + 1;
                    todo.add(q);
                }
            }
        }
        return dist;
    }

    static List<Integer> neighbours(int p, int xs, int ys) {
        int x = p % xs;
        int y = p / xs;
        List<Integer> res = new ArrayList<>(4);
        if (x > 0) {
            res.add(p - 1);
        }
        if (x < xs - 1) {
            res.add(p + 1);
        }
        if (y > 0) {
            res.add(p - xs);
        }
        if (y < ys - 1) {
            res.add(p + xs);
        }
        return res;
    }
}
