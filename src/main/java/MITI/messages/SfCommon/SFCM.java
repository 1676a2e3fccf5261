/*
 * Defines the SFCM message literals, each coded as SFCM_<id>, and registers them for localization.
 * Class initialization creates each literal with its default text, adds it to ALL_LITERALS, then
 * has an instance load localizations, which replaces texts by name from the SfCommon bundle.
 * Callers format a literal with getMessage, which prefixes its bracketed code.
 */
package MITI.messages.SfCommon;

import MITI.util.text.MessageLiteral;
import MITI.util.text.PossibleCause;
import MITI.util.text.TextLiteral;
import MITI.util.text.TextLiteralParameter;
import MITI.util.text.TextLiteralsCollection;

import java.util.ArrayList;

//==============================================================================
public class SFCM extends TextLiteralsCollection {

  /**
   * Filled by the static block and handed to loadLocalizations through listAllTextLiterals;
   * declared first so it exists before any literal is added.
   */
  private static final ArrayList<TextLiteral> ALL_LITERALS = new ArrayList<>();

  /**
   * Joined to each id to form the global code, e.g. "SFCM" + "_" + "1".
   */
  private static final String PREFIX = "SFCM";

  @Override
  protected String getDocumentId() {
    // With this class's package this names the bundle MITI.messages.SfCommon.SfCommon that
    // loadLocalizations looks up.
    return "SfCommon";
  }

//==============================================================================

  /**
   * Message literal with one String parameter.
   */
  public static class MessageInstance_String extends MessageLiteral {

//------------------------------------------------------------------------------

    public MessageInstance_String(
            String _id, String _name, String _defaultText,
            TextLiteralParameter[] _parameters,
            String level, PossibleCause[] possibleCauses) {

      super(_id, _name, _defaultText, _parameters, level, possibleCauses);
    }

    public String getGlobalCode() {
      // Turns the literal's id into its global code, e.g. "1" becomes "SFCM_1".
      return PREFIX + "_" + super.getGlobalCode();
    }

//------------------------------------------------------------------------------

    public final String getMessage( String _0 ) {
      // For UNKNOWN_SERVICE and "Foo" this gives "[SFCM_1] Unknown service call 'Foo'.", using the
      // localized text once one is loaded.
      return "[" + getGlobalCode() + "]" + " " + createParameterizedText( new String[] {_0} );
    }

//------------------------------------------------------------------------------
  }
//==============================================================================

  public static final MessageInstance_String
  UNKNOWN_SERVICE = new MessageInstance_String(
          "1","UNKNOWN_SERVICE","Unknown service call '{0}'.",
           new TextLiteralParameter[] {
                   new TextLiteralParameter("0","String","")
           },
           "ERROR",
           new PossibleCause[] {
                   new PossibleCause("1","Client and server are from different installations.","Make sure client and server are installed from the same or compatible installation."),
           });

//==============================================================================

  static {
      // Static initializers run in textual order, so this block must stay below the literal
      // fields, where above them it would add null; localization must follow the adds, because it
      // only rewrites literals already in the list.
      ALL_LITERALS.add( UNKNOWN_SERVICE );

    // load localizations
    new SFCM().loadLocalizations();
  }

//------------------------------------------------------------------------------

  protected ArrayList<TextLiteral> listAllTextLiterals() {
    // Returns the shared list itself, so loadLocalizations updates the very literals held by the
    // static fields.
    return ALL_LITERALS;
  }

//------------------------------------------------------------------------------
}
//==============================================================================
