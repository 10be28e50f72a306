// Stands in for the servers the app calls (BaseUrls hosts 2-5: app backend, image processing, call-show video catalogue, phone-number lookup) on loopback.
package app.api.remote.standin

import app.api.remote.BASE_URL_PROPERTY
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonElement
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

/**
 * One HTTP server on 127.0.0.1 answering every RemoteApi call from its data files
 * (stubs/data: catalogue, config values, agreements, number tables, media) and from what each
 * request carries. [start] sets the base-URL system property so every host points at it.
 */
object StandInServer {

    /** A request as the server saw it: path, query parameters and body text (forms, JSON). */
    class Received(val method: String, val path: String, val query: Map<String, String>, val body: String)

    /** One stored feedback with the common parameters it came with. */
    class Feedback(val id: Long, val body: JsonObject, val query: Map<String, String>)

    val requests: MutableList<Received> = Collections.synchronizedList(mutableListOf())
    val feedbacks: MutableList<Feedback> = Collections.synchronizedList(mutableListOf())

    private val gson = Gson()
    private val ids = AtomicLong(1000)
    private var server: HttpServer? = null
    private lateinit var data: File

    /**
     * Starts the server (port 0 picks a free one), points the app at it and returns its base URL.
     * The data folder is the system property "standin.data", else stubs/data under the working
     * folder.
     */
    @Synchronized
    fun start(port: Int = 0): String {
        server?.let { return baseUrl(it) }
        data = File(System.getProperty("standin.data") ?: "stubs/data").absoluteFile
        require(File(data, "catalogue.json").isFile) { "stand-in data not found in $data" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", (e.toString()).toByteArray())
            } finally {
                exchange.close()
            }
        }
        s.start()
        server = s
        val url = baseUrl(s)
        System.setProperty(BASE_URL_PROPERTY, url)
        return url
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty(BASE_URL_PROPERTY)
    }

    private fun baseUrl(s: HttpServer) = "http://127.0.0.1:${s.address.port}/"

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trimStart('/')
        val query = parseForm(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        requests.add(Received(ex.requestMethod, path, query, body))
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server!!.address.port}") + "/"
        when {
            path.endsWith("configInfo/list.json") -> json(ex, configInfo(body, query, base))
            path.endsWith("protocol/config/getConfig.json") -> json(ex, agreements(query, base))
            path.endsWith("feedback/add.json") -> json(ex, feedbackAdd(body, query))
            path.startsWith("rest/2.0/image-process/v1/") -> imageProcess(ex, path.substringAfterLast('/'), parseForm(body))
            path == "p/q_col_sub" -> json(ex, categories(query))
            path == "p/q_colres_vr" -> json(ex, videos(query, base))
            path == "phonearea.php" -> json(ex, phoneArea(query))
            path.startsWith("media/") || path.startsWith("h5/") -> file(ex, path)
            else -> send(ex, 404, "text/plain", "no such call: $path".toByteArray())
        }
    }

    // ---- host 2: the app's backend -------------------------------------------------------------

    private fun answer(code: Int, message: String, data: Any?) =
        mapOf("code" to code, "message" to message, "data" to data)

    private fun configInfo(body: String, query: Map<String, String>, base: String): Map<String, Any?> {
        val req = parseJson(body) ?: return answer(400, "body is not JSON", null)
        val app = req.str("appSource") ?: query["reqAppSource"] ?: return answer(400, "appSource missing", null)
        val key = req.str("configKey") ?: return answer(400, "configKey missing", null)
        val apps = readJson("config.json")
        val entry = apps.getAsJsonObject(app)?.getAsJsonObject(key)
            ?: return answer(404, "no config $key for $app", null)
        val value = entry.get("configValue")
        // configValue is sent as text; an object in the data file is sent as its JSON
        val text = if (value.isJsonPrimitive) value.asString else value.toString()
        return answer(200, "success", mapOf(
            "configKey" to key,
            "configValue" to text.replace("{base}", base),
            "status" to entry.get("status").asInt,
        ))
    }

    private fun agreements(query: Map<String, String>, base: String): Map<String, Any?> {
        val app = query["reqAppSource"] ?: return answer(400, "reqAppSource missing", null)
        val list = readJson("agreements.json").getAsJsonArray(app) ?: return answer(404, "no agreements for $app", null)
        return answer(200, "success", list.map { item ->
            val o = item.asJsonObject
            mapOf("protocolType" to o.get("protocolType").asInt, "protocolUrl" to o.get("protocolUrl").asString.replace("{base}", base))
        })
    }

    private fun feedbackAdd(body: String, query: Map<String, String>): Map<String, Any?> {
        val req = parseJson(body) ?: return answer(400, "body is not JSON", null)
        val content = req.str("content")?.trim().orEmpty()
        val contact = req.str("contactInformation")?.trim().orEmpty()
        val type = req.get("feedbackType")?.asInt ?: 0
        return when {
            content.isEmpty() -> answer(400, "content is empty", null)
            content.length > 200 -> answer(400, "content longer than 200 characters", null)
            !Regex("^1[3-9]\\d{9}$").matches(contact) -> answer(400, "contact is not a mobile number", null)
            type !in listOf(1, 2, 3, 99) -> answer(400, "unknown feedbackType $type", null)
            else -> {
                val id = ids.incrementAndGet()
                feedbacks.add(Feedback(id, req, query))
                answer(200, "success", "反馈已提交（编号 $id），我们会尽快联系 $contact")
            }
        }
    }

    // ---- host 3: image processing --------------------------------------------------------------

    private fun imageError(ex: HttpExchange, code: Int, msg: String) =
        json(ex, mapOf("log_id" to ids.incrementAndGet(), "error_code" to code, "error_msg" to msg))

    private fun decode(encoded: String?) = try {
        encoded?.takeIf { it.isNotEmpty() }?.let { ImageIO.read(Base64.getMimeDecoder().decode(it).inputStream()) }
    } catch (e: IllegalArgumentException) {
        null
    }

    // Errors come back as HTTP 200 with error_code and error_msg, as the image service answers; it
    // refuses pictures with a side under 15 px.
    private fun imageProcess(ex: HttpExchange, call: String, form: Map<String, String>) {
        if (form["image"].isNullOrEmpty()) return imageError(ex, 216101, "param image not exist")
        val image = decode(form["image"]) ?: return imageError(ex, 216201, "image format error")
        if (minOf(image.width, image.height) < 15) return imageError(ex, 216202, "image size error")
        val out = when (call) {
            "contrast_enhance" -> ImageFilters.contrastStretch(image)
            "dehaze" -> ImageFilters.dehaze(image)
            "stretch_restore" -> ImageFilters.restoreAspect(image)
            "selfie_anime" -> ImageFilters.cartoon(image)
            "style_trans" -> when (form["option"]) {
                "cartoon" -> ImageFilters.cartoon(image)
                else -> return imageError(ex, 216100, "invalid option ${form["option"]}")
            }
            "ai_effect" -> aiEffect(image, form) ?: return imageError(ex, 216100, "invalid param")
            else -> return imageError(ex, 3, "unsupported call $call")
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray()
        json(ex, mapOf("log_id" to ids.incrementAndGet(), "error_code" to 0, "image" to Base64.getEncoder().encodeToString(png)))
    }

    private val cartoonStyles = listOf("jpcartoon_head", "jpcartoon", "hkcartoon", "classic_cartoon", "tccartoon")
    private val hairColours = mapOf("0" to 0x2B1B10, "1" to 0xC8A060, "2" to 0x8E2A2A, "3" to 0x6A6A6A, "901" to 0x3050C0)

    /**
     * The photo screens' AI effects, told apart by what the request carries: a second image is a
     * face fusion, a cartoon style a cartoon, a template option a hairstyle, type 4 an age.
     * Other types get a hue turn of their own.
     */
    private fun aiEffect(image: java.awt.image.BufferedImage, form: Map<String, String>): java.awt.image.BufferedImage? {
        val style = form["style"].orEmpty()
        val option = form["option"].orEmpty()
        val type = form["type"]?.toIntOrNull() ?: return null
        return when {
            !form["image2"].isNullOrEmpty() -> decode(form["image2"])?.let { ImageFilters.blend(image, it) }
            style.isNotEmpty() -> cartoonStyles.indexOf(style).takeIf { it >= 0 }
                ?.let { ImageFilters.hueRotate(ImageFilters.cartoon(image), it * 40) }
            option.isNotEmpty() -> hairColours[option]?.let { ImageFilters.tintTop(image, it) }
            type == 4 -> ImageFilters.age(image, form["age"]?.toIntOrNull() ?: 60)
            else -> ImageFilters.hueRotate(image, type * 30)
        }
    }

    // ---- host 4: call-show video catalogue -----------------------------------------------------

    private fun <T> page(list: List<T>, query: Map<String, String>): List<T> {
        val px = query["px"]?.toIntOrNull() ?: 0
        val ps = query["ps"]?.toIntOrNull() ?: 10
        return list.drop(px * ps).take(ps)
    }

    private fun findColumn(cols: com.google.gson.JsonArray?, id: String): JsonObject? {
        cols ?: return null
        for (c in cols) {
            val o = c.asJsonObject
            if (o.str("id") == id) return o
            findColumn(o.getAsJsonArray("cols"), id)?.let { return it }
        }
        return null
    }

    private fun keyMissing(query: Map<String, String>) =
        if (query["a"].isNullOrBlank()) mapOf("retcode" to "0401", "retdesc" to "key (a) missing", "data" to null) else null

    private fun categories(query: Map<String, String>): Map<String, Any?> {
        keyMissing(query)?.let { return it }
        val id = query["id"] ?: return mapOf("retcode" to "0400", "retdesc" to "id missing", "data" to null)
        val col = findColumn(readJson("catalogue.json").getAsJsonArray("cols"), id)
            ?: return mapOf("retcode" to "0404", "retdesc" to "no column $id", "data" to null)
        val children = col.getAsJsonArray("cols")?.map { gson.fromJson(it, Any::class.java) } ?: emptyList()
        return mapOf("retcode" to "0000", "data" to mapOf("id" to id, "name" to col.str("name"), "cols" to page(children, query)))
    }

    private fun videos(query: Map<String, String>, base: String): Map<String, Any?> {
        keyMissing(query)?.let { return it }
        val id = query["id"] ?: return mapOf("retcode" to "0400", "retdesc" to "id missing", "data" to null)
        val catalogue = readJson("catalogue.json")
        val col = findColumn(catalogue.getAsJsonArray("cols"), id)
            ?: return mapOf("retcode" to "0404", "retdesc" to "no column $id", "data" to null)
        // a column with sub-columns holds the videos of all of them
        val wanted = mutableSetOf<String>()
        fun collect(o: JsonObject) {
            wanted.add(o.str("id")!!)
            o.getAsJsonArray("cols")?.forEach { collect(it.asJsonObject) }
        }
        collect(col)
        val list = catalogue.getAsJsonArray("videos").map { it.asJsonObject }
            .filter { v -> v.getAsJsonArray("cols").any { it.asString in wanted } }
            .map { v ->
                mapOf(
                    "id" to v.str("id"), "title" to v.str("title"), "duration" to v.get("duration").asInt,
                    "imgUrl" to base + "media/" + v.str("cover"), "videoUrl" to base + "media/" + v.str("video"),
                )
            }
        return mapOf("retcode" to "0000", "data" to page(list, query))
    }

    // ---- host 5: phone-number lookup -----------------------------------------------------------

    private fun table(name: String): List<List<String>> = File(data, name).readLines(Charsets.UTF_8)
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split(',').map(String::trim) }

    private fun phoneArea(query: Map<String, String>): Map<String, Any?> {
        val number = query["number"]?.filter(Char::isDigit)?.removePrefix("86").orEmpty()
        if (!Regex("^1\\d{10}$").matches(number)) return mapOf("code" to 1, "msg" to "not a mobile number", "data" to null)
        val region = table("phone_regions.csv").filter { number.startsWith(it[0]) }.maxByOrNull { it[0].length }
            ?: return mapOf("code" to 2, "msg" to "number segment unknown", "data" to null)
        val sp = table("phone_carriers.csv").filter { number.startsWith(it[0]) }.maxByOrNull { it[0].length }?.get(1) ?: ""
        return mapOf("code" to 0, "data" to mapOf("province" to region[1], "city" to region[2], "sp" to sp))
    }

    // ---- plumbing ------------------------------------------------------------------------------

    private fun file(ex: HttpExchange, path: String) {
        val f = File(data, path).canonicalFile
        if (!f.path.startsWith(data.canonicalPath) || !f.isFile) return send(ex, 404, "text/plain", "not found".toByteArray())
        val type = when (f.extension) {
            "png" -> "image/png"; "jpg" -> "image/jpeg"; "mp4" -> "video/mp4"; "html" -> "text/html; charset=utf-8"
            else -> "application/octet-stream"
        }
        send(ex, 200, type, f.readBytes())
    }

    private fun readJson(name: String): JsonObject = gson.fromJson(File(data, name).readText(), JsonObject::class.java)

    private fun parseJson(body: String): JsonObject? =
        try { gson.fromJson(body, JsonElement::class.java)?.takeIf { it.isJsonObject }?.asJsonObject } catch (e: Exception) { null }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun parseForm(text: String?): Map<String, String> {
        if (text.isNullOrEmpty()) return emptyMap()
        return text.split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = it.substringAfter('=', "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    private fun json(ex: HttpExchange, value: Any, status: Int = 200) =
        send(ex, status, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }
}

/** Start example: `java -cp ... app.api.remote.standin.StandInServerKt [port]` (see README). */
fun main(args: Array<String>) {
    val url = StandInServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("stand-in server at $url (run the app/tests with -D$BASE_URL_PROPERTY=$url)")
    Thread.currentThread().join()
}
