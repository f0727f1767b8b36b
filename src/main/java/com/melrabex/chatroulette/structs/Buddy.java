package com.melrabex.chatroulette.structs;

/**
 * Constant holder for integer gender codes; it is final, so it cannot be subclassed.
 */
public final class Buddy {

    public static final int GENDER_MALE = 0;

    public static final int GENDER_FEMALE = 1;

    public static final int GENDER_BOTH = 2;

}
