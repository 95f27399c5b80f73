/*
 * Builds a LogEvent with a log source and a dropped count, registers LogEventEncoder for LogEvent
 * in an EncodingConfig, encodes through LogEventDefaultEncoder and checks the exact protobuf
 * bytes.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LogEventEncoderTest {
   @Test
   public void encodesLogSourceAndDroppedCountUnderTheirTags() throws Exception {
      LogEventBuilder builder = new LogEventBuilder();
      builder.logSource = "scanner";
      builder.logEventDropped = 3L;
      EncodingConfig config = new EncodingConfig().register(LogEvent.class, LogEventEncoder.INSTANCE);
      byte[] encoded = new LogEventDefaultEncoder(config).encode(new LogEvent(builder));
      // Field 1 length-delimited "scanner", then field 2 varint 3.
      assertArrayEquals(new byte[] {0x0A, 7, 's', 'c', 'a', 'n', 'n', 'e', 'r', 0x10, 3}, encoded);
   }
}
