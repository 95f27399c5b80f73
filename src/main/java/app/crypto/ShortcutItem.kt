package app.crypto

/** One launcher shortcut: its label and the URL it opens. */
class ShortcutItem(@JvmField val label: String, @JvmField val url: String)
