/*
 * Holds one message to be logged: text, level, code and source are fixed at construction, while
 * parameters and a throwable are attached afterwards through setters.
 */
package MITI.server.services.common;

//==============================================================================
/** One event to log: its text, level, code, parameters and throwable. */
public class LogEvent {

  private final String text;
  /**
   * MIRLogger compares this with "FATAL" and "ERROR" to pick SEVERE; any other value, null
   * included, logs as INFO.
   */
  private final String level;
  private final String code;
  private final String source;
  private String[] parameters;
  /**
   * Null until setStackTrace is called; MIRLogger passes it on as the log record's throwable.
   */
  private Throwable stackTrace;

//------------------------------------------------------------------------------

  public LogEvent(String _text, String _level, String _code, String _source) {
    text = _text;
    level = _level;
    code = _code;
    source = _source;
  }

//------------------------------------------------------------------------------

  public String getText() {
    return text;
  }

  public String getLevel() {
    return level;
  }

  public String getCode() {
    return code;
  }

  public Throwable getStackTrace() {
    return stackTrace;
  }

  public void setParameters(String[] _parameters) {
    parameters = _parameters;
  }

  public void setStackTrace(Throwable throwable) {
    stackTrace = throwable;
  }

//------------------------------------------------------------------------------
}
//==============================================================================
