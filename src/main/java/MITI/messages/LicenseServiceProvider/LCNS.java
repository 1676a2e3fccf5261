/*
 * Defines the LCNS message catalog for the license service as static message constants, each with
 * an id, a name, default text with numbered placeholders, a level and possible causes. Two nested
 * literal classes give typed formatting, logging and fault-message methods: one takes four String
 * arguments and one takes none. Both put LCNS and an underscore in front of the base global code.
 * The static initializer registers every constant in ALL_LITERALS and then loads localizations
 * through a fresh instance, and listAllTextLiterals hands that same list to the base collection.
 */
package MITI.messages.LicenseServiceProvider;

import MITI.server.services.common.LogEvent;
import MITI.util.log.MIRLogger;
import MITI.util.text.MessageLiteral;
import MITI.util.text.PossibleCause;
import MITI.util.text.TextLiteral;
import MITI.util.text.TextLiteralParameter;
import MITI.util.text.TextLiteralsCollection;

import java.util.ArrayList;

//==============================================================================
public class LCNS extends TextLiteralsCollection {

  /**
   * Registry of the literals declared here, filled once by the static initializer; a new constant
   * that is not added there is absent from the list listAllTextLiterals reports.
   */
  private static final ArrayList<TextLiteral> ALL_LITERALS = new ArrayList<>();

  private static final String PREFIX = "LCNS";

  /**
   * Static access to the prefix, usable without an instance; it returns the same value as
   * getPrefix.
   */
  public static String prefix() {
    return PREFIX;
  }

  public String getPrefix() {
    return PREFIX;
  }

  @Override
  protected String getDocumentId() {
    // Identifier handed to the base collection through this override; its use is defined in the
    // base class.
    return "LicenseServiceProvider";
  }

//==============================================================================

  /**
   * Message literal with four String parameters.
   */
  public static class MessageInstance_String_String_String_String extends MessageLiteral {

//------------------------------------------------------------------------------

    public MessageInstance_String_String_String_String(
            String _id, String _name, String _defaultText,
            TextLiteralParameter[] _parameters,
            String level, PossibleCause[] possibleCauses) {

      // Arguments go to the base literal unchanged; the parameter descriptors declare four String
      // placeholders numbered 0 to 3.
      super(_id, _name, _defaultText, _parameters, level, possibleCauses);
    }

    public String getGlobalCode() {
      // Prefixing here means every log event and getMessage text carries the catalog-qualified
      // code, so a base code X becomes LCNS_X.
      return PREFIX + "_" + super.getGlobalCode();
    }

//------------------------------------------------------------------------------

    public final String toString(String _0, String _1, String _2, String _3) {
      // Array order fixes placeholder numbering: _0 fills {0}, _1 fills {1}, and so on.
      return createParameterizedText(new String[] {_0, _1, _2, _3});
    }

//------------------------------------------------------------------------------

    public final LogEvent generateLogEvent(Throwable throwable, String _0, String _1, String _2, String _3) {

      // The event gets the formatted text, this literal's level and the prefixed global code; the
      // last constructor argument is left null.
      LogEvent event = new LogEvent(
            createParameterizedText(new String[] {_0, _1, _2, _3}), getLevel(), getGlobalCode(), null);

      // The raw arguments are stored on the event as well as the formatted text, so they remain
      // available apart from the message.
      event.setParameters(new String[] {_0, _1, _2, _3});

      // A null throwable gives an event with no stack trace; the log overloads without a throwable
      // pass null here.
      if (throwable!=null) event.setStackTrace(throwable);

      return event;
    }

//------------------------------------------------------------------------------

    public final void log(MIRLogger logger, Throwable throwable, String _0, String _1, String _2, String _3) {
      // All log overloads end here; the others only supply the default logger from
      // MIRLogger.getLogger() and or a null throwable.
      logger.log(generateLogEvent(throwable, _0, _1, _2, _3));
    }

    public final void log(String _0, String _1, String _2, String _3) {
      log( MIRLogger.getLogger(), null, _0, _1, _2, _3 );
    }

    public final void log(MIRLogger logger, String _0, String _1, String _2, String _3) {
      log( logger, null, _0, _1, _2, _3 );
    }

    public final void log(Throwable throwable, String _0, String _1, String _2, String _3) {
      log( MIRLogger.getLogger(), throwable, _0, _1, _2, _3 );
    }

//------------------------------------------------------------------------------

    public final String getMessage( String _0, String _1, String _2, String _3 ) {
      // Builds the text used for service faults, the bracketed code, a space, then the formatted
      // text; for INCOMPATIBLE_VERSION with 5, 3, 5, 2 the body reads Client interface version
      // '5.3' is not compatible with server inteface version '5.2'.
      return "[" + getGlobalCode() + "]" + " " + createParameterizedText( new String[] {_0, _1, _2, _3} );
    }

//------------------------------------------------------------------------------
  }
//==============================================================================

  public static final MessageInstance_String_String_String_String
  INCOMPATIBLE_VERSION = new MessageInstance_String_String_String_String(
          "1","INCOMPATIBLE_VERSION","Client interface version '{0}.{1}' is not compatible with server inteface version '{2}.{3}'.",
           new TextLiteralParameter[] {
                   new TextLiteralParameter("0","String",""),
                   new TextLiteralParameter("1","String",""),
                   new TextLiteralParameter("2","String",""),
                   new TextLiteralParameter("3","String","")
           },
           "FATAL",
           new PossibleCause[] {
                   new PossibleCause("1","Client and server are from different installations.","Make sure client and server are installed from the same or compatible installation."),
                   new PossibleCause("2","Installation is corrupted.","Reinstall the product."),
           });

//==============================================================================

  /**
   * Message literal without parameters.
   */
  public static class MessageInstance extends MessageLiteral {

//------------------------------------------------------------------------------

    public MessageInstance(
            String _id, String _name, String _defaultText,
            TextLiteralParameter[] _parameters,
            String level, PossibleCause[] possibleCauses) {

      // Literals of this class are built with null parameters, as every constant of this type
      // below passes.
      super(_id, _name, _defaultText, _parameters, level, possibleCauses);
    }

    public String getGlobalCode() {
      return PREFIX + "_" + super.getGlobalCode();
    }

//------------------------------------------------------------------------------

    public final String toString() {
      // Overrides Object.toString, formatting with an empty argument array so no placeholder is
      // filled.
      return createParameterizedText(new String[] {});
    }

//------------------------------------------------------------------------------

    public final LogEvent generateLogEvent(Throwable throwable) {

      // Unlike the four-argument variant, no parameters are attached to the event because there
      // are none.
      LogEvent event = new LogEvent(
            createParameterizedText(new String[] {}), getLevel(), getGlobalCode(), null);

      if (throwable!=null) event.setStackTrace(throwable);

      return event;
    }

//------------------------------------------------------------------------------

    public final void log(MIRLogger logger, Throwable throwable) {
      // The other three log overloads delegate here with the default logger and or a null
      // throwable.
      logger.log(generateLogEvent(throwable));
    }

    public final void log() {
      log( MIRLogger.getLogger(), null );
    }

    public final void log(MIRLogger logger) {
      log( logger, null );
    }

    public final void log(Throwable throwable) {
      log( MIRLogger.getLogger(), throwable );
    }

//------------------------------------------------------------------------------

    public final String getMessage( ) {
      // For INVALID_OEM_TOKEN this gives the bracketed prefixed code followed by Invalid OEM
      // partner token.
      return "[" + getGlobalCode() + "]" + " " + createParameterizedText( new String[] {} );
    }

//------------------------------------------------------------------------------
  }
//==============================================================================

  public static final MessageInstance
  INVALID_OEM_TOKEN = new MessageInstance(
          "2",
          "INVALID_OEM_TOKEN", "Invalid OEM partner token.",
          null,
          "ERROR",
          new PossibleCause[] {
                  new PossibleCause("1","Installation is corrupted.","Reinstall the product.")
          });
//==============================================================================

  public static final MessageInstance
  INVALID_CHALLENGE_RESPONSE = new MessageInstance(
          "3",
          "INVALID_CHALLENGE_RESPONSE", "Invalid challenge response.",
          null,
          "ERROR",
          null);
//==============================================================================

  public static final MessageInstance
  INVALID_AUTHENTICATION_TOKEN = new MessageInstance(
          "4",
          "INVALID_AUTHENTICATION_TOKEN", "Invalid authentication token.",
          null,
          "ERROR",
          null);

//==============================================================================

  public static final MessageInstance
  EXPIRED_OEM_TOKEN = new MessageInstance(
          "5",
          "EXPIRED_OEM_TOKEN", "Expired OEM partner token.",
          null,
          "ERROR",
          new PossibleCause[] {
                  new PossibleCause("1","Client application did not refresh internal OEM token.","Restart the client application."),
          });

//==============================================================================

  static {
      // Static initializers run in textual order, so this block must stay below every constant it
      // adds; placed above one, it would add null for it.
      ALL_LITERALS.add( INCOMPATIBLE_VERSION );
      ALL_LITERALS.add( INVALID_OEM_TOKEN );
      ALL_LITERALS.add( INVALID_CHALLENGE_RESPONSE );
      ALL_LITERALS.add( INVALID_AUTHENTICATION_TOKEN );
      // Localizations are loaded just after this, once all five literals are in the list.
      ALL_LITERALS.add( EXPIRED_OEM_TOKEN );

    // load localizations
    new LCNS().loadLocalizations();
  }

//------------------------------------------------------------------------------

  protected ArrayList<TextLiteral> listAllTextLiterals() {
    // Returns the shared static list itself rather than a copy.
    return ALL_LITERALS;
  }

//------------------------------------------------------------------------------
}
//==============================================================================
