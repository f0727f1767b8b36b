package states;

/**
 * The sort modes of the sticker-pack list (1 = reordering, 2 = removing).
 */
public final class AnimStates {
    private AnimStates() {
    }

    public static boolean matches(int mode, int expected) {
        // Plain int equality, with no range check on either mode.
        return mode == expected;
    }
}
