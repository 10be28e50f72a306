package app.location.client.core

object VersionUtil {

    // True when remote is a later version than current, compared part by part ("1.2.10" > "1.2.9");
    // a missing part counts as 0 and a non-numeric part is read from its leading digits
    fun isNewerVersion(current: String, remote: String): Boolean {
        val a = current.trim().removePrefix("V").removePrefix("v").split(".")
        val b = remote.trim().removePrefix("V").removePrefix("v").split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = part(a.getOrNull(i))
            val y = part(b.getOrNull(i))
            if (x != y) return y > x
        }
        return false
    }

    private fun part(s: String?): Long = s?.trim()?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
}
