/*
 * Holds one cause of a message and the action that remedies it, as listed in a message literal's
 * possibleCauses.
 */
package MITI.util.text;

//==============================================================================
/** A possible cause of a message, with the action that remedies it. */
public class PossibleCause {

  /**
   * Numbers the cause within its message, e.g. "1".
   */
  private final String id;
  private final String cause;
  private final String action;

//------------------------------------------------------------------------------

  public PossibleCause(String _id, String _cause, String _action) {
    id = _id;
    cause = _cause;
    action = _action;
  }

//------------------------------------------------------------------------------
}
//==============================================================================
