/*
 * Builds analysis requests and turns response streams into scoring and search results.
 * createAnalysisSearchPair makes up to two requests: a main search whose root-noise width depends
 * on the iteration count, and an extra search with wide noise and an avoid-moves list built from
 * the permitted first moves. searchBoard with a request list runs them together and merges the
 * latest result of each into one SearchAnalysis. scoreBoard maps responses to Scoring, and
 * createEngineResponse turns one response into a result string and a dead-stone list.
 */
package net.alromex.katago;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.alromex.analysis.Scoring;
import net.alromex.analysis.SearchAnalysis;
import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoRequest.FutureMoves;
import net.alromex.protocols.json.analysis.KatagoRequest.KatagoRequestBuilder;
import net.alromex.protocols.json.analysis.KatagoRequest.PositionList;
import net.alromex.protocols.json.analysis.KatagoResponse;
import net.alromex.protocols.json.analysis.ScoreAreas;
import net.alromex.protocols.json.analysis.ScoreRequest;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.property.GameRule;
import net.alromex.util.StaticUtils;

public class KataUtils {
    public static final float ROOT_WIDTH_DEFAULT = 0.06f;
    public static final float ROOT_WIDTH_WIDE = 0.15f;

    /**
     * The width is taken from StaticUtils.interpolateClipped over 10 to 120 iterations, between
     * ROOT_WIDTH_WIDE and ROOT_WIDTH_DEFAULT.
     */
    static float mainSearchWidth(int iterations) {
        return (float) StaticUtils.interpolateClipped(10, 120, ROOT_WIDTH_WIDE, ROOT_WIDTH_DEFAULT, iterations);
    }

    public static KatagoRequestBuilder createAnalysisSearch(GroupBoard gb, GameRule gr,
                                                            float rootWidth, int iters, Collection<BoardPosition> permittedFirst,
                                                            Float updateFreq) {
        return createAnalysisSearch(gb, gr, rootWidth, iters, permittedFirst, updateFreq, null);
    }

    public static KatagoRequestBuilder createAnalysisSearch(GroupBoard gb, GameRule gr,
                                                            float rootWidth, int iters, Collection<BoardPosition> permittedFirst,
                                                            Float updateFreq, Float maxTime) {
        RuleSet rule =
                gr != null ? RuleSet.getRuleSet(gr) : null;
        // The board's own rule set is used when gr is null or RuleSet.getRuleSet gives null for
        // it.
        if (rule == null) {
            rule = gb.getRuleSet();
        }
        // Copied into a HashMap because Map.of is immutable and maxTime may still be added.
        Map<String, Object> override = new HashMap<>(Map.of("wideRootNoise", rootWidth));
        if (maxTime != null) {
            override.put("maxTime", maxTime);
        }
        KatagoRequestBuilder builder = KatagoRequest.createSearchRequest(gb, iters).includeOwnership(true).
                includePVVisits(true).rules(rule.getName().toLowerCase()).
                overrideSettings(override);
        if (updateFreq != null) {
            builder.reportDuringSearchEvery(updateFreq);
        }
        if (permittedFirst != null) {
            PositionList posList = KatagoRequest.createInvPositionList(gb, permittedFirst);
            // The same position list is given for both colours, so it applies whichever side is to
            // move.
            FutureMoves fmovesb = new FutureMoves("B", posList, 1);
            FutureMoves fmovesw = new FutureMoves("W", posList, 1);
            List<FutureMoves> avoidMoves =
                    new ArrayList<>();
            avoidMoves.add(fmovesb);
            avoidMoves.add(fmovesw);
            builder.avoidMoves(avoidMoves);
        }
        return builder;
    }

    public static Observable<Scoring> scoreBoard(AbstractKata kata, ScoreRequest sreq, int iterations) {
        GroupBoard gb = sreq.getGame();
        KatagoRequestBuilder builder =
                KatagoRequest.createSearchRequest(gb, iterations);
        return kata.doKatagoAnalysis(builder.build())
                .map(res -> res.getScoring(gb));
    }

    public static Observable<ScoreAreas> scoreBoardArea(AbstractKata kata, ScoreRequest sreq, int iterations) {
        return scoreBoard(kata, sreq, iterations)
                .map(t -> t.getScoreAreas());
    }


    public static Observable<SearchAnalysis> searchBoard(AbstractKata kata, GroupBoard gb, KatagoRequest req) {
        // Requests with an avoid or allow list are passed on as manual; the last argument is 2
        // above 10 max visits and 1 otherwise, e.g. 10 gives 1 and 11 gives 2.
        boolean manual = req.getAvoidMoves() != null || req.getAllowMoves() != null;
        Observable<KatagoResponse> resp = kata.doKatagoAnalysis(req);

        return resp.map(t -> new SearchAnalysis(
                t.getRootEvaluation(gb),
                t.getMoveEvaluations(gb, manual,
                        req.getMaxVisits() > 10 ? 2 : 1)));
    }

    public static Observable<SearchAnalysis> searchBoard(AbstractKata kata, List<KatagoRequest> reqs,
                                                         GroupBoard gb) {
        // Each stream starts with an empty SearchAnalysis, so combineLatest emits as soon as any
        // one request reports rather than waiting for all of them.
        List<Observable<SearchAnalysis>> obs =
                reqs.stream().map(
                                req -> searchBoard(kata, gb, req)
                                        .startWithItem(new SearchAnalysis()))
                        .collect(Collectors.toList());
        if (obs.size() == 1) {
            // just one so merge not needed; its empty start is dropped as in the merged stream
            return obs.get(0).filter(t -> t.getRoot() != null);
        } else {
            // An empty request list gives a stream that completes with no item.
            return Observable.combineLatest(obs, sas -> {
                SearchAnalysis sa = null;
                // The first request's latest snapshot is the base, and the others are merged into
                // it in list order.
                for (Object obj : sas) {
                    var s = (SearchAnalysis) obj;
                    if (sa == null) {
                        sa = s;
                    } else {
                        sa.merge(s);
                    }
                }
                return sa;
            }).filter(t -> t.getRoot() != null);
        }
    }

    public static List<KatagoRequest> createAnalysisSearchPair(GroupBoard gb, GameRule gr,
                                                               int iters, Collection<BoardPosition> permittedFirst,
                                                               int itersExtra, Float updateFreq, Float maxTime,
                                                               boolean incPolicy) {
        List<KatagoRequest> requests = new ArrayList<>();
        // The main search is added only for a positive iteration count, and only it carries the
        // includePolicy flag.
        if (iters > 0) {
            final var builder =
                    createAnalysisSearch(gb, gr, mainSearchWidth(iters), iters, null, updateFreq, maxTime);
            builder.includePolicy(incPolicy);
            requests.add(builder.build());
        }
        // The extra search needs a positive count and a non-empty permitted set, so the result can
        // hold zero, one or two requests.
        if (itersExtra > 0 && permittedFirst != null && permittedFirst.size() > 0) {
            final var builder =
                    createAnalysisSearch(gb, gr, ROOT_WIDTH_WIDE, itersExtra, permittedFirst, updateFreq, maxTime);
            requests.add(builder.build());
        }
        return requests;
    }


    public static Observable<SearchAnalysis> searchBoards(AbstractKata kata,
                                                          Map<KatagoRequest, GroupBoard> reqs) {
        // Unlike the list overload, each board's results are interleaved by merge, not combined
        // into one analysis.
        List<Observable<SearchAnalysis>> obs =
                reqs.entrySet().stream().map(entry ->
                        searchBoard(kata, entry.getValue(), entry.getKey())).collect(Collectors.toList());
        if (obs.size()  == 1) {
            return obs.get(0);
        } else {
            return Observable.merge(obs);
        }
    }


    public static EngineResultInfo createEngineResponse(GroupBoard board, KatagoResponse resp) {
        KatagoResponse.MoveInfo root = resp.getRootInfo();
        float winRate = root.getWinrate();
        float score = root.getScoreSelfplay();
        // A win rate above 0.8 with a score under 0.5 is reported as B+0.5, and below 0.2 with a
        // score over -0.5 as W+0.5.
        if (winRate > 0.8 && score < 0.5) {
            score = 0.5f;
        } else if (winRate < 0.2 && score > -0.5) {
            score = -0.5f;
        } else if ((board.getKomi2() & 1) == 1) {
            // should round to half result (on .5 zone)
            score = Math.round(score - 0.5) + 0.5f;
        } else {
            score = Math.round(score);
        }
        String scoreStr = String.format("%.1f", Math.abs(score));
        // After rounding, 0 gives "Jigo", 0.5 gives "B+0.5" and -3 gives "W+3.0".
        String res = score > 0.2 ? "B+" + scoreStr :
                score < -0.2 ? "W+" + scoreStr : "Jigo";
        // Both lists stay null when the response has no ownership data.
        List<BoardPosition> dead = null;
        List<BoardPosition> seki = null;
        if (resp.getOwnership() != null) {
            dead = new ArrayList<>();
            seki = new ArrayList<>();
            float[] owners = resp.getOwnership();
            for (int x = 0; x < board.getXSize(); x++) {
                for (int y = 0; y < board.getYSize(); y++) {
                    // Ownership is stored row by row, so on a 19-wide board point (3, 2) is at
                    // index 3 + 19 * 2 = 41; a black stone below -0.5 or a white stone above 0.5
                    // counts as dead, and exactly ±0.5 does not.
                    float own = owners[x + board.getXSize() * (y)];
                    int c = board.getMoveColor(x, y);
                    // 1 is black, 2 is white
                    if (own < -0.5 && c == 1 || own > 0.5 && c == 2) {
                        dead.add(BoardPosition.getPosition(x, y));
                    }
                }
            }
        }
        return new EngineResultInfo(res, dead, seki);
    }
}
