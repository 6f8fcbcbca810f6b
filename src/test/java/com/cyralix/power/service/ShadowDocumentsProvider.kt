/*
 * Robolectric uses this shadow for DocumentsProvider's five-argument query when a test lists it in
 * its Config shadows, as ProfilesTest does.
 */
package com.cyralix.power.service

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Android hands a ContentResolver query to a DocumentsProvider in its Bundle form; Robolectric
 * hands it over in the pre-O form, which DocumentsProvider refuses. This passes it on as Android does.
 */
@Implements(DocumentsProvider::class)
class ShadowDocumentsProvider {
    /**
     * Robolectric injects the shadowed provider, so the call below reaches its real Bundle query.
     */
    @RealObject
    private lateinit var provider: DocumentsProvider

    /**
     * Only the uri and projection are passed on. Selection, arguments and sort order are dropped,
     * and no cancellation signal is given.
     */
    @Implementation
    fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
        provider.query(uri, projection, Bundle(), null)
}
