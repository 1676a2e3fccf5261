package MITI.util.text;

//==============================================================================
/**
 * A text with numbered parameters {0}, {1}, ... whose text may be replaced
 * by a localization.
 */
public class TextLiteral {

  private final String id;
  private final String name;
  private final TextLiteralParameter[] parameters;
  /**
   * Not final, because loadLocalizations may replace it through setText after construction.
   */
  private String text;

//------------------------------------------------------------------------------

  public TextLiteral(String _id, String _name, String _defaultText, TextLiteralParameter[] _parameters) {
    id = _id;
    name = _name;
    text = _defaultText;
    parameters = _parameters;
  }

//------------------------------------------------------------------------------

  public String getGlobalCode() {
    // The bare id, such as "1". SFCM's literals prefix it to "SFCM_1".
    return id;
  }

  /**
   * The key looked up in the localization bundle.
   */
  String getName() {
    return name;
  }

  void setText(String _text) {
    text = _text;
  }

//------------------------------------------------------------------------------

  /** Puts each value in place of its {i}, by plain replacement, so that quotes stay. */
  protected String createParameterizedText(String[] values) {
    String result = text;
    for (int i = 0; i < values.length; i++) {
      // A null value becomes "null". Placeholders past the number of values stay as written.
      result = result.replace("{" + i + "}", String.valueOf(values[i]));
    }
    return result;
  }

//------------------------------------------------------------------------------
}
//==============================================================================
