/*
 * Exposes the profiles' folders as documents so the app can list and open their files by id. Each
 * query resolves the id to a file and writes one cursor row per file, and openDocument opens that
 * same file in the requested mode. A missing profile folder turns any lookup into
 * FileNotFoundException.
 */
package com.cyralix.power.service

import android.database.Cursor
import android.database.MatrixCursor
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.provider.DocumentsProvider
import java.io.File
import java.io.FileNotFoundException

/**
 * The profiles' files (app.constants.DocumentsProviderInfo.AUTHORITY). A profile's folder is the
 * document whose id is its UUID, its pending copy while it has one, else its imported copy; each
 * file in it is "<uuid>/<name>". The app reaches documents by their ids, so it lists no roots.
 */
class FilesProvider : DocumentsProvider() {
    override fun onCreate() = true

    /**
     * An empty cursor: no rows, only the requested columns.
     */
    override fun queryRoots(projection: Array<String>?): Cursor = MatrixCursor(projection ?: arrayOf(Root.COLUMN_ROOT_ID))

    override fun queryDocument(documentId: String, projection: Array<String>?): Cursor =
        MatrixCursor(projection ?: COLUMNS).apply { add(documentId, file(documentId)) }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<String>?, sortOrder: String?): Cursor =
        MatrixCursor(projection ?: COLUMNS).apply {
            // A file id, or a folder that cannot be listed, yields no rows.
            file(parentDocumentId).listFiles()?.forEach { add("$parentDocumentId/${it.name}", it) }
        }

    /**
     * parseMode turns "r", "w", "rw" and the like into open flags and throws
     * IllegalArgumentException for other strings.
     */
    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode))

    private fun file(documentId: String): File {
        val uuid = documentId.substringBefore('/')
        val context = context!!
        // The pending folder wins when both exist, matching the copy the app shows.
        val folder = listOf(context.pendingDir, context.importedDir).map { it.resolve(uuid) }.firstOrNull { it.isDirectory }
            ?: throw FileNotFoundException(documentId)
        // Example: "abc/config.yaml" gives folder abc and the config.yaml in it; plain "abc" gives
        // the folder itself.
        return if (uuid == documentId) folder else folder.resolve(documentId.substringAfter('/'))
    }

    private fun MatrixCursor.add(documentId: String, file: File) {
        // RowBuilder.add by column name skips columns the cursor lacks, so a narrower projection
        // just drops those values; folders get no flags, and files are writable text.
        newRow()
            .add(Document.COLUMN_DOCUMENT_ID, documentId)
            .add(Document.COLUMN_DISPLAY_NAME, file.name)
            .add(Document.COLUMN_SIZE, file.length())
            .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
            .add(Document.COLUMN_MIME_TYPE, if (file.isDirectory) Document.MIME_TYPE_DIR else "text/plain")
            .add(Document.COLUMN_FLAGS, if (file.isDirectory) 0 else Document.FLAG_SUPPORTS_WRITE)
    }

    private companion object {
        val COLUMNS = arrayOf(
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS,
        )
    }
}
