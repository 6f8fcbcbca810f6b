package design

/** Whether the app follows the system's dark theme or forces light or dark. */
enum class DarkMode { Auto, ForceLight, ForceDark }
