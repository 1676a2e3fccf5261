/*
 * Writes LogEvents to the java.util.logging logger named MITI through one shared instance that
 * getLogger returns.
 */
package MITI.util.log;

import MITI.server.services.common.LogEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

//==============================================================================
/** The shared logger: writes log events through java.util.logging. */
public class MIRLogger {

  /**
   * Created once when the class is initialized; getLogger returns this same instance on every
   * call.
   */
  private static final MIRLogger LOGGER = new MIRLogger(Logger.getLogger("MITI"));

  private final Logger logger;

//------------------------------------------------------------------------------

  private MIRLogger(Logger _logger) {
    logger = _logger;
  }

  public static MIRLogger getLogger() {
    return LOGGER;
  }

//------------------------------------------------------------------------------

  public void log(LogEvent event) {
    String level = event.getLevel();
    // FATAL and ERROR become SEVERE and any other level, null included, INFO; the text is prefixed
    // with the bracketed code, e.g. "[LCNS_5] Expired OEM partner token.", and the throwable, when
    // set, is attached to the record.
    logger.log("FATAL".equals(level) || "ERROR".equals(level) ? Level.SEVERE : Level.INFO,
            "[" + event.getCode() + "] " + event.getText(), event.getStackTrace());
  }

//------------------------------------------------------------------------------
}
//==============================================================================
