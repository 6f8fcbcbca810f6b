package app.model

/** A document of the files provider: a profile's folder or a file in it. */
data class ImportResult(
    val id: String,
    val name: String,
    val size: Long,
    val lastModified: Long,
    val isDirectory: Boolean,
)
