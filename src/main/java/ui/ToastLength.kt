package ui

/** How long a page's message stays on screen. */
enum class ToastLength { Long, Short, Indefinite }
