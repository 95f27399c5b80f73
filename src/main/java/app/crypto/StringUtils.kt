package app.crypto

/** Java callers (PushDelegationService) reach this as StringUtilsKt.isBlankString. */
fun isBlankString(s: String): Boolean = s.isBlank()
