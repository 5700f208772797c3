/*
 * Tracks one level's play record: attempts, wins, losses and an enabled flag, on top of the
 * identity copied from a LevelSpec. toString writes the counts as "attempts-wins-losses", and
 * parse reads that text back, taking the identity from the spec it is given. The enabled flag is
 * not part of this text.
 */
package net.alromex.engine.levels;

import java.util.Locale;

public class LevelState extends LevelBase {
    private boolean enabled = true;
    private int attempts;
    private int wins;
    private int losses;

    public LevelState(LevelSpec levelSpec) {
        super(levelSpec);
    }

    public LevelState(LevelSpec levelSpec, int attempts, int wins, int losses) {
        super(levelSpec);
        this.attempts = attempts;
        this.wins = wins;
        this.losses = losses;
    }

    public LevelState(LevelSpec levelSpec, boolean enabled) {
        super(levelSpec);
        this.enabled = enabled;
    }

    /**
     * Example: "5-2-3" gives 5 attempts, 2 wins and 3 losses, with enabled left true. Fewer than
     * three parts, or a part that is not a number, throws.
     */
    public static LevelState parse(LevelSpec levelSpec, String text) {
        String[] txt = text.split("-");
        int a = Integer.parseInt(txt[0]);
        int w = Integer.parseInt(txt[1]);
        int l = Integer.parseInt(txt[2]);
        return new LevelState(levelSpec, a, w, l);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%d-%d-%d", attempts, wins, losses);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getAttempts() { return attempts; }

    public void setAttempts(int attempts) { this.attempts = attempts; }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getLosses() { return losses; }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    /**
     * Sums both records' counts into this one. The level stays enabled if either side is enabled.
     */
    public void mergeState(LevelState other) {
        setWins(other.getWins() + getWins());
        setLosses(other.getLosses() + getLosses());
        setAttempts(other.getAttempts() + getAttempts());
        setEnabled(other.isEnabled() || this.isEnabled());
    }
}
