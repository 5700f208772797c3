/*
 * Holds the changing progress of one problem session: phase, sticky flags, solved and refuted
 * counters, and a stack of visited nodes over a GameCursor that it moves as the stack changes. The
 * head of the stack is the node being shown: gotoDown pushes there and stackPop removes from
 * there, while the last element is the base that gotoTop returns to. For JSON storage, packStack
 * turns the nodes into int[] locations and unpackStack rebuilds them against a new cursor, as the
 * node list and cursor are transient.
 */
package net.alromex.tsumego;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.GameCursor;
import net.alromex.util.NoObfuscation;

public class TsumegoState implements NoObfuscation {
    //stats
    @Getter @Setter
    int solvedCounter;
    @Getter @Setter
    int refutedCounter;

    @Getter
    private TsumegoPhase phase = TsumegoPhase.STARTING;

    /**
     * Once set by setPhase, these flags stay set after the phase moves on; only reset or the
     * protected setters clear them.
     */
    @Getter @Setter(AccessLevel.PROTECTED)
    private boolean showingCorrect;
    @Getter @Setter(AccessLevel.PROTECTED)
    private boolean tsumegoSolved;
    @Getter @Setter(AccessLevel.PROTECTED)
    private boolean tsumegoOver;
    @Getter @Setter(AccessLevel.PROTECTED)
    private boolean showedCorrect;

    /**
     * Filled only between packStack and unpackStack; it is the form of the stack that gets written
     * out.
     */
    private List<int[]> serializedStack;
    private transient LinkedList<Node> visitStack;
    @Getter
    private transient GameCursor cursor;

    /**
     * Starts in STARTING with no stack; getVisitStack creates the stack on first use.
     */
    public TsumegoState(GameCursor c) {
        this.cursor = c;
    }

    protected void packStack() {
        serializedStack = new ArrayList<>();
        if ( visitStack != null ) {
            for (Node n : visitStack) {
                // Nodes with no location are dropped, so the restored stack can be shorter than
                // the saved one.
                int[] pos = Game.getLocationToInt(n);
                if ( pos != null ) {
                    serializedStack.add(pos);
                }
            }
        }
    }

    /**
     * The cursor is set without setCursor, so the saved phase, flags and counters are kept.
     * Locations that no longer resolve in this game are skipped.
     */
    protected void unpackStack(GameCursor cursor) {
        Game g = cursor.getGame();
        visitStack = new LinkedList<>();
        this.cursor = cursor;
        for (int[] pos : serializedStack) {
            Node n = (Node)g.getIntToLocation(pos);
            if ( n != null ) {
                visitStack.add(n);
            }
        }
        // Cleared so the packed copy is not kept next to the live stack.
        serializedStack = null;
    }

    //TODO this may change depending on variation; maybe pack phase?
    public boolean isStarting() {
        return phase == TsumegoPhase.STARTING;
    }

    public boolean isFreeBrowse() {
        return phase == TsumegoPhase.FREE;
    }

    public boolean isOngoing() {
        return phase == TsumegoPhase.ONGOING;
    }

    public boolean isWrong() {
        return phase == TsumegoPhase.WRONG;
    }

    public boolean isShowCorrect() {
        return phase == TsumegoPhase.SHOWN;
    }

    public boolean isPhaseOver() {
        return phase == TsumegoPhase.OVER;
    }

    public boolean isPhaseSolved() {
        return phase == TsumegoPhase.SOLVED;
    }

    public void reset() {
        phase = TsumegoPhase.STARTING;
        showedCorrect = false;
        showingCorrect = false;
        tsumegoSolved = false;
        tsumegoOver = false;
        solvedCounter = 0;
        refutedCounter = 0;
    }

    /**
     * Each change sets at most one group of flags and clears none. Example: going SHOWN and then
     * ONGOING leaves showedCorrect and showingCorrect true.
     */
    protected void setPhase(TsumegoPhase phase) {
        this.phase = phase;
        if ( isPhaseOver() ) {
            tsumegoOver = true;
        } else if ( isShowCorrect() ) {
            showedCorrect = true;
            showingCorrect = true;
        } else if ( isPhaseSolved() ) {
            tsumegoSolved = true;
        }
    }

    /**
     * Taking a new cursor drops the visit stack and resets the phase, flags and counters.
     */
    void setCursor(GameCursor cursor) {
        this.cursor = cursor;
        if ( visitStack != null ) {
            visitStack.clear();
        }
        reset();
    }

    public Node currentNode() {
        return cursor.getCurrentNode();
    }

    public Game currentGame() {
        return cursor.getGame();
    }

    public int nextMoveColor() {
        return cursor.getNextMoveColor();
    }

    public void moveTo(Node loc) {
        cursor.setCurrentLocation(loc);
    }

    public LinkedList<Node> getVisitStack() {
        if ( visitStack == null ) {
            visitStack = new LinkedList<>();
        }
        return visitStack;
    }

    /**
     * Returns the last element, the earliest entry still held, not the current node; an existing
     * but empty stack makes getLast throw NoSuchElementException.
     */
    public Node getStackTop() {
        if ( visitStack == null ) {
            return null;
        }
        return visitStack.getLast();
    }

    /**
     * Restarts from the base node, leaving it as the only entry and moving the cursor there;
     * returns false only when no stack was ever created.
     */
    public boolean gotoTop() {
        if ( visitStack == null ) {
            return false;
        }
        restartStack(visitStack.getLast());
        return true;
    }

    public void restartStack(Node n) {
        if ( n == null ) {
            throw new IllegalArgumentException("Node cannot be null");
        }
        // Clearing first makes the node both head and base of the stack.
        getVisitStack().clear();
        getVisitStack().add(n);
        moveTo(n);
    }

    public void gotoDown(Node n) {
        if ( n == null ) {
            throw new IllegalArgumentException("Node cannot be null");
        }
        getVisitStack().addFirst(n);
        moveTo(n);
    }

    /**
     * Never removes the last entry: with one entry or none it returns null and changes nothing. It
     * does not move the cursor; refreshLocation does that. Example: [c, b, a] becomes [b, a] and b
     * is returned.
     */
    public Node stackPop() {
        LinkedList<Node> stack = getVisitStack();
        if ( stack.size() > 1 ) {
            stack.removeFirst();
            return stack.getFirst();
        }
        return null;
    }

    public void refreshLocation() {
        // Moves the cursor to the head of the stack, so the stack must hold at least one node.
        moveTo(getVisitStack().getFirst());
    }
}
