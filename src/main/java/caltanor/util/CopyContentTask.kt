/*
 * Copies one content URI's bytes into another on the IO dispatcher and returns the number of bytes
 * copied. The target opens in "rwt" mode, which truncates it. A stream that fails to open throws
 * FileNotFoundException naming its URI.
 */
package caltanor.util

import android.content.ContentResolver
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FileNotFoundException

suspend fun ContentResolver.copyContentTo(
    source: Uri,
    target: Uri,
): Long {
    return withContext(Dispatchers.IO) {
        openInputStream(source)?.use { input ->
            openOutputStream(target, "rwt")?.use { output ->
                input.copyTo(output, DEFAULT_BUFFER_SIZE)
            } ?: throw FileNotFoundException(target.toString())
        } ?: throw FileNotFoundException(source.toString())
    }
}
