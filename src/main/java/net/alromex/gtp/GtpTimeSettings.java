package net.alromex.gtp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class GtpTimeSettings {
    
    @Getter
    private final int mainTime;
    
    @Getter
    private final float byoYomiTime;
    
    @Getter
    private final int byoYomiStones;
    
    @Getter
    private final int byoYomiCount;

    public GtpTimeSettings(int mtime, float btime,int bstones) {
        this(mtime, btime, bstones, 1);
    }
            
    /**
     * Parses the format written by timeSpec(): "main,byoYomiTime,stones,count". Missing fields
     * default to 0, 0 and 1. For example "600,30,5" gives 600, 30.0, 5, 1. A non-numeric field
     * throws NumberFormatException.
     */
    public GtpTimeSettings(String timeSpec) {
        String[] pars = timeSpec.split(",");
        mainTime = Integer.parseInt(pars[0]);
        byoYomiTime = (pars.length>1) ? Float.parseFloat(pars[1]) : 0;
        byoYomiStones = (pars.length>2) ? Integer.parseInt(pars[2]) : 0;
        byoYomiCount = (pars.length>3) ? Integer.parseInt(pars[3]) : 1;
    }
    
    public boolean isMainTime() { return mainTime>0;}
    public boolean isAbsolute() { return (byoYomiTime==0)&&(mainTime>0); }
    public boolean isNone() {return mainTime==0 && byoYomiStones==0;}
    public boolean isByoYomi() {return (byoYomiStones>0) && (byoYomiTime>0); }
    
    public float getByoYomiPerMove() {
        // Math.max guards against division by zero when stones is 0. For example 60 s over 25
        // stones gives 2.4 s per move.
        return byoYomiTime/Math.max(1, byoYomiStones);
    }
    
    public GtpTimeLeft getInitialTime() {
        // null means no clock. With main time the clock starts there; otherwise it starts directly
        // in byo-yomi.
        if ( isNone()) return null;
        if ( isMainTime()) {
            return new GtpTimeLeft(mainTime, 0);
        } 
        return new GtpTimeLeft(byoYomiTime, byoYomiStones, byoYomiCount);
    }

    public GtpTimeLeft getFirstByoYomi() {
        if ( isByoYomi()) {
            return new GtpTimeLeft(byoYomiTime, byoYomiStones, byoYomiCount);
        } 
        return null;
    }
    
    /**
     * Returns the clock after spending consume seconds, or null when time has run out. Overflow
     * beyond main time carries into the first byo-yomi period. Without byo-yomi that overflow ends
     * the clock.
     */
    public GtpTimeLeft consumeTime(GtpTimeLeft left, float consume) {
        if ( left==null ) return null;
        if ( left.isMainTime()) {
            if ( consume < left.getCurrentTimeLeft()) {
                return left.toBuilder()
                    .currentTimeLeft(left.getCurrentTimeLeft()-consume)
                    .build();
            } else {
                consume -= left.getCurrentTimeLeft();
                left = getFirstByoYomi();
            }
        }
        if ( left==null ) return null;
        if ( consume < left.getCurrentTimeLeft()) {
            // With more stones left, time and one stone are deducted.
            if ( left.getCurrentStonesLeft()>1) {
                return left.toBuilder()
                    .currentTimeLeft(left.getCurrentTimeLeft()-consume)
                    .currentStonesLeft(left.getCurrentStonesLeft()-1)
                    .build();
            } else {
                // The last stone of the period was played in time, so the period restarts at full
                // time and stones and no period is lost.
                return left.toBuilder()
                    .currentTimeLeft(byoYomiTime)
                    .currentStonesLeft(byoYomiStones)
                    .build();
            }
        } else {
            // Overrunning loses the current period plus one more for each full byoYomiTime of
            // overrun. For example, with 3 s left, byoYomiTime 10 and consume 25: 1 + (int)(22/10)
            // = 3 periods.
            int usedPeriods = 1 + (int)((consume - left.getCurrentTimeLeft()) / byoYomiTime);
            if ( left.getCurrentPeriodsLeft() <= usedPeriods ) {
                return null; // out of byo-yomi periods
            } else {
                return left.toBuilder()
                    .currentTimeLeft(byoYomiTime)
                    .currentStonesLeft(byoYomiStones)
                    .currentPeriodsLeft(left.getCurrentPeriodsLeft()-usedPeriods)
                    .build();
            }            
        }
    }
    
    /**
     * The Kgs time setting, based on Kgs-time_settings

Command: kgs-time_settings TIME_TYPE [MAIN_TIME BYOYOMI_TIME BYOYOMI_STONES/BYOYOMI_PERIODS]
Operation: Specify the main time and byo-yomi time for timed games. Time is in seconds and can be specified in floating-point format.

In lieu of using the standard time_settings, this command allows engines to support specific KGS types of timing, which can be useful if those types of timing are more theoretically accurate and more efficient than translating through the standard time_settings. For instance, strict Canadian timing will work exactly.

Allowed TIME_TYPEs:

none : No time limit
absolute : Game time
byoyomi: Japanese byo-yomi, BYOYOMI_STONES/BYOYOMI_PERIODS should be 1L BYOYOMI_TIME
canadian : Canadian byo-yomi (X stones for Y minutes)
Note: Unless TIME_TYPE is none, MAIN_TIME, BYOYOMI_TIME and BYOYOMI_STONES/BYOYOMI_PERIODS must be included.

Examples:

> kgs-time_settings none
= 

> kgs-time_settings absolute 900
= 

> kgs-time_settings absolute 0 0.5
= 

> kgs-time_settings canadian 600 60 25
= 

> kgs-time_settings byoyomi 600 10 3
= 
     */
    public String kgsTimeType() {
        if ( mainTime==0 && byoYomiStones==0 ) return "none";
        if ( byoYomiTime==0 ) return "absolute";        
        // One stone per period means Japanese byo-yomi, where the last argument counts periods.
        // Any other stone count is Canadian.
        if ( byoYomiStones==1 ) return "byoyomi";
        return "canadian";
    }
    
    private int byoYomiTimeInt() {
        if ( byoYomiTime==0 ) return 0;
        // Rounds to the nearest second, but a non-zero time below one second becomes 1 so it never
        // turns into 0 (no byo-yomi). For example 0.4 → 1, 10.4 → 10, 10.5 → 11.
        if ( byoYomiTime<1 ) return 1;
        return (int)(0.5f+byoYomiTime);
    }
    
    public String[] kgsTimeSettings() {
        // none and absolute send only the main time.
        if ( (mainTime==0 && byoYomiStones==0) || (byoYomiTime==0) ) return new String[] {kgsTimeType(), Integer.toString(mainTime)};
        // Japanese byo-yomi sends the period count as the last argument. Canadian sends the stones
        // per period.
        if ( byoYomiStones==1 ) return new String[] {kgsTimeType(), Integer.toString(mainTime), Integer.toString(byoYomiTimeInt()), Integer.toString(byoYomiCount)};
        return new String[] {kgsTimeType(), Integer.toString(mainTime), Integer.toString(byoYomiTimeInt()), Integer.toString(byoYomiStones)};
    }
    
    /**
     * Based on gtp time_settings command
Operation: Specify the main time and byo-yomi time for timed games. Time is in seconds and can be specified in floating-point format. If byo-yomi period is one only, set byo-yomi stones to 1.

Examples:

> time_settings none
= 

> time_settings 900 0 0
= 

> time_settings 0 0.5 0
= 

> time_settings 600 60 25
= 

> time_settings 600 10 3
= 
     */
    public String[] gtpTimeSettings() {
        // Standard time_settings takes three arguments, so byoYomiCount is not sent.
        return new String[] {Integer.toString(mainTime), Integer.toString(byoYomiTimeInt()), Integer.toString(byoYomiStones)};
    }
    
    public String timeSpec() {
        return ""+mainTime+","+byoYomiTime+","+byoYomiStones+","+byoYomiCount;
    }
    
    @Override
    public String toString() {
        return "GtpTimeSettings["+mainTime+","+byoYomiTime+","+byoYomiStones+","+byoYomiCount+"]";
    }
}
