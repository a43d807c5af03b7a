/*
 * Stand-in for the app's HTTP server (the backend behind NetworkModule's base URL), for tests and
 * local runs: it speaks the JSON of data/remote/dto over the endpoints of data/remote/api and keeps
 * devices, quotas, invite codes, SMS codes, login tokens and feedback in memory. No SMS is sent:
 * an issued code is printed to the log and readable in-process through lastCode(phone). The AI
 * endpoints answer with questions built from the prompt (StubQuestions.kt), not a language model.
 */
package com.torritec.stubserver

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The server's own settings; main() reads each from a `--name=value` option. */
data class StubSettings(
    val versionCode: Int = 5,
    val versionName: String = "1.3",
    /** Clients below this version must update (is_force_update). */
    val minVersionCode: Int = 0,
    val downloadUrl: String = "",
    val updateNotes: String = "",
    /** The announcement of api/display/info; it is active when its content is not empty. */
    val displayTitle: String = "",
    val displayContent: String = "",
    val freeGenerations: Int = 10,
    val adBonus: Int = 1,
    val inviteBonus: Int = 3,
)

class StubServer(private val settings: StubSettings = StubSettings()) {
    private class Device(val id: String, val inviteCode: String, var remaining: Int) {
        var usedInviteCode: String? = null
    }

    private val json = Moshi.Builder().build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private val random = SecureRandom()
    private val devices = ConcurrentHashMap<String, Device>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val feedbackList = CopyOnWriteArrayList<String>()
    private var server: HttpServer? = null

    val port: Int get() = checkNotNull(server) { "not started" }.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** The SMS code last issued to [phone], or null; not part of the app's API. */
    fun lastCode(phone: String): String? = smsCodes[phone]

    /** Feedback received so far, oldest first. */
    val feedback: List<String> get() = feedbackList.toList()

    /** Binds 127.0.0.1:[port]; port 0 takes a free one (see [port] and [baseUrl]). */
    fun start(port: Int = 0): StubServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val (status, reply) = try {
            val text = exchange.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) emptyMap() else json.fromJson(text) ?: emptyMap()
            route(exchange.requestMethod, exchange.requestURI.path.trim('/').split('/'), body)
        } catch (e: Exception) {
            400 to mapOf("success" to false, "message" to (e.message ?: e.toString()))
        }
        val bytes = json.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: List<String>, body: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
        val post = method == "POST"
        val rest = path.drop(1)
        if (path.firstOrNull() != "api") return notFound(method, path)
        return when {
            post && rest == listOf("sms", "send") -> 200 to sendSms(body.required("phone"))
            post && rest == listOf("sms", "check") -> 200 to checkSms(body.required("phone"), body.required("code"))
            post && rest == listOf("device", "register") -> 200 to register(body)
            post && rest == listOf("device", "input_invite_code") ->
                200 to withDevice(body.required("device_id")) { redeem(it, body.required("invite_code")) }
            post && rest == listOf("device", "watch_ad") ->
                200 to withDevice(body.required("device_id")) { it.remaining += settings.adBonus; info(it) }
            post && rest == listOf("device", "daily_progress") -> 200 to withDevice(body.required("device_id")) { info(it) }
            !post && rest.size == 2 && rest[0] == "device" -> 200 to withDevice(rest[1]) { info(it) }
            post && rest.size == 3 && rest[0] == "device" && rest[2] == "increment" -> 200 to withDevice(rest[1]) { increment(it) }
            !post && rest.size == 3 && rest[0] == "device" && rest[2] == "invite_code" ->
                200 to withDevice(rest[1]) { info(it, message = it.inviteCode) }
            !post && rest == listOf("display", "info") -> 200 to displayInfo()
            post && rest == listOf("feedback") -> 200 to feedback(body["content"] as? String)
            post && rest == listOf("version", "check") -> 200 to checkVersion(body)
            post && rest == listOf("ai", "chat_with_auth") ->
                if ((body["token"] as? String)?.let(tokens::containsKey) == true) 200 to chat(body)
                else 401 to mapOf("success" to false, "message" to "未登录或登录已失效")
            post && rest == listOf("ai", "chat") -> 200 to chat(body)
            else -> notFound(method, path)
        }
    }

    private fun notFound(method: String, path: List<String>) =
        404 to mapOf("success" to false, "message" to "no route $method /${path.joinToString("/")}")

    private fun Map<String, Any?>.required(key: String): String =
        this[key] as? String ?: throw IllegalArgumentException("$key is required")

    private fun sendSms(phone: String): Map<String, Any?> {
        if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) return mapOf("code" to 400, "msg" to "手机号格式不正确")
        val code = "%06d".format(random.nextInt(1_000_000))
        smsCodes[phone] = code
        println("[stub-server] SMS code for $phone: $code")
        return mapOf("code" to 200, "msg" to "验证码已发送")
    }

    private fun checkSms(phone: String, code: String): Map<String, Any?> {
        val issued = smsCodes[phone] ?: return mapOf("code" to 400, "msg" to "请先获取验证码")
        if (issued != code) return mapOf("code" to 400, "msg" to "验证码错误")
        smsCodes.remove(phone)
        val token = UUID.randomUUID().toString()
        tokens[token] = phone
        return mapOf("code" to 200, "msg" to "登录成功", "token" to token, "phone" to phone)
    }

    /** Registers a new device, or answers for a known one; the message carries its invite code. */
    private fun register(body: Map<String, Any?>): Map<String, Any?> {
        val id = body.required("device_id")
        body.required("user_id")
        val device = devices[id] ?: Device(id, newInviteCode(), settings.freeGenerations).also { device ->
            devices[id] = device
            (body["invite_code"] as? String)?.let { redeem(device, it) }
        }
        return info(device, message = device.inviteCode)
    }

    private fun newInviteCode(): String {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..6).map { letters[random.nextInt(letters.length)] }.joinToString("")
            if (devices.values.none { it.inviteCode == code }) return code
        }
    }

    private fun redeem(device: Device, code: String): Map<String, Any?> {
        val owner = devices.values.firstOrNull { it.inviteCode == code } ?: return refuse("邀请码不存在")
        if (owner === device) return refuse("不能使用自己的邀请码")
        if (device.usedInviteCode != null) return refuse("已使用过邀请码")
        device.usedInviteCode = code
        device.remaining += settings.inviteBonus
        owner.remaining += settings.inviteBonus
        return info(device, message = "邀请码使用成功")
    }

    private fun increment(device: Device): Map<String, Any?> {
        if (device.remaining <= 0) return info(device, success = false, message = "生成次数已用完")
        device.remaining--
        return info(device)
    }

    private fun withDevice(id: String, action: (Device) -> Map<String, Any?>): Map<String, Any?> =
        devices[id]?.let(action) ?: refuse("设备未注册")

    private fun refuse(message: String) = mapOf("success" to false, "message" to message)

    // No purchase exists on this server, so no device is VIP: it answers unpaid.
    private fun info(device: Device, success: Boolean = true, message: String? = null) = mapOf(
        "success" to success, "message" to message,
        "remaining_generations" to device.remaining, "is_vip" to false,
    )

    private fun displayInfo() = mapOf(
        "success" to true, "id" to 1, "title" to settings.displayTitle,
        "content" to settings.displayContent, "is_active" to settings.displayContent.isNotEmpty(),
    )

    private fun feedback(content: String?): Map<String, Any?> {
        if (content.isNullOrBlank()) return mapOf("success" to "false", "message" to "反馈内容不能为空")
        feedbackList.add(content)
        return mapOf("success" to "true", "message" to "反馈已收到", "id" to feedbackList.size.toString())
    }

    private fun checkVersion(body: Map<String, Any?>): Map<String, Any?> {
        val client = (body["version_code"] as? Number)?.toInt()
            ?: throw IllegalArgumentException("version_code is required")
        val needsUpdate = client < settings.versionCode
        return mapOf(
            "success" to true, "needs_update" to needsUpdate,
            "version_code" to settings.versionCode, "version_name" to settings.versionName,
            "download_url" to settings.downloadUrl,
            "update_title" to if (needsUpdate) "发现新版本 ${settings.versionName}" else "",
            "update_content" to settings.updateNotes,
            "is_force_update" to (client < settings.minVersionCode),
        )
    }

    /** An OpenAI-style chat completion whose content answers the last user message. */
    private fun chat(body: Map<String, Any?>): Map<String, Any?> {
        // Beyond picking the last message whose role is user, the body is not read: model, earlier
        // turns, temperature and any other request fields are ignored and no model is called,
        // unlike the OpenAI chat API, where model is required and the whole conversation shapes
        // the answer.
        val prompt = (body["messages"] as? List<*>).orEmpty()
            .mapNotNull { (it as? Map<*, *>)?.takeIf { m -> m["role"] == "user" }?.get("content") as? String }
            .lastOrNull() ?: throw IllegalArgumentException("messages needs a user message")
        val content = json.toJson(mapOf("questions" to StubQuestions.fromPrompt(prompt)))
        // The reply has only id and choices, without the object, created, model and usage fields
        // that an OpenAI chat completion also returns. Its content is always a JSON object with a
        // questions list, and that list is empty when the prompt names no topic and count.
        return mapOf(
            "id" to "chatcmpl-${UUID.randomUUID()}",
            "choices" to listOf(
                mapOf(
                    "index" to 0, "finish_reason" to "stop",
                    "message" to mapOf("role" to "assistant", "content" to content),
                )
            ),
        )
    }
}

/** Starts the server: `--port=12000` and any StubSettings field as `--version-code=6` and so on. */
fun main(args: Array<String>) {
    val options = args.associate { it.removePrefix("--").substringBefore('=') to it.substringAfter('=', "") }
    val d = StubSettings()
    val settings = StubSettings(
        versionCode = options["version-code"]?.toInt() ?: d.versionCode,
        versionName = options["version-name"] ?: d.versionName,
        minVersionCode = options["min-version-code"]?.toInt() ?: d.minVersionCode,
        downloadUrl = options["download-url"] ?: d.downloadUrl,
        updateNotes = options["update-notes"] ?: d.updateNotes,
        displayTitle = options["display-title"] ?: d.displayTitle,
        displayContent = options["display-content"] ?: d.displayContent,
        freeGenerations = options["free-generations"]?.toInt() ?: d.freeGenerations,
        adBonus = options["ad-bonus"]?.toInt() ?: d.adBonus,
        inviteBonus = options["invite-bonus"]?.toInt() ?: d.inviteBonus,
    )
    val server = StubServer(settings).start(options["port"]?.toInt() ?: 12000)
    println("[stub-server] listening on ${server.baseUrl} with $settings")
}
