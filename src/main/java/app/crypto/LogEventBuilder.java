package app.crypto;

public final class LogEventBuilder {
   public ImageLogDetails imageDetails;
   public String logSource;
   public long logEventDropped;
}
