/*
 * Context shortcuts used when pages inflate their layouts: an inflater, the content frame to
 * inflate against, and dimensions in whole pixels.
 */
@file:JvmName("ContextUtils")

package util

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DimenRes

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

/** The activity's content frame, the parent a page's layout is inflated for; null elsewhere. */
val Context.root: ViewGroup?
    get() = (this as? Activity)?.findViewById(android.R.id.content)

/**
 * getDimensionPixelSize rounds to whole pixels and keeps any nonzero size at least 1 pixel.
 */
fun Context.getPixels(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
