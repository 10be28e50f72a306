// Stands in for the image-processing service's algorithms (host 3): plain real filters, one per call.
package app.api.remote.standin

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object ImageFilters {

    private fun copy(src: BufferedImage, w: Int = src.width, h: Int = src.height) =
        BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)

    private fun r(p: Int) = p shr 16 and 0xff
    private fun g(p: Int) = p shr 8 and 0xff
    private fun b(p: Int) = p and 0xff
    private fun rgb(r: Int, g: Int, b: Int) =
        (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)
    private fun luma(p: Int) = (r(p) * 299 + g(p) * 587 + b(p) * 114) / 1000

    private inline fun map(src: BufferedImage, f: (Int) -> Int): BufferedImage {
        val out = copy(src)
        for (y in 0 until src.height) for (x in 0 until src.width) out.setRGB(x, y, f(src.getRGB(x, y)))
        return out
    }

    /** Contrast enhance: stretches the 1st..99th luminance percentile over the full 0..255 range. */
    fun contrastStretch(src: BufferedImage): BufferedImage {
        val hist = IntArray(256)
        for (y in 0 until src.height) for (x in 0 until src.width) hist[luma(src.getRGB(x, y))]++
        val total = src.width * src.height
        var lo = 0
        var acc = 0
        while (lo < 255 && acc + hist[lo] <= total / 100) acc += hist[lo++]
        var hi = 255
        acc = 0
        while (hi > lo && acc + hist[hi] <= total / 100) acc += hist[hi--]
        val span = max(1, hi - lo)
        return map(src) { p -> rgb((r(p) - lo) * 255 / span, (g(p) - lo) * 255 / span, (b(p) - lo) * 255 / span) }
    }

    /**
     * Dehaze by the dark-channel prior (per pixel): the haze colour A is the brightest dark-channel
     * pixel, transmission t = 1 - 0.95 * dark / A, and each pixel becomes (I - A) / max(t, 0.1) + A.
     */
    fun dehaze(src: BufferedImage): BufferedImage {
        var a = 1
        for (y in 0 until src.height) for (x in 0 until src.width) {
            val p = src.getRGB(x, y)
            a = max(a, min(r(p), min(g(p), b(p))))
        }
        return map(src) { p ->
            val dark = min(r(p), min(g(p), b(p)))
            val t = max(0.1, 1.0 - 0.95 * dark / a)
            fun c(v: Int) = ((v - a) / t + a).roundToInt()
            rgb(c(r(p)), c(g(p)), c(b(p)))
        }
    }

    /**
     * Stretch restore: rescales the picture to the nearest of the usual camera aspect ratios
     * (1:1, 4:3, 3:4, 16:9, 9:16), keeping its area, so a picture stretched on one axis gets its
     * proportions back.
     */
    fun restoreAspect(src: BufferedImage): BufferedImage {
        val ratio = src.width.toDouble() / src.height
        val target = listOf(1.0, 4.0 / 3, 3.0 / 4, 16.0 / 9, 9.0 / 16).minByOrNull { abs(Math.log(it / ratio)) }!!
        val area = src.width.toDouble() * src.height
        val w = max(1, Math.sqrt(area * target).roundToInt())
        val h = max(1, (w / target).roundToInt())
        val out = copy(src, w, h)
        val g = out.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        g.drawImage(src, 0, 0, w, h, null)
        g.dispose()
        return out
    }

    private fun edge(src: BufferedImage, x: Int, y: Int): Int {
        fun l(dx: Int, dy: Int) = luma(src.getRGB((x + dx).coerceIn(0, src.width - 1), (y + dy).coerceIn(0, src.height - 1)))
        val gx = l(1, -1) + 2 * l(1, 0) + l(1, 1) - l(-1, -1) - 2 * l(-1, 0) - l(-1, 1)
        val gy = l(-1, 1) + 2 * l(0, 1) + l(1, 1) - l(-1, -1) - 2 * l(0, -1) - l(1, -1)
        return min(255, (abs(gx) + abs(gy)) / 2)
    }

    /** Cartoon: colours posterized to 4 levels a channel, strong Sobel edges drawn black. */
    fun cartoon(src: BufferedImage): BufferedImage {
        val out = copy(src)
        fun q(v: Int) = (v / 64) * 85
        for (y in 0 until src.height) for (x in 0 until src.width) {
            val p = src.getRGB(x, y)
            out.setRGB(x, y, if (edge(src, x, y) > 60) 0 else rgb(q(r(p)), q(g(p)), q(b(p))))
        }
        return out
    }

    /** Face fusion: the second picture scaled to the first and mixed half and half. */
    fun blend(a: BufferedImage, b: BufferedImage): BufferedImage {
        val scaled = copy(a)
        scaled.createGraphics().apply { drawImage(b, 0, 0, a.width, a.height, null); dispose() }
        val out = copy(a)
        for (y in 0 until a.height) for (x in 0 until a.width) {
            val p = a.getRGB(x, y)
            val q = scaled.getRGB(x, y)
            out.setRGB(x, y, rgb((r(p) + r(q)) / 2, (g(p) + g(q)) / 2, (b(p) + b(q)) / 2))
        }
        return out
    }

    /** Age: mixes in sepia and lowers contrast in proportion to the age asked for (0..80). */
    fun age(src: BufferedImage, years: Int): BufferedImage {
        val k = years.coerceIn(0, 80) / 80.0
        return map(src) { p ->
            val l = luma(p)
            fun mix(v: Int, s: Int) = ((v * (1 - k) + s * k) * (1 - 0.3 * k) + 128 * 0.3 * k).roundToInt()
            rgb(mix(r(p), l + 40), mix(g(p), l + 20), mix(b(p), l - 20))
        }
    }

    /** Hairstyle template: the top third (where the hair is) tinted with the template's colour. */
    fun tintTop(src: BufferedImage, color: Int): BufferedImage {
        val out = map(src) { it }
        for (y in 0 until src.height / 3) for (x in 0 until src.width) {
            val p = src.getRGB(x, y)
            out.setRGB(x, y, rgb((r(p) + r(color)) / 2, (g(p) + g(color)) / 2, (b(p) + b(color)) / 2))
        }
        return out
    }

    /** Hue turned by the given degrees (a plain visible change for effects no filter can do). */
    fun hueRotate(src: BufferedImage, degrees: Int): BufferedImage = map(src) { p ->
        val hsb = java.awt.Color.RGBtoHSB(r(p), g(p), b(p), null)
        java.awt.Color.HSBtoRGB((hsb[0] + degrees / 360f) % 1f, hsb[1], hsb[2]) and 0xffffff
    }
}
