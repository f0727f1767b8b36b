package app.call;

/**
 * Tracks the phase of the match flip screen and the time at which each phase started.
 * <p>
 * Phase 3 cannot replace Phase 1; a {@link #reset()} call returns to phase 0.
 */
public final class PhaseTimer {

    // Current phase of the timer. 0 meaning not started
    private int phase;

    /**
     * Phase 0 counts from construction until the first reset.
     */
    private long startTime = System.currentTimeMillis();

    // Phase-specific start times. 0 means this phase has not started.
    private long phaseOneStart;
    private long phaseTwoStart;
    private long phaseThreeStart;

    /**
     * Returns the time elapsed in the current phase minus that phase's delay;
     * the value is negative while the delay has not yet passed.
     * <ul>
     *   <li><b>Phase 0:</b> {@code now - startTime - 3000}</li>
     *   <li><b>Phase 1:</b> {@code now - phaseOneStart - 2000}</li>
     *   <li><b>Phase 2:</b> {@code now - phaseTwoStart - 5000}</li>
     *   <li><b>Phase 3:</b> {@code now - phaseThreeStart - 5000}</li>
     * </ul>
     * Returns 0 for any other phase value.
     */
    public long remainingMillis() {
        // The returned value counts up: it is negative while waiting and crosses zero when the
        // delay expires. For example, 1500 ms into phase 1 it returns 1500 - 2000 = -500.
        long now;
        long remaining;
        // Match Phase
        switch (phase) {
            case 1: {
                now = System.currentTimeMillis();
                // Phase1 has start time, use that for next 2 seconds wait
                remaining = now - phaseOneStart - 2_000;
                break;
            }

            case 2: {
                // Phase2 started recently, wait 5 seconds after that.
                now = System.currentTimeMillis();
                remaining = now - phaseTwoStart - 5_000;
                break;
            }
            case 0: {
                // Not started, measure from creation or the last reset
                now = System.currentTimeMillis();
                remaining = now - startTime - 3_000;
                break;
            }
            case 3: {
                // Phase 3 started, wait 5 seconds
                now = System.currentTimeMillis();
                remaining = now - phaseThreeStart - 5_000;
                break;
            }
            // Unreachable through the public methods, which only ever set phases 0 to 3.
            default: {
                remaining = 0L;
                break;
            }
        }
        return remaining;
    }

    /** Marks the start of Phase 1. */
    public void startPhaseOne() {
        phase = 1;
        phaseOneStart = System.currentTimeMillis();
    }

    /** Marks the start of Phase 2. */
    public void startPhaseTwo() {
        phase = 2;
        phaseTwoStart = System.currentTimeMillis();
    }

    /**
     * Marks the start of Phase 3.
     * Does nothing while Phase 1 is active.
     */
    public void startPhaseThree() {
        // Phase 1 is only left through startPhaseTwo or reset; the phase 3 request is dropped, not
        // queued.
        if (phase == 1) return;
        phase = 3;
        phaseThreeStart = System.currentTimeMillis();
    }

    /** Resets all phase state. */
    public void reset() {
        phase = 0;
        phaseTwoStart = phaseOneStart = phaseThreeStart = 0;
        // Restarting the phase 0 clock means the 3 second wait starts again after each reset.
        startTime = System.currentTimeMillis();
    }

    /** Returns the current phase number (0 = not started, 1-3 = active phase). */
    public int getPhase() {
        return phase;
    }

}
