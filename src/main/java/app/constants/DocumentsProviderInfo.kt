/*
 * Authority on which the content URIs of the profiles' documents are built.
 */
package app.constants

/** The files provider (com.cyralix.power.service.FilesProvider) that holds the profiles' files. */
object DocumentsProviderInfo {
    const val AUTHORITY = "com.cyralix.caltanor.files"
}
