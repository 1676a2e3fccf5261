/*
 * Encrypts and decrypts byte arrays with AES-GCM under one random 128-bit key created when the
 * class is initialized, and reads and writes longs as 8 big-endian bytes for token layouts.
 * encrypt draws a fresh 12-byte IV per call and puts it in front of the ciphertext and tag;
 * decrypt takes the IV back from the front and verifies the tag. Since the key lives only in a
 * static field, data encrypted before the class is loaded again cannot be decrypted afterward.
 */
package MITI.util;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

//==============================================================================
/**
 * AES encryption under a key generated once per server process, and the
 * big-endian long conversions of the token layout.
 */
public class Encryption {

  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  /**
   * With a 128-bit tag, encrypt returns 12 + input length + 16 bytes, e.g. 32 bytes in give 60
   * bytes out.
   */
  private static final int TAG_BITS = 128;

  /**
   * Declared before KEY because static fields initialize in textual order and generateKey reads
   * RANDOM.
   */
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final SecretKey KEY = generateKey();

//------------------------------------------------------------------------------

  private static SecretKey generateKey() {
    try {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(128, RANDOM);
      return generator.generateKey();
    } catch (GeneralSecurityException e) {
      // Unchecked, so a failure here fails the class's initialization.
      throw new IllegalStateException(e);
    }
  }

//------------------------------------------------------------------------------

  /** Writes value as 8 big-endian bytes at offset. */
  public static void convertLongToBytes(long value, byte[] data, int offset) {
    // ByteBuffer is big-endian by default, so 1L at offset 0 writes 00 00 00 00 00 00 00 01; an
    // offset with fewer than 8 bytes after it throws IndexOutOfBoundsException.
    ByteBuffer.wrap(data, offset, 8).putLong(value);
  }

  /** Reads 8 big-endian bytes at offset. */
  public static long convertBytesToLong(byte[] data, int offset) {
    // Inverse of convertLongToBytes at the same offset.
    return ByteBuffer.wrap(data, offset, 8).getLong();
  }

//------------------------------------------------------------------------------

  /** Returns the IV followed by the encrypted, authenticated data. */
  public static byte[] encrypt(byte[] data) {
    byte[] iv = new byte[IV_LENGTH];
    // A new random IV for every call: GCM must not reuse an IV under one key, and equal inputs
    // thus encrypt differently.
    RANDOM.nextBytes(iv);
    try {
      // A new Cipher per call, because Cipher instances are not thread-safe.
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
      byte[] encrypted = cipher.doFinal(data);
      byte[] result = new byte[IV_LENGTH + encrypted.length];
      System.arraycopy(iv, 0, result, 0, IV_LENGTH);
      System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
      return result;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

//------------------------------------------------------------------------------

  /** Decrypts what encrypt made; any other data throws IllegalArgumentException. */
  public static byte[] decrypt(byte[] data) {
    // Anything shorter than 28 bytes, 12 of IV and 16 of tag, cannot be a result of encrypt.
    if (data.length < IV_LENGTH + TAG_BITS / 8) {
      throw new IllegalArgumentException("Data was not encrypted by this server.");
    }
    try {
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
      // doFinal checks the tag over the bytes after the IV; one changed byte or a different key
      // throws AEADBadTagException, reported below as IllegalArgumentException.
      return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException("Data was not encrypted by this server.", e);
    }
  }

//------------------------------------------------------------------------------
}
//==============================================================================
