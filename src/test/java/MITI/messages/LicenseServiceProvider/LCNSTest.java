/*
 * Checks that LCNS messages keep single quotes around substituted values, and that logging a
 * message reaches java.util.logging as a SEVERE record carrying code, text and cause.
 */
package MITI.messages.LicenseServiceProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

//==============================================================================
public class LCNSTest {

  @Test
  public void textKeepsQuotesWithValuesInPlace() {
    // The four values end up as '4.1' and '5.2' with their quotes intact, as the plain replacement
    // in createParameterizedText gives.
    assertEquals("[LCNS_1] Client interface version '4.1' is not compatible with server inteface version '5.2'.",
            LCNS.INCOMPATIBLE_VERSION.getMessage("4", "1", "5", "2"));
  }

  @Test
  public void logReachesJavaLoggingAsSevere() {
    List<LogRecord> records = new ArrayList<>();
    Handler handler = new Handler() {
      public void publish(LogRecord record) { records.add(record); }
      public void flush() { }
      public void close() { }
    };
    // The logger name MIRLogger writes to; turning off parent handlers keeps the record off the
    // console, and the finally block restores both settings for the tests after this one.
    Logger logger = Logger.getLogger("MITI");
    logger.addHandler(handler);
    logger.setUseParentHandlers(false);
    try {
      Exception cause = new Exception("cause");
      LCNS.EXPIRED_OEM_TOKEN.log(cause);
      assertEquals(1, records.size());
      assertEquals(Level.SEVERE, records.get(0).getLevel());
      assertEquals("[LCNS_5] Expired OEM partner token.", records.get(0).getMessage());
      // Same object, not just an equal one: the throwable passed to log reaches the record
      // unchanged.
      assertSame(cause, records.get(0).getThrown());
    } finally {
      logger.removeHandler(handler);
      logger.setUseParentHandlers(true);
    }
  }
}
//==============================================================================
