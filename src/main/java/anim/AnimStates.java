package anim;

/**
 * Easing for the logo animations.
 */
public final class AnimStates {
    private AnimStates() {
    }

    /**
     * Eases out from start by distance as fraction goes from 0 to 1 (quadratic: fast, then slowing
     * to a stop). The offset is added to the fraction first; values outside 0..1 are clamped.
     */
    public static float interpolate(float distance, float start, float fraction, float offset) {
        float t = Math.max(0f, Math.min(1f, fraction + offset));
        // For example, distance 100, start 0 and t 0.5 give 0 + 100 * 0.5 * 1.5 = 75.
        return start + distance * t * (2f - t);
    }
}
