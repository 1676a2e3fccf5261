/*
 * Describes one numbered parameter of a text literal with its type and description; all three are
 * fixed at construction.
 */
package MITI.util.text;

//==============================================================================
/** A parameter of a text literal: its number, type and description. */
public class TextLiteralParameter {

  /**
   * Matches the placeholder number in the text, e.g. "0" for {0}.
   */
  private final String id;
  private final String type;
  private final String description;

//------------------------------------------------------------------------------

  public TextLiteralParameter(String _id, String _type, String _description) {
    id = _id;
    type = _type;
    description = _description;
  }

//------------------------------------------------------------------------------
}
//==============================================================================
