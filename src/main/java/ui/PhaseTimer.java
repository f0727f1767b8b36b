package ui;

/**
 * Tracks time over a four-phase limit: 5 s, 4 s, 6 s and 6 s.
 */
public final class PhaseTimer {
	private long startTime = System.currentTimeMillis();

	private int phase = 0; // 0, 1, 2, 3

	// start times of phases 1, 2 and 3
	private long phaseOneStart, phaseTwoStart, phaseThreeStart;

	// once times up, how far over the limit? = elapsed time - max time
	public final long getRemaining() {
		if (phase == 0) {
			// phase 0 = 5 seconds
			return System.currentTimeMillis() - startTime - 5000;
			
		} else if (phase == 1) {
			// phase 1 = 4 seconds
			return System.currentTimeMillis() - phaseOneStart - 4000;
			
		} else if (phase == 2) {
			// phase 2 = 6 seconds
			return System.currentTimeMillis() - phaseTwoStart - 6000;
		} else if (phase == 3) {
			// phase 3 = 6 seconds
			return System.currentTimeMillis() - phaseThreeStart - 6000;
		}
		return 0;
	}
	

	public final void startPhaseOne() {
		phase = 1;
		phaseOneStart = System.currentTimeMillis();
	}

	public final void startPhaseTwo() {
		phase = 2;
		phaseTwoStart = System.currentTimeMillis();
	}
	
	public final void startPhaseThree() {
		// Phase three is ignored while in phase one, so it can only follow phase 0 or 2.
		if (phase != 1) {
			phase = 3;
			phaseThreeStart = System.currentTimeMillis();
		}
	}

	public final void reset() {
		phase = 0;
		phaseOneStart = phaseTwoStart = phaseThreeStart = 0;
		startTime = System.currentTimeMillis();
		
	}

	public final int getPhase() {
		return phase;
	}
}
