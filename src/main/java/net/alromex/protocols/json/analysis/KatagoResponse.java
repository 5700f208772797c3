package net.alromex.protocols.json.analysis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.analysis.Scoring;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;
import net.alromex.sgf.property.PolicyEvaluation;
import net.alromex.util.NoObfuscation;

/**
 * One line of the KataGo analysis engine's output, read by plain Gson, so the field names are
 * KataGo's keys. Win rates, scores and ownership are taken as Black's view
 * (reportAnalysisWinratesAs=BLACK). Ownership and policy run row by row from the top row, so
 * point (x, y) is at index x + xSize * y; policy has one more entry, for the pass.
 */
@Data
@NoArgsConstructor
public class KatagoResponse implements NoObfuscation {

    /**
     * Ownership above this value gives the point to black, below its negative to white.
     */
    public static final float OWNER_LIMIT = 0.5f;

    /**
     * One entry of moveInfos, and also rootInfo (which has no move, order or pv).
     */
    @Data
    @NoArgsConstructor
    public static class MoveInfo implements NoObfuscation {
        private String move;
        private int visits;
        private float winrate;
        private float scoreLead;
        private float scoreSelfplay;
        private float prior;
        private int order;
        private List<String> pv;
        private List<Integer> pvVisits;
    }

    private String id;
    /**
     * True on the partial results sent while the search runs; absent, so false, on the last one.
     */
    private boolean isDuringSearch;
    private int turnNumber;
    private List<MoveInfo> moveInfos;
    private MoveInfo rootInfo;
    private float[] ownership;
    private float[] policy;
    /**
     * Answer to the query_version action.
     */
    private String version;
    /**
     * A warning about a query, sent before its results.
     */
    private String warning;
    /**
     * An error; general errors carry no id.
     */
    private String error;

    /**
     * Owner of every point of the board from the ownership: 1 black, 2 white, 0 none.
     */
    public Scoring getScoring(GroupBoard gb) {
        Map<BoardPosition, Integer> area = new HashMap<>();
        for (int y = 0; y < gb.getYSize(); y++) {
            for (int x = 0; x < gb.getXSize(); x++) {
                float own = ownership[x + gb.getXSize() * y];
                area.put(BoardPosition.getPosition(x, y), own > OWNER_LIMIT ? 1 : own < -OWNER_LIMIT ? 2 : 0);
            }
        }
        return new Scoring(area);
    }

    /**
     * The root evaluation, keyed by the board hash that GroupBoard.isCorrectHash checks, with the
     * policy values when the response has them. Null when there is no root info, as on a query
     * terminated before any result.
     */
    public NodeEvaluation getRootEvaluation(GroupBoard gb) {
        if (rootInfo == null) {
            return null;
        }
        MoveEvaluation eval = MoveEvaluation.builder()
                .visits(rootInfo.getVisits())
                .wr(rootInfo.getWinrate())
                .score(rootInfo.getScoreLead())
                .build();
        Map<BoardPosition, PolicyEvaluation> positions = null;
        if (policy != null) {
            positions = new HashMap<>();
            for (int y = 0; y < gb.getYSize(); y++) {
                for (int x = 0; x < gb.getXSize(); x++) {
                    float p = policy[x + gb.getXSize() * y];
                    // Illegal points have a negative policy.
                    if (p >= 0) {
                        positions.put(BoardPosition.getPosition(x, y), new PolicyEvaluation(p));
                    }
                }
            }
        }
        return new NodeEvaluation(gb.getNearHistoryHash(), gb.getKomi2() / 2f, eval, positions);
    }

    /**
     * The evaluated moves in KataGo's order, leaving out those with fewer than minVisits visits.
     * Each principal variation starts with the side to move on gb and alternates colours. With
     * manual (a search restricted to some first moves) the visits are counted as extra visits.
     * Null when the response has no move infos.
     */
    public LinkedHashMap<BoardPosition, MoveEvaluation> getMoveEvaluations(GroupBoard gb, boolean manual,
                                                                       int minVisits) {
        if (moveInfos == null) {
            return null;
        }
        List<MoveInfo> infos = new ArrayList<>(moveInfos);
        infos.sort(Comparator.comparingInt(MoveInfo::getOrder));
        LinkedHashMap<BoardPosition, MoveEvaluation> res = new LinkedHashMap<>();
        for (MoveInfo mi : infos) {
            if (mi.getVisits() < minVisits) {
                continue;
            }
            List<MoveEvaluation.MoveSeq> seq = new ArrayList<>();
            if (mi.getPv() != null) {
                int color = gb.getNextToPlay();
                for (int i = 0; i < mi.getPv().size(); i++) {
                    int v = mi.getPvVisits() != null && i < mi.getPvVisits().size() ? mi.getPvVisits().get(i) : 0;
                    seq.add(new MoveEvaluation.MoveSeq(v, color, KatagoRequest.parsePos(gb, mi.getPv().get(i)), 0));
                    color = SGFUtil.getAlternateColor(color);
                }
            }
            MoveEvaluation.MoveEvaluationBuilder me = MoveEvaluation.builder()
                    .wr(mi.getWinrate())
                    .score(mi.getScoreLead())
                    .seq(seq);
            if (manual) {
                me.extVisit(mi.getVisits());
            } else {
                me.visits(mi.getVisits());
            }
            res.put(KatagoRequest.parsePos(gb, mi.getMove()), me.build());
        }
        return res;
    }
}
