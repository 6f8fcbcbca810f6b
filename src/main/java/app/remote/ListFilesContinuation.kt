/*
 * Queries the documents provider for a directory's children and maps each cursor row to an
 * ImportResult, then sorts directories before files and each group by name. The cursor is closed
 * by use once the list is built.
 */
package app.remote

import android.provider.DocumentsContract
import android.provider.OpenableColumns
import app.model.ImportResult

/**
 * Lists the child documents of a directory in the files provider.
 * Returns an empty list if the query yields no cursor.
 */
fun FilesClient.list(parentDocumentId: String): List<ImportResult> = run {
    val childDocumentsUri = DocumentsContract.buildChildDocumentsUri(
        app.constants.DocumentsProviderInfo.AUTHORITY, parentDocumentId,
    )

    // No selection or sort order is passed; ordering is applied in memory after the rows are read.
    context.contentResolver.query(childDocumentsUri, FilesClient.PROJECTION, null, null, null)?.use { cursor ->
        val documentIdIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
        val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
        val lastModifiedIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
        val mimeTypeIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE)

        // The List builder below reads the current row for each index and then advances with
        // moveToNext, so rows are consumed strictly in cursor order. With a count of zero the
        // lambda never runs.
        cursor.moveToFirst()
        // Sorting example: a file "a.txt" has key (true, "a.txt") and a directory "z" has key
        // (false, "z"); false sorts first, so "z" comes before "a.txt".
        List(cursor.count) {
            val documentId = cursor.getString(documentIdIndex)
            val displayName = cursor.getString(displayNameIndex)
            val size = cursor.getLong(sizeIndex)
            val lastModified = cursor.getLong(lastModifiedIndex)
            val mimeType = cursor.getString(mimeTypeIndex)
            // A row counts as a directory only when its MIME type equals the provider directory
            // type.
            val isDirectory = mimeType == DocumentsContract.Document.MIME_TYPE_DIR

            ImportResult(documentId, displayName, size, lastModified, isDirectory)
                .also { cursor.moveToNext() }
        }.sortedWith(
            compareBy({ !it.isDirectory }, { it.name }) // Directories first, then alphabetically
        )
    } ?: emptyList()
}
