package app.crypto;

/** The licence verdict of this process, written by the launch flow and read by the features. */
public final class LicenseState {
   public static volatile boolean valid;
   public static volatile String key = "";
   public static volatile boolean blocked;
   public static volatile String reason;

   private LicenseState() {
   }
}
