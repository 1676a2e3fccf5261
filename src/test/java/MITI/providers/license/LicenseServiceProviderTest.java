/*
 * Runs the webapp in an embedded Jetty server on a free local port and calls the license service
 * over HTTP, with SOAP envelopes built as strings and answers checked as text. The round-trip test
 * gets a challenge, answers it as a client would, gets a temporary token and verifies it, then
 * checks that wrong inputs, unknown calls and documents with entities are answered as faults. The
 * rules test builds tokens directly and checks which ones validateOemLicenseToken refuses, and
 * with which message.
 */
package MITI.providers.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import MITI.messages.LicenseServiceProvider.LCNS;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

//==============================================================================
/** The calls over HTTP, with src/main/webapp run by Jetty; then the token rules. */
public class LicenseServiceProviderTest {

  /**
   * One day in milliseconds, 86,400,000, the unit of System.currentTimeMillis.
   */
  private static final long DAY = 24 * 60 * 60 * 1000L;

  private static Server server;
  private static URI endpoint;

//------------------------------------------------------------------------------

  @BeforeClass
  public static void startServer() throws Exception {
    server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
    server.setHandler(new WebAppContext("src/main/webapp", "/"));
    server.start();
    // getURI reports the chosen port, so the endpoint is known only after start.
    endpoint = server.getURI().resolve("/LicenseServiceProvider");
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

//------------------------------------------------------------------------------

  /** POSTs the call in a SOAP envelope; returns the status and the answer. */
  private static String call(String name, String attributes) throws Exception {
    // The call is the Body's only child, with its attributes inserted as written, e.g.
    // GetVersionRequest with major="5" minor="2" gives <lic:GetVersionRequest xmlns:lic="..."
    // major="5" minor="2"/>.
    String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
            + "<lic:" + name + " xmlns:lic=\"" + LicenseServiceProvider.NS_URL + "\" " + attributes + "/>"
            + "</soapenv:Body></soapenv:Envelope>";
    return post(envelope);
  }

  private static String post(String body) throws Exception {
    HttpResponse<String> response = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(endpoint).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofString());
    // Status and body joined by a space, e.g. "200 <?xml...", so tests can check both with
    // startsWith and contains.
    return response.statusCode() + " " + response.body();
  }

  private static String attribute(String answer, String name) {
    // Finds the first name="value" in the raw answer and fails the test when there is none.
    Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(answer);
    assertTrue(answer, m.find());
    return m.group(1);
  }

  private static void assertFault(String code, String answer) {
    // The faultstring must start with code; an empty code only checks that a fault came back with
    // status 500.
    assertTrue(answer, answer.startsWith("500 ") && answer.contains("<faultstring>" + code));
  }

  /** The answer to a challenge, as a client computes it. */
  private static String challengeResponse(String partnerToken, String challenge) {
    byte[] bytes = HexFormat.of().parseHex(challenge);
    byte[] key = partnerToken.getBytes();
    // Each challenge byte is XORed with the partner token byte at i modulo its length and with
    // 0x12; with "ACME", byte 5 uses 'C'.
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] ^= key[i % key.length] ^ 0x12;
    }
    return HexFormat.of().formatHex(bytes);
  }

//------------------------------------------------------------------------------

  @Test
  public void getVersion() throws Exception {
    String answer = call("GetVersionRequest", "major=\"5\" minor=\"2\"");
    // Checks status 200, that the requested version numbers come back, and that mimbVersion is not
    // empty.
    assertTrue(answer, answer.startsWith("200 ") && answer.contains("major=\"5\"") && answer.contains("minor=\"2\""));
    assertTrue(answer, attribute(answer, "mimbVersion").length() > 0);
    // Major version 4 against the server's 5.2 is refused with LCNS_1 quoting '4.2'.
    assertFault("[LCNS_1] Client interface version '4.2'", call("GetVersionRequest", "major=\"4\" minor=\"2\""));
  }

  @Test
  public void tokenRoundTripAndRefusals() throws Exception {
    // Gets a fresh challenge for partner ACME and reads it from the answer's challenge attribute.
    String challenge = attribute(call("GetOemLicenseTokenChallengeRequest", "oemPartnerToken=\"ACME\""), "challenge");
    String token = attribute(call("GetOemLicenseTokenRequest",
            "oemPartnerToken=\"ACME\" challengeResponse=\"" + challengeResponse("ACME", challenge) + "\""),
            "temporaryLicenseToken");
    // A token obtained with the right challenge response verifies for the same partner, whose name
    // the answer carries.
    String verified = call("VerifyOemLicenseTokenRequest", "oemPartnerToken=\"ACME\" temporaryLicenseToken=\"" + token + "\"");
    assertEquals("ACME", attribute(verified, "oemPartnerToken"));

    // An empty partner token is refused with LCNS_2.
    assertFault("[LCNS_2]", call("GetOemLicenseTokenChallengeRequest", "oemPartnerToken=\"\""));
    // A response computed with another key, ACMF, is refused with a fault of any text.
    assertFault("", call("GetOemLicenseTokenRequest",
            "oemPartnerToken=\"ACME\" challengeResponse=\"" + challengeResponse("ACMF", challenge) + "\""));
    // A good token presented by another partner is refused with LCNS_3.
    assertFault("[LCNS_3]", call("VerifyOemLicenseTokenRequest", "oemPartnerToken=\"OTHER\" temporaryLicenseToken=\"" + token + "\""));
    // Replaces hex digit 40, inside byte 20, by one that surely differs: '0' becomes '1', anything
    // else '0'.
    String changed = token.substring(0, 40) + (token.charAt(40) == '0' ? '1' : '0') + token.substring(41);
    assertFault("", call("VerifyOemLicenseTokenRequest", "oemPartnerToken=\"ACME\" temporaryLicenseToken=\"" + changed + "\""));
    // An element the service does not know is answered with the SFCM_1 fault naming it.
    assertFault("[SFCM_1] Unknown service call 'Foo'.", call("Foo", ""));

    Path file = Files.writeString(Files.createTempFile("call", ".xml"), "<Foo/>");
    file.toFile().deleteOnExit();
    // The DOCTYPE declares an entity pointing at a file that holds <Foo/>; a parser that resolved
    // it would put Foo in the Body.
    String withEntity = post("<!DOCTYPE e [<!ENTITY call SYSTEM \"" + file.toUri() + "\">]>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>&call;</soapenv:Body></soapenv:Envelope>");
    assertFault("", withEntity);
    // The fault must not echo the file's content, showing the entity was never read.
    assertFalse(withEntity, withEntity.contains("Foo"));
  }

//------------------------------------------------------------------------------

  @Test
  public void tokenRules() {
    long now = System.currentTimeMillis();
    // A token still in the challenge state is refused as invalid when a valid one is required.
    String challenge = LicenseServiceProvider.generateOemLicenseToken(now + DAY, "ACME", LicenseServiceProvider.TOKEN_STATE_CHALLENGE);
    assertRefused(LCNS.INVALID_OEM_TOKEN.getMessage(), challenge);

    // A time four days in the past gives the expired message.
    String expired = LicenseServiceProvider.generateOemLicenseToken(now - 4 * DAY, "ACME", LicenseServiceProvider.TOKEN_STATE_VALID);
    assertRefused(LCNS.EXPIRED_OEM_TOKEN.getMessage(), expired);

    // A time ten days ahead is refused as invalid rather than accepted.
    String tooLate = LicenseServiceProvider.generateOemLicenseToken(now + 10 * DAY, "ACME", LicenseServiceProvider.TOKEN_STATE_VALID);
    assertRefused(LCNS.INVALID_OEM_TOKEN.getMessage(), tooLate);
  }

  private static void assertRefused(String message, String token) {
    // validateOemLicenseToken must throw IllegalArgumentException whose message equals the LCNS
    // message exactly.
    assertEquals(message, assertThrows(IllegalArgumentException.class,
            () -> LicenseServiceProvider.validateOemLicenseToken(token, LicenseServiceProvider.TOKEN_STATE_VALID)).getMessage());
  }

//------------------------------------------------------------------------------
}
//==============================================================================
