/*
 * Makes 2048-bit RSA key pairs and rebuilds RSA keys from their encoded bytes. generateKey returns
 * the public key in X.509 form under "pub" and the private key in PKCS#8 form under "pri". These
 * are the same encodings that the byte-array getPublicKey and getPrivateKey read, so its output
 * can be passed straight back in. The filename overloads read the same binary encodings from
 * class-path resources. toBytes turns Base64 text into the raw bytes those methods expect.
 */
package cn.wl.android.lib.data.core;

import com.blankj.utilcode.util.ConvertUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class RsaKeyHelper {
  public static Map<String, byte[]> generateKey(String password) throws NoSuchAlgorithmException {
    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
    // The password bytes, in the platform charset, supplement the random source's own seed, so
    // the key is not predictable from the password. A null password throws before any key is made.
    SecureRandom random = new SecureRandom();
    random.setSeed(password.getBytes());
    // Sets the key size to 2048 bits.
    keyPairGenerator.initialize(2048, random);
    KeyPair keyPair = keyPairGenerator.genKeyPair();
    Map<String, byte[]> keys = new HashMap<>();
    keys.put("pub", keyPair.getPublic().getEncoded());
    keys.put("pri", keyPair.getPrivate().getEncoded());
    return keys;
  }

  public static byte[] toBytes(String s) {
    // Only CRLF pairs are removed before decoding; a bare newline left in the text makes the basic
    // decoder throw IllegalArgumentException.
    return Base64.getDecoder().decode(s.replace("\r\n", "").getBytes(StandardCharsets.UTF_8));
  }

  PublicKey getPublicKey(String filename) throws Exception {
    // The name is resolved against the class loader's root, and a missing resource gives null
    // rather than an exception.
    InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(filename);
    if (resourceAsStream == null) {
      return null;
    }
    // inputStream2Bytes closes the stream.
    byte[] bytes = ConvertUtils.inputStream2Bytes(resourceAsStream);
    // The resource must hold binary DER bytes, not Base64 or PEM text; any other content makes
    // generatePublic throw InvalidKeySpecException.
    return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
  }

  PrivateKey getPrivateKey(String filename) throws Exception {
    InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(filename);
    if (resourceAsStream == null) {
      return null;
    }
    // inputStream2Bytes closes the stream.
    byte[] bytes = ConvertUtils.inputStream2Bytes(resourceAsStream);
    // Expects a binary PKCS#8 private key, such as the "pri" bytes from generateKey.
    return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
  }

  PublicKey getPublicKey(byte[] publicKey) throws Exception {
    // Takes the X.509 bytes stored under "pub", or the output of toBytes on their Base64 text.
    return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
  }

  PrivateKey getPrivateKey(byte[] privateKey) throws Exception {
    return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
  }
}
