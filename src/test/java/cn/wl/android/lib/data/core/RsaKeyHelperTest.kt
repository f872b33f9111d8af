/*
 * Checks that the key bytes from RsaKeyHelper.generateKey load back as a working pair: text
 * encrypted with the public key decrypts with the private key, and the modulus is 2048 bits. It
 * also checks that MIME Base64 text, which breaks lines with CRLF, decodes to the original bytes.
 * Finally, keys load by bare name from the test class path, and an unknown name gives null.
 */
package cn.wl.android.lib.data.core

import java.io.File
import java.util.Base64
import javax.crypto.Cipher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RsaKeyHelperTest {
    private fun roundTrip(pub: java.security.PublicKey, pri: java.security.PrivateKey) {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, pub)
        // With PKCS#1 padding, a 2048-bit key encrypts at most 245 bytes, so a five-byte string
        // fits.
        val secret = cipher.doFinal("hello".toByteArray())
        cipher.init(Cipher.DECRYPT_MODE, pri)
        assertEquals("hello", String(cipher.doFinal(secret)))
    }

    @Test
    fun keyPairFromPasswordLoadsFromBytesBase64AndClassPath() {
        val keys = RsaKeyHelper.generateKey("secret")
        val helper = RsaKeyHelper()
        roundTrip(helper.getPublicKey(keys["pub"]!!), helper.getPrivateKey(keys["pri"]!!))
        assertEquals(2048, (helper.getPublicKey(keys["pub"]!!) as java.security.interfaces.RSAPublicKey).modulus.bitLength())

        // Base64 text split by CRLF decodes to the same bytes
        val text = Base64.getMimeEncoder().encodeToString(keys["pub"])
        assertArrayEquals(keys["pub"], RsaKeyHelper.toBytes(text))

        val dir = File(RsaKeyHelperTest::class.java.getResource("/")!!.toURI())
        // Written into the test classes root so that the lookup by bare name finds them on the
        // class path.
        File(dir, "job27.pub").writeBytes(keys["pub"]!!)
        File(dir, "job27.pri").writeBytes(keys["pri"]!!)
        roundTrip(helper.getPublicKey("job27.pub"), helper.getPrivateKey("job27.pri"))
        assertNull(helper.getPublicKey("missing.der"))
    }
}
