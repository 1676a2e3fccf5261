package MITI.sf.common;

//==============================================================================
/** A service call failed: answered as a SOAP fault carrying the message. */
public class ServiceFaultException extends Exception {

  /**
   * doPost sends this message as the faultstring, with HTTP status 500.
   */
  public ServiceFaultException(String message) {
    super(message);
  }
}
//==============================================================================
