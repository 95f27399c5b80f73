package app.crypto;

/**
 * A log event: the scanner's image details, or a log source with its count of dropped events.
 */
public final class LogEvent {
   public final ImageLogDetails imageDetails;
   public final String logSource;
   public final long logEventDropped;

   public LogEvent(LogEventBuilder builder) {
      this.imageDetails = builder.imageDetails;
      this.logSource = builder.logSource;
      this.logEventDropped = builder.logEventDropped;
   }

   @Override
   public String toString() {
      return imageDetails != null ? imageDetails.toString() : logSource + ": " + logEventDropped + " dropped";
   }
}
