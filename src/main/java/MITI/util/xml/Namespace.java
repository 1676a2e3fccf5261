/*
 * Pairs a namespace prefix with its URI for building and finding namespaced elements; both are
 * fixed at construction.
 */
package MITI.util.xml;

//==============================================================================
/** An XML namespace: its prefix and URI. */
public class Namespace {

  private final String prefix;
  private final String uri;

//------------------------------------------------------------------------------

  public Namespace(String _prefix, String _uri) {
    prefix = _prefix;
    uri = _uri;
  }

  /**
   * Joined with a colon to name created elements, e.g. "soapenv" + ":Body".
   */
  public String getPrefix() {
    return prefix;
  }

  public String getUri() {
    return uri;
  }

//------------------------------------------------------------------------------
}
//==============================================================================
