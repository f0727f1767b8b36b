package app.flags;

/**
 * Holds the int that the flag stub compares against when decoding a boolean sent as an int.
 */
public final class FlagConstants {

   public static final int DEFAULT;

   private FlagConstants() { }

   static {
      DEFAULT = 0;
      // resolves the class loader while the class is initialized
      FlagConstants.class.getClassLoader();
   }

}
