/*
 * Checks that isNewerVersion returns true only when the second version is higher than the first.
 * It compares dot-separated parts as numbers, so 10 beats 9, and a missing part counts as zero.
 */
package app.location.client.core

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionUtilTest {

    @Test
    fun comparesVersionsPartByPart() {
        assertTrue(VersionUtil.isNewerVersion("1.2.9", "1.2.10"))
        assertTrue(VersionUtil.isNewerVersion("1.0", "1.0.1"))
        assertFalse(VersionUtil.isNewerVersion("1.2.10", "1.2.9"))
        assertFalse(VersionUtil.isNewerVersion("1.0.0", "1.0"))
        assertFalse(VersionUtil.isNewerVersion("2.0.0", "1.9.9"))
    }
}
