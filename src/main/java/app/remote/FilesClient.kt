/*
 * Holds the column list a client asks the profiles' files provider for: id, name, size,
 * modification time and MIME type, but no flags column.
 */
package app.remote

import android.content.Context
import android.provider.DocumentsContract.Document

/** Reads the files provider's documents for the app (list is in ListFilesContinuation.kt). */
class FilesClient(val context: Context) {
    companion object {
        val PROJECTION = arrayOf(
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_SIZE,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_MIME_TYPE,
        )
    }
}
