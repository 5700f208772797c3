/*
 * Tests SyncEngine's blocking request calls against an engine that posts its reply from inside the
 * request method itself, so the reply arrives before SyncEngine starts to wait. InstantEngine
 * answers each move request with a move at (3,3) and each result request with a resignation, and
 * it stays silent once its closed flag is set. Everything runs under a ten second preemptive
 * timeout, so a lost reply fails the test instead of hanging it.
 */
package net.alromex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardMove;

class SyncEngineTest {

    /** An engine in this process that answers before the request call returns. */
    static class InstantEngine extends AbstractEngineInterface {
        /**
         * Set by the test after messageClosed; while it is true, move requests get no reply at
         * all.
         */
        boolean closed;

        @Override
        public void sessionInit(Game g, Map<String, String> settings) {
        }

        @Override
        public void sessionStop() {
        }

        @Override
        public boolean isEngineSetup() {
            return true;
        }

        @Override
        public void sessionSetMove(EngineSetRequestInfo move) {
        }

        @Override
        public void sessionMoveRequest(EngineMoveRequestInfo move) {
            if (closed) {
                return;
            }
            messageMove(new EngineMoveResponseInfo(new BoardMove(move.getColor(), BoardPosition.getPosition(3, 3))));
        }

        @Override
        public void sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next) {
            sessionMoveRequest(next);
        }

        @Override
        public void sessionResultRequest() {
            // Answering a result request with a resignation makes sync.sessionResultRequest return
            // null and engineResigned return true.
            messageResign(2);
        }
    }

    @Test
    void replyBeforeTheWaitIsNotLost() {
        InstantEngine e = new InstantEngine();
        SyncEngine sync = new SyncEngine(e);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertEquals(BoardPosition.getPosition(3, 3), sync.sessionMoveRequest(new EngineMoveRequestInfo(1)).move.getPosition());
            assertNull(sync.sessionResultRequest());
            assertTrue(sync.engineResigned());
            // An engine that closed earlier answers nothing more; the request returns at once.
            e.messageClosed(0);
            // The closed message is posted before the flag is set, so SyncEngine already knows of
            // the exit when the next request gets no answer, and that request must return null
            // instead of waiting.
            e.closed = true;
            assertNull(sync.sessionMoveRequest(new EngineMoveRequestInfo(2)));
            assertTrue(sync.engineExit());
        });
    }
}
