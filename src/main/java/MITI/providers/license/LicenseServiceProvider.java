/*
 * Serves a license web service whose four calls are picked by the request element's local name:
 * version check, challenge issue, token issue and token verification. Tokens are made by
 * generateOemLicenseToken as a record of length-prefixed fields (random seed, expiry, state, local
 * host name, partner token) that is encrypted and hex-encoded. validateOemLicenseToken reverses
 * this, checks the expiry window, state and host, and returns the embedded partner token. A client
 * gets a Challenge-state token, sends it back XOR-encoded with its partner token, and receives a
 * Valid-state token, which verification later checks against the same partner token. The product
 * version and build date are loaded once into shared static fields.
 */
package MITI.providers.license;

import MITI.client.oem.OemTokenChallenge;
import MITI.messages.LicenseServiceProvider.LCNS;
import MITI.messages.SfCommon.SFCM;
import MITI.sf.common.ServiceFaultException;
import MITI.sf.common.ServiceProvider;
import MITI.util.Encryption;
import MITI.util.VersionInfo;
import MITI.util.XmlUtil;
import MITI.util.xml.SoapUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//==============================================================================
public class LicenseServiceProvider extends ServiceProvider {

  // service interface major version
  public static final String MAJOR_VERSION = "5";
  // service interface minor version
  public static final String MINOR_VERSION = "2";

  // TTL for challenge in ms; 5 minutes
  private static long CHALLENGE_TTL = 5 * 60 * 1000;
  // TTL for token in ms; 3 days
  private static long TOKEN_TTL = 3 * 24 * 60 * 60 * 1000;

  /**
   * State markers embedded in every token and compared byte by byte on validation, so a challenge
   * cannot pass where a Valid token is required, or the reverse.
   */
  public static final byte[] TOKEN_STATE_CHALLENGE = "Challenge".getBytes();
  public static final byte[] TOKEN_STATE_VALID = "Valid".getBytes();

  /**
   * Used both when issuing and when validating, so both sides embed and compare the same value
   * when name lookup fails.
   */
  private static String UNKNOWN_HOST = "UNKNOWN";

  public static final String NS_PREFIX = "lic";
  /**
   * Namespace string built from the major version; responses here take their xmlns from
   * SoapUtil.NS_LICENSE instead.
   */
  public static final String NS_URL = "http://vendor.example/integration/license/" + MAJOR_VERSION;

  // Request and response names
  public static final String GET_VERSION_REQUEST = "GetVersionRequest";
  public static final String GET_VERSION_RESPONSE = "GetVersionResponse";
  public static final String GET_OEM_LICENSE_TOKEN_CHALLENGE_REQUEST = "GetOemLicenseTokenChallengeRequest";
  public static final String GET_OEM_LICENSE_TOKEN_CHALLENGE_RESPONSE = "GetOemLicenseTokenChallengeResponse";
  public static final String GET_OEM_LICENSE_TOKEN_REQUEST = "GetOemLicenseTokenRequest";
  public static final String GET_OEM_LICENSE_TOKEN_RESPONSE = "GetOemLicenseTokenResponse";
  public static final String VERIFY_OEM_LICENSE_TOKEN_REQUEST = "VerifyOemLicenseTokenRequest";
  public static final String VERIFY_OEM_LICENSE_TOKEN_RESPONSE = "VerifyOemLicenseTokenResponse";

  // Attributes
  public static final String ATTR_MAJOR = "major";
  public static final String ATTR_MINOR = "minor";
  public static final String ATTR_MIMB_VERSION = "mimbVersion";
  public static final String ATTR_MIMB_BUILD_DATE = "mimbBuildDate";
  public static final String ATTR_OEM_PARTNER_TOKEN = "oemPartnerToken";
  /**
   * Attribute names shared with clients: the challenge goes out, the encoded challenge response
   * comes back, and the issued token travels under temporaryLicenseToken.
   */
  public static final String ATTR_CHALLENGE = "challenge";
  public static final String ATTR_CHALLENGE_RESPONSE = "challengeResponse";
  public static final String ATTR_TOKEN = "temporaryLicenseToken";

  /**
   * Cached version data; null means not loaded yet, and updateMimbVersion fills both fields
   * together.
   */
  private static String mimbVersion = null;
  private static String mimbBuildDate = null;

//==============================================================================

  @Override
//------------------------------------------------------------------------------
  public void executeServiceCall (Element request, HttpServletRequest httpRequest, Document response, String userName)
     throws ServiceFaultException {

    // Dispatch keys on the local name alone, so the element's namespace plays no part in choosing
    // the call.
    String callName = request.getLocalName();

    if (GET_VERSION_REQUEST.equals(callName)) {
      getVersion(request, response);
    }
    else
    if (GET_OEM_LICENSE_TOKEN_CHALLENGE_REQUEST.equals(callName)) {
      generateOemLicenseTokenChallenge(request, response);
    }
    else if (GET_OEM_LICENSE_TOKEN_REQUEST.equals(callName)) {
      generateOemLicenseToken(request, response);
    }
    else if (VERIFY_OEM_LICENSE_TOKEN_REQUEST.equals(callName)) {
      verifyOemLicenseToken(request, response);
    }
    else {
      // Any other name becomes a fault carrying the common unknown-service message with that name.
      throw new ServiceFaultException( SFCM.UNKNOWN_SERVICE.getMessage( callName ) );
    }
  }

//==============================================================================
// Implementation
//==============================================================================

//------------------------------------------------------------------------------
    protected ServiceProvider getServiceProvider()
//------------------------------------------------------------------------------
  { return this; }

//------------------------------------------------------------------------------
    public String getName()
//------------------------------------------------------------------------------
  { return getClass().getSimpleName(); }

//------------------------------------------------------------------------------
    private void getVersion( Element request, Document responseDoc )
            throws ServiceFaultException {
//------------------------------------------------------------------------------

    // verify client major and minor versions
    String major = request.getAttribute(ATTR_MAJOR);
    String minor = request.getAttribute(ATTR_MINOR);

    // An absent or empty major skips every check; DOM getAttribute returns an empty string for a
    // missing attribute. A matching major (case-insensitive) fails only when minor sorts after
    // MINOR_VERSION as a string, and a different major always fails: 5 with 1 or 2 passes, 5 with
    // 3 fails, 4 with anything fails.
    if (major != null && major.length() > 0) {
      if (major.equalsIgnoreCase(MAJOR_VERSION)) {
        if (minor != null && minor.length() > 0) {
          if (minor.compareToIgnoreCase(MINOR_VERSION) > 0) {
            throw new ServiceFaultException( LCNS.INCOMPATIBLE_VERSION.getMessage(major, minor, MAJOR_VERSION, MINOR_VERSION));
          }
        }
      } else {
        // Here minor may be empty, and it is passed into the message as it stands.
        throw new ServiceFaultException( LCNS.INCOMPATIBLE_VERSION.getMessage(major, minor, MAJOR_VERSION, MINOR_VERSION));
      }
    }

    Element response = null;
    String namespaceUri = SoapUtil.NS_LICENSE.getUri( );

    response = XmlUtil.appendNewElement(responseDoc, null, GET_VERSION_RESPONSE);
    // xmlns is written as an ordinary attribute holding the license namespace URI.
    response.setAttribute("xmlns", namespaceUri);

    // set the license service version
    response.setAttribute(ATTR_MAJOR, MAJOR_VERSION );
    response.setAttribute(ATTR_MINOR, MINOR_VERSION );

    // set the MIMB version and build date
    response.setAttribute(ATTR_MIMB_VERSION, getMimbVersion());
    response.setAttribute(ATTR_MIMB_BUILD_DATE, getMimbBuildDate());
  }

//------------------------------------------------------------------------------

  public static String getMimbVersion() {
      // Each call passes through updateMimbVersion, which loads only on the first call.
      updateMimbVersion();
      return mimbVersion;
  }

//------------------------------------------------------------------------------

  public static String getMimbBuildDate() {
      updateMimbVersion();
      return mimbBuildDate;
  }

//------------------------------------------------------------------------------

  private static void updateMimbVersion() {
      // Locks on the MAJOR_VERSION constant as a shared monitor; the null check inside the lock
      // makes one thread load while later calls skip loading.
      synchronized (MAJOR_VERSION) {
        if (mimbVersion==null) {
          VersionInfo vInfo = VersionInfo.loadMitiJar( LicenseServiceProvider.class );

          mimbVersion = vInfo.getVersionString();
          mimbBuildDate = vInfo.getDate();
        }
      }
  }

//------------------------------------------------------------------------------

  private void generateOemLicenseTokenChallenge(Element request, Document responseDoc)
            throws ServiceFaultException {
//------------------------------------------------------------------------------

    // verify and get client OEM partner token
    String clientOemPartnerToken = request.getAttribute(ATTR_OEM_PARTNER_TOKEN);
    // Both null and empty are rejected, since a missing attribute reads as an empty string.
    if (clientOemPartnerToken == null || clientOemPartnerToken.length() == 0) {
        throw new ServiceFaultException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }

    // generate token
    String challenge = generateOemLicenseToken(System.currentTimeMillis() + CHALLENGE_TTL, clientOemPartnerToken, TOKEN_STATE_CHALLENGE);

    // generate and return token challenge
    Element response = null;
    // The challenge just built is an encrypted Challenge-state token for this partner token and
    // host, stamped to expire CHALLENGE_TTL (five minutes) from now.
    String namespaceUri = SoapUtil.NS_LICENSE.getUri( );

    response = XmlUtil.appendNewElement(responseDoc, null, GET_OEM_LICENSE_TOKEN_CHALLENGE_RESPONSE);
    response.setAttribute("xmlns", namespaceUri);

    // set the challenge token
    response.setAttribute(ATTR_CHALLENGE, challenge );
  }

//------------------------------------------------------------------------------

  private void generateOemLicenseToken(Element request, Document responseDoc)
            throws ServiceFaultException {
//------------------------------------------------------------------------------

    // verify and get client OEM partner token
    String clientOemPartnerToken = request.getAttribute(ATTR_OEM_PARTNER_TOKEN);

    if (clientOemPartnerToken == null || clientOemPartnerToken.length() == 0) {
      throw new ServiceFaultException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }

    String challengeResponse = request.getAttribute(ATTR_CHALLENGE_RESPONSE);
    // Checked after the partner token, so a request missing both reports the OEM token error.
    if (challengeResponse == null || challengeResponse.length() == 0) {
      throw new ServiceFaultException( LCNS.INVALID_CHALLENGE_RESPONSE.getMessage() );
    }

    // verify challenge response
    String token = null;
    // Every IllegalArgumentException from decoding, validation or the partner check becomes a
    // service fault with the same message; exceptions of other types pass through unchanged.
    try {
      // decode challengeResponse with clientOemPartnerToken
      String encodedTokenHex = decodeOemTokenChallengeResponse(clientOemPartnerToken, challengeResponse);

      // validate challengeResponse as OEM token
      String partnerToken = validateOemLicenseToken(encodedTokenHex, TOKEN_STATE_CHALLENGE);

      // verify that the partner token in the response is same as the one in request
      if (!clientOemPartnerToken.equals(partnerToken)) {
        // A challenge issued for one partner token cannot be redeemed with another; thrown as
        // IllegalArgumentException so the catch below converts it like a validation failure.
        throw new IllegalArgumentException( LCNS.INVALID_CHALLENGE_RESPONSE.getMessage() );
      }

      // generate token
      token = generateOemLicenseToken(System.currentTimeMillis() + TOKEN_TTL, partnerToken, TOKEN_STATE_VALID);
    } catch (IllegalArgumentException e) {
      // The message already holds the formatted LCNS text with its bracketed code.
      throw new ServiceFaultException(e.getMessage());
    }

    // return token
    Element response = null;
    // The token just issued is a Valid-state token for the partner token taken from the challenge,
    // stamped to expire TOKEN_TTL (three days) from now.
    String namespaceUri = SoapUtil.NS_LICENSE.getUri( );

    response = XmlUtil.appendNewElement(responseDoc, null, GET_OEM_LICENSE_TOKEN_RESPONSE);
    response.setAttribute("xmlns", namespaceUri);

    // set the token
    response.setAttribute(ATTR_TOKEN, token );
  }

//------------------------------------------------------------------------------

  private void verifyOemLicenseToken(Element request, Document responseDoc)
            throws ServiceFaultException {
//------------------------------------------------------------------------------

    // verify and get client OEM Partner Token
    String clientOemPartnerToken = request.getAttribute(ATTR_OEM_PARTNER_TOKEN);

    if (clientOemPartnerToken == null || clientOemPartnerToken.length() == 0) {
      throw new ServiceFaultException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }

    // This is the temporaryLicenseToken value returned by GetOemLicenseToken.
    String token = request.getAttribute(ATTR_TOKEN);
    if (token == null || token.length() == 0) {
      throw new ServiceFaultException( LCNS.INVALID_AUTHENTICATION_TOKEN.getMessage() );
    }

    // verify token
    String validatedPartnerToken = validateOemLicenseToken(token, TOKEN_STATE_VALID);

    // verify that the partner token in the token is same as the one in request
    if (!clientOemPartnerToken.equals(validatedPartnerToken)) {
      // A token issued for another partner token is refused with the challenge-response message;
      // the validation call just above sits outside any try, so its IllegalArgumentException
      // propagates unconverted.
      throw new ServiceFaultException( LCNS.INVALID_CHALLENGE_RESPONSE.getMessage() );
    }

    // return token
    Element response = null;
    String namespaceUri = SoapUtil.NS_LICENSE.getUri( );

    response = XmlUtil.appendNewElement(responseDoc, null, VERIFY_OEM_LICENSE_TOKEN_RESPONSE);
    // On success the response echoes the partner token decoded from the token.
    response.setAttribute("xmlns", namespaceUri);

    // set the token
    response.setAttribute(ATTR_OEM_PARTNER_TOKEN, validatedPartnerToken );
  }

//==============================================================================

  /**
   * Encrypts the following data and returns the token as hex string:
   * <ol>
   *   <li> random value to avoid always generating the same token (8 bytes)
   *   <li> expiration timestamp (8 bytes) time in millis since 1970
   *   <li> Token state (8 bytes length, then the bytes)
   *   <li> Host name (8 bytes length, then the bytes)
   *   <li> OEM Partner Token String (8 bytes length, then the bytes)
   * </ol>
   **/
  static String generateOemLicenseToken(long expiration, String oemPartnerToken, byte[] tokenState) {

    // seed value to make sure token is different each time
    long seed = Double.doubleToLongBits(Math.random());

    // for token key, we use the OEM partner token string
    byte[] keyBytes = oemPartnerToken.getBytes();
    // Partner token and host name use the platform default charset, as does the decoding in
    // validateOemLicenseToken, so both sides must share it.
    byte[] hostBytes = getLocalHost().getBytes();

    // calculate lengths
    int size = 8 + 8 + 8 + tokenState.length + 8 + hostBytes.length + 8 + keyBytes.length;
    // For state Valid (5 bytes), host srv1 (4) and a 10-byte partner token: 8+8+8+5+8+4+8+10 = 59
    // bytes.
    byte[] data = new byte[size];
    int offset = 0;

    Encryption.convertLongToBytes(seed, data, offset);
    offset += 8;

    Encryption.convertLongToBytes(expiration, data, offset);
    offset += 8;

    // Each variable field is an 8-byte length followed by its bytes, the same layout
    // validateOemLicenseToken walks with matching offsets.
    long kl = tokenState.length;
    Encryption.convertLongToBytes(kl, data, offset);
    offset += 8;
    for (int i = 0;i<tokenState.length;i++) data[i+offset] = tokenState[i];

    // offset is an int; the compound assignment with the long kl narrows the sum back to int.
    offset += kl;
    kl = hostBytes.length;
    Encryption.convertLongToBytes(kl, data, offset);
    offset += 8;
    for (int i = 0;i<hostBytes.length;i++) data[i+offset] = hostBytes[i];

    offset += kl;
    kl = keyBytes.length;
    Encryption.convertLongToBytes(kl, data, offset);
    offset += 8;
    for (int i = 0;i<keyBytes.length;i++) data[i+offset] = keyBytes[i];

    // encrypt data array
    byte[] encryptedData = Encryption.encrypt(data);

    // return encoded token
    return OemTokenChallenge.bytesToHex(encryptedData);
  }

//------------------------------------------------------------------------------

  private static String getLocalHost() {
    String localHost;
    try {
      // Embedding this name means a token validates only where the lookup yields the same name.
      localHost = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      localHost = UNKNOWN_HOST;
    }
    return localHost;
  }

//------------------------------------------------------------------------------

  /**
   * Returns the OEM Partner Token if valid.
   * @param tokenHex the encrypted token as hex string
   * @param tokenState the expected token state
   * @return the Oem Partner Token
   */
  static String validateOemLicenseToken(String tokenHex, byte[] tokenState) {
    String localHost = getLocalHost();
    // The token is hex-decoded and then decrypted; the first 8 decrypted bytes are the random seed
    // and are skipped unchecked.
    byte[] data = OemTokenChallenge.hexToBytes(tokenHex);

    int offset = 0;
    byte[] decryptedToken = Encryption.decrypt(data);

    offset += 8;
    // Rejects data too short to reach the expiry field.
    if (offset >= decryptedToken.length) {
      throw new IllegalArgumentException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }

    long expiration = Encryption.convertBytesToLong(decryptedToken, offset);
    offset += 8;
    long now = System.currentTimeMillis();
    // A token counts as expired only once its embedded expiry is more than TOKEN_TTL in the past;
    // a challenge stamped for time T is still accepted until T plus three days.
    if (expiration < now - TOKEN_TTL) {
      throw new IllegalArgumentException( LCNS.EXPIRED_OEM_TOKEN.getMessage() );
    }

    // verify the expiration is within range
    if (expiration > now + 3 * TOKEN_TTL) {
      // Expiries more than three token lifetimes (nine days) ahead are rejected, since issued
      // tokens are stamped at most TOKEN_TTL ahead.
      throw new IllegalArgumentException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }

    if (offset >= decryptedToken.length) {
      throw new IllegalArgumentException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }
    long stateLength = Encryption.convertBytesToLong(decryptedToken, offset);
    offset += 8;
    // Length and each byte must equal the expected state, so a Challenge token (9 bytes) fails a
    // Valid check (5 bytes) on length alone.
    if (stateLength != tokenState.length) {
      throw new IllegalArgumentException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }
    for (int i = 0;i<stateLength;i++) {
      if (decryptedToken[i+offset] != tokenState[i]) {
        throw new IllegalArgumentException( LCNS.INVALID_OEM_TOKEN.getMessage() );
      }
    }

    offset += stateLength;
    if (offset >= decryptedToken.length) {
      throw new IllegalArgumentException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }
    long hostLength = Encryption.convertBytesToLong(decryptedToken, offset);
    offset += 8;
    // Host bytes are decoded with the default charset and compared with the current host name.
    if (!localHost.equals(new String(decryptedToken, offset, (int)hostLength))) {
      throw new IllegalArgumentException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }

    offset += hostLength;
    if (offset >= decryptedToken.length) {
      throw new IllegalArgumentException( LCNS.INVALID_OEM_TOKEN.getMessage() );
    }
    long keyLength = Encryption.convertBytesToLong(decryptedToken, offset);
    offset += 8;
    // The last field is the partner token, returned for the caller to compare with the one in its
    // request.
    String msg = new String(decryptedToken, offset, (int)keyLength);
    offset += keyLength;
    return msg;
  }

//------------------------------------------------------------------------------

  /** XOR-decodes the challengeResponse with the
   *  oemPartnerToken and returns it as hex string */
  static String decodeOemTokenChallengeResponse(String oemPartnerToken, String challengeResponse) {
    // Each response byte is XORed with the partner token byte at the same position, cycling
    // through the key, and with the constant 0x12; with a 3-byte key, the fourth response byte
    // reuses the first key byte.
    byte[] cr = OemTokenChallenge.hexToBytes(challengeResponse);
    byte[] key = oemPartnerToken.getBytes();

    int keyIndex = 0;
    byte[] msg = new byte[cr.length];
    for (int i = 0;i<cr.length;i++) {
      // The mask keeps only the low 8 bits of the int XOR result before the byte cast.
      msg[i] = (byte) ((cr[i] ^ key[keyIndex++] ^ 0x12) & 0xff);
      // Wraps the key index so a key shorter than the response repeats.
      if (keyIndex >= key.length) {
        keyIndex = 0;
      }
    }
    // Returned as hex so it can go straight into validateOemLicenseToken like a token from
    // generateOemLicenseToken.
    return OemTokenChallenge.bytesToHex(msg);
  }

//------------------------------------------------------------------------------

}
//==============================================================================
