/*
 * Holds shared Namespace constants: the SOAP 1.1 envelope namespace used by ServiceProvider, and
 * the license namespace built from LicenseServiceProvider's prefix and URL.
 */
package MITI.util.xml;

import MITI.providers.license.LicenseServiceProvider;

//==============================================================================
/** The namespaces of the SOAP 1.1 envelope and of the services. */
public class SoapUtil {

  /**
   * ServiceProvider finds incoming Body elements by this URI and writes its envelopes and faults
   * with the soapenv prefix.
   */
  public static final Namespace NS_SOAP_ENV =
          new Namespace("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");

  public static final Namespace NS_LICENSE =
          new Namespace(LicenseServiceProvider.NS_PREFIX, LicenseServiceProvider.NS_URL);

//------------------------------------------------------------------------------
}
//==============================================================================
