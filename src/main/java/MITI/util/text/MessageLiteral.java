package MITI.util.text;

//==============================================================================
/**
 * A text literal that is a message: it has a level (FATAL, ERROR, ...) and
 * the causes that may lead to it.
 */
public class MessageLiteral extends TextLiteral {

  /**
   * Kept exactly as given, for example "ERROR". No list of allowed levels is checked here.
   */
  private final String level;
  /**
   * The array is stored as passed, not copied.
   */
  private final PossibleCause[] possibleCauses;

//------------------------------------------------------------------------------

  public MessageLiteral(String _id, String _name, String _defaultText,
          TextLiteralParameter[] _parameters, String _level, PossibleCause[] _possibleCauses) {
    super(_id, _name, _defaultText, _parameters);
    level = _level;
    possibleCauses = _possibleCauses;
  }

//------------------------------------------------------------------------------

  public String getLevel() {
    return level;
  }

//------------------------------------------------------------------------------
}
//==============================================================================
