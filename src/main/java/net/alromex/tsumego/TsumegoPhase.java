package net.alromex.tsumego;

/**
 * Phase of a problem being solved, kept in {@link TsumegoState}.
 */
public enum TsumegoPhase {
    /** The problem is shown but not started yet. */
    STARTING,
    /** The solver is playing. */
    ONGOING,
    /** Free browsing of the problem tree. */
    FREE,
    /** A wrong answer was given. */
    WRONG,
    /** The solution is shown. */
    SHOWN,
    /** The problem was solved. */
    SOLVED,
    /** The problem is over. */
    OVER
}
