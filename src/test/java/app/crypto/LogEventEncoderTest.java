package app.crypto;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class LogEventEncoderTest {
   @Test
   public void encodesLogSourceAndDroppedCountUnderTheirTags() throws Exception {
      LogEventBuilder builder = new LogEventBuilder();
      builder.logSource = "scanner";
      builder.logEventDropped = 3L;
      EncodingConfig config = new EncodingConfig().register(LogEvent.class, LogEventEncoder.INSTANCE);
      Map<Integer, Object> fields = new LogEventDefaultEncoder(config).encode(new LogEvent(builder));
      assertEquals(Map.of(1, "scanner", 2, 3L), fields);
   }
}
