package com.cyralix.power.service

import android.content.Context
import java.io.File

/** The profiles' folders: each holds a folder named by the profile's UUID with its config.yaml. */
val Context.pendingDir: File
    get() = filesDir.resolve("pending")

/** The committed copies; the core loads the active profile's folder from here. */
val Context.importedDir: File
    get() = filesDir.resolve("imported")
