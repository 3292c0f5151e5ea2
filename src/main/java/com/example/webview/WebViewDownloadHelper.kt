package com.example.webview

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import com.example.R
import java.io.File

/**
 * message is ready to show to the user as is.
 */
data class DownloadResult(
    val success: Boolean,
    val message: String,
)

object WebViewDownloadHelper {

    private const val DATA_PREFIX = "data:"
    private const val DEFAULT_MIME_TYPE = "application/octet-stream"

    // Anything outside this set, path separators included, is replaced so a page-supplied name
    // cannot point outside Downloads.
    private val unsafeFileNameChars = Regex("[^\\p{L}\\p{Nd}._\\- ]")

    /**
     * Decodes `data:[<mime>][;base64],<payload>` and writes it to the public Downloads folder.
     * Runs blocking I/O, so callers should stay off the main thread. Example: "data:,a%20b" with
     * an empty hint saves the text "a b" as application/octet-stream.
     */
    fun saveDataUriToDownloads(
        context: Context,
        dataUri: String,
        mimeTypeHint: String,
        suggestedFileName: String?,
    ): DownloadResult {
        val failed = DownloadResult(false, context.getString(R.string.download_failed))
        if (!dataUri.startsWith(DATA_PREFIX, ignoreCase = true)) return failed
        val commaIndex = dataUri.indexOf(',')
        if (commaIndex < 0) return failed

        val header = dataUri.substring(DATA_PREFIX.length, commaIndex)
        val payload = dataUri.substring(commaIndex + 1)
        val isBase64 = header.endsWith(";base64", ignoreCase = true)
        val mimeType = header.substringBefore(';').trim().takeIf { it.isNotEmpty() }
            ?: mimeTypeHint.trim().takeIf { it.isNotEmpty() }
            ?: DEFAULT_MIME_TYPE
        val fileName = safeFileName(suggestedFileName, mimeType)

        return try {
            // Base64.decode throws IllegalArgumentException on bad input, caught below. Uri.decode
            // keeps '+' as is, unlike form decoding.
            val bytes = if (isBase64) {
                Base64.decode(payload, Base64.DEFAULT)
            } else {
                Uri.decode(payload).toByteArray(Charsets.UTF_8)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                writeWithMediaStore(context, bytes, fileName, mimeType)
            } else {
                writeToPublicDownloads(bytes, fileName)
            }
            DownloadResult(true, context.getString(R.string.download_started))
        } catch (_: Exception) {
            failed
        }
    }

    private fun safeFileName(suggestedFileName: String?, mimeType: String): String {
        val suggested = suggestedFileName?.trim()?.takeIf { it.isNotEmpty() }
        if (suggested != null) return suggested.replace(unsafeFileNameChars, "_")
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        val baseName = "download_${System.currentTimeMillis()}"
        return if (extension.isNullOrEmpty()) baseName else "$baseName.$extension"
    }

    /**
     * Scoped storage (API 29+) needs no storage permission for the app's own Downloads entries,
     * and MediaStore renames on a name clash instead of overwriting.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun writeWithMediaStore(
        context: Context,
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ) {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        val itemUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: error("MediaStore insert returned null")
        try {
            val stream = resolver.openOutputStream(itemUri) ?: error("No output stream for $itemUri")
            stream.use { it.write(bytes) }
        } catch (e: Exception) {
            // Drop the entry so a failed write does not leave an empty file in Downloads.
            runCatching { resolver.delete(itemUri, null, null) }
            throw e
        }
    }

    /**
     * Below API 29 this needs WRITE_EXTERNAL_STORAGE granted at runtime; without it the write
     * throws and the caller reports failure. A name already taken gets a number, as MediaStore
     * does, so an existing file is never replaced: "a.pdf" becomes "a (1).pdf".
     */
    @Suppress("DEPRECATION")
    private fun writeToPublicDownloads(bytes: ByteArray, fileName: String) {
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        directory.mkdirs()
        val baseName = fileName.substringBeforeLast('.')
        var file = File(directory, fileName)
        var copy = 1
        while (file.exists()) file = File(directory, "$baseName (${copy++})${fileName.removePrefix(baseName)}")
        file.writeBytes(bytes)
    }
}
