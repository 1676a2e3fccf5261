/*
 * Converts between byte arrays and lowercase hex strings with java.util.HexFormat, so OEM tokens
 * and challenges can travel as text and come back as the same bytes.
 */
package MITI.client.oem;

import java.util.HexFormat;

//==============================================================================
/** Hex encoding of OEM tokens and challenges. */
public class OemTokenChallenge {

//------------------------------------------------------------------------------

  public static String bytesToHex(byte[] bytes) {
    // Two lowercase digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
    return HexFormat.of().formatHex(bytes);
  }

//------------------------------------------------------------------------------

  /** Bad hex throws IllegalArgumentException. */
  public static byte[] hexToBytes(String hex) {
    // Needs an even number of digits and accepts either case, e.g. "0AFF" and "0aff" both give
    // {0x0A, (byte) 0xFF}.
    return HexFormat.of().parseHex(hex);
  }

//------------------------------------------------------------------------------
}
//==============================================================================
