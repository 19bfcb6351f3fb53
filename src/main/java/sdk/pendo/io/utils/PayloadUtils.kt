package sdk.pendo.io.utils

import android.util.Base64

import java.io.ByteArrayOutputStream
import java.util.zip.DeflaterOutputStream
import java.util.zip.GZIPOutputStream

/**
 * Decodes the payload (second segment) of a JWT-like token from Base64.
 *
 * @receiver Full token string (header.payload.signature).
 * @return Decoded payload JSON string.
 */
fun String.decodeJwtPayload(): String {
    val payloadPart = this.split(".").getOrNull(1)
        ?: throw IllegalArgumentException("Invalid JWT format")

    // Restores the "=" padding that token segments omit: a 22-character segment gets 2, a
    // 24-character one gets none.
    val paddingNeeded = (4 - payloadPart.length % 4).let { if (it == 4) 0 else it }
    val paddedPayload = payloadPart + "=".repeat(paddingNeeded)

    val decodedBytes = Base64.decode(paddedPayload, Base64.URL_SAFE or Base64.NO_WRAP)
    return String(decodedBytes, Charsets.UTF_8)
}

/**
 * Helper to compress a byte array to GZIP format.
 */
fun ByteArray.compressGzip(): ByteArray {
    val bos = ByteArrayOutputStream()
    GZIPOutputStream(bos).use { gzip ->
        gzip.write(this)
        gzip.finish()
    }
    // Read only after use closes the stream, so the GZIP trailer is already in the buffer.
    return bos.toByteArray()
}

/**
 * Helper to compress a byte array to Deflate format.
 */
fun ByteArray.compressDeflate(): ByteArray {
    val bos = ByteArrayOutputStream()
    DeflaterOutputStream(bos).use { deflater ->
        deflater.write(this)
    }
    return bos.toByteArray()
}
