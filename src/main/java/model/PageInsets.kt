package model

/** The window insets a page keeps clear, in pixels, start and end following the layout direction. */
data class PageInsets(val start: Int, val top: Int, val end: Int, val bottom: Int)
