package app.color

import com.seltaren.foundation.colException.COLException
import crypto.PacketDecryptor
import crypto.PacketEncryptor
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The AES-CTR keystream of the comm pipe (kind 7). The shrinker merged it with colour, gradient and
 * path-list holders of libraries; only this app branch is kept.
 */
class TaggedBuffer : PacketEncryptor, PacketDecryptor {
    val kind: Int
    var data1: Any? = null          // counter block
    var extra: Any? = null          // cipher
    var size = 0                    // keystream position in the block

    constructor(key: ByteArray) {
        kind = 7
        size = 0
        try {
            val c = Cipher.getInstance("AES/ECB/NoPadding")
            extra = c
            c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
        } catch (e: Exception) {
            throw COLException(this, "Cannot create cipher", e)
        }
        val blockSize = (extra as Cipher).blockSize
        size = 0
        data1 = ByteArray(blockSize)
    }

    /* ----------- cryptography transforms ----------- */
    override fun encrypt(count: Int, offset: Int, data: ByteArray) = xorKeystream(count, offset, data)
    override fun decrypt(count: Int, offset: Int, data: ByteArray) = xorKeystream(count, offset, data)

    fun xorKeystream(count: Int, offset: Int, data: ByteArray) {
        var processed = 0
        val blockSize = (data1 as ByteArray).size
        while (processed < count) {
            // at a block boundary, increment the big-endian counter block
            if (size == 0) {
                var i = blockSize - 1
                while (i >= 0) {
                    if (++(data1 as ByteArray)[i] != 0.toByte()) break
                    i--
                }
            }
            val enc = try { (extra as Cipher).doFinal(data1 as ByteArray) } catch (e: Exception) {
                throw COLException(this, "Could not encrypt/decrypt buffer", e)
            }
            val remain = minOf(count - processed, blockSize - size)
            for (i in 0 until remain) data[offset + processed + i] = (data[offset + processed + i].toInt() xor enc[size + i].toInt()).toByte()
            processed += remain
            size += remain
            if (size == blockSize) size = 0
        }
    }
}
