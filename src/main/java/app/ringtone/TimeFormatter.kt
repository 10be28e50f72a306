/*
 * Formats a count of seconds as zero-padded minutes:seconds; for example, 125 gives "02:05" and
 * 600 gives "10:00".
 */
package app.ringtone

object TimeFormatter {
    fun format(totalSeconds: Int): String {
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60

        val sb = StringBuilder()
        sb.append(if (minutes < 10) "0$minutes" else minutes)
        sb.append(":")
        sb.append(if (seconds < 10) "0$seconds" else seconds)
        return sb.toString()
    }
}
