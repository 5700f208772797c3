/*
 * Holds an unchangeable clock state of time, stones and periods left; Lombok adds accessors,
 * equality, a builder and the all-field constructor.
 */
package net.alromex.gtp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Builder(toBuilder = true)
@AllArgsConstructor
@Data
public class GtpTimeLeft {

    private final float currentTimeLeft;
    private final int currentStonesLeft;
    private final int currentPeriodsLeft;

    public GtpTimeLeft(float timeLeft, int stonesLeft) {
        this.currentTimeLeft = timeLeft;
        this.currentStonesLeft = stonesLeft;
        this.currentPeriodsLeft = 0;
    }

    /**
     * True when no stone count is set, as with zero stones.
     */
    public boolean isMainTime() {
        return currentStonesLeft == 0;
    }
}
