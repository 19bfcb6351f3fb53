// Stand-in for the device service (the "CDS": HTTP GraphQL query and graphql-ws subscription) and
// the token refresh endpoint, which can't be had. It serves, on 127.0.0.1 and free ports, the
// devices of the JSON file it is given (an array of device objects), answers
// POST /graphql with the fields a {getDevices{...}} query selects, renews tokens at
// GET /api/token/agent/refresh-polaris-token, and pushes each change made through addDevice,
// updateDevice and deleteDevice to the subscribed sockets of /graphql/realtime. HTTPS and wss share
// one port, as the app reaches both through one host setting (AppConfig.cdsHost): a TLS front
// (a self-signed certificate for 127.0.0.1 made with the JDK's keytool) hands each connection to
// the HTTP or the websocket part. Access tokens are JWTs it signs itself; an unknown or expired one
// gets a 401 (HTTP) or a 4001 close (socket).
package devicecloud

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.nio.file.Files
import java.security.KeyStore
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.TrustManagerFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.java_websocket.WebSocket
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.protocols.Protocol
import org.java_websocket.server.WebSocketServer

class DeviceCloudServer(deviceFile: File) : AutoCloseable {

    private val devices = CopyOnWriteArrayList<JsonObject>(
        Json.parseToJsonElement(deviceFile.readText()).let { it as JsonArray }.map { it.jsonObject }
    )
    /** Access token -> its claims; refresh token -> the claims the next access token carries. */
    private val accessTokens = ConcurrentHashMap<String, JsonObject>()
    private val refreshTokens = ConcurrentHashMap<String, JsonObject>()
    /** Open sockets -> the id of the subscription they started (absent until a start frame). */
    private val subscriptions = ConcurrentHashMap<WebSocket, String>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val socket = Sockets()
    private var subscribed = CountDownLatch(1)

    /** Seconds a renewed access token lives. */
    var tokenLifetime = 3600L
    val queries = CopyOnWriteArrayList<String>()
    val refreshes = CopyOnWriteArrayList<String>()
    /** The TLS context whose trust store holds this server's certificate, for the client side. */
    lateinit var clientSslContext: SSLContext
    /** That trust store as a PKCS12 file (password "devicecloud"), for javax.net.ssl.trustStore. */
    lateinit var trustStore: File
    private lateinit var front: SSLServerSocket

    val baseUrl: String get() = "https://$socketHost/"
    /** host:port of the service, as the app's cdsHost setting takes it. */
    val socketHost: String get() = "127.0.0.1:${front.localPort}"

    fun start(): DeviceCloudServer {
        http.createContext("/graphql") { exchange -> exchange.use { graphql(it) } }
        http.createContext("/api/token/agent/refresh-polaris-token") { exchange -> exchange.use { refresh(it) } }
        http.start()
        socket.isReuseAddr = true
        socket.start()
        socket.started.await(10, TimeUnit.SECONDS)
        front = tls().serverSocketFactory.createServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1")) as SSLServerSocket
        Thread({ while (!front.isClosed) runCatching { front.accept() }.onSuccess { client -> Thread { route(client) }.start() } }, "devicecloud").start()
        return this
    }

    override fun close() {
        front.close()
        http.stop(0)
        socket.stop(1000)
    }

    /** Reads the request head and pipes the connection to the websocket part or the HTTP part. */
    private fun route(client: Socket) {
        client.use {
            val input = client.getInputStream()
            val head = java.io.ByteArrayOutputStream()
            while (!head.toString(Charsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                val b = input.read()
                if (b < 0) return
                head.write(b)
            }
            val upgrade = head.toString(Charsets.ISO_8859_1).lines().any { it.lowercase().startsWith("upgrade: websocket") }
            val backend = runCatching { Socket("127.0.0.1", if (upgrade) socket.port else http.address.port) }.getOrNull() ?: return
            backend.use {
                backend.getOutputStream().write(head.toByteArray())
                val back = Thread { pipe(backend.getInputStream(), client.getOutputStream()); runCatching { client.close() } }
                back.start()
                pipe(input, backend.getOutputStream())
                runCatching { backend.shutdownOutput() }
                back.join()
            }
        }
    }

    private fun pipe(from: InputStream, to: OutputStream) {
        runCatching {
            val buffer = ByteArray(8192)
            while (true) {
                val n = from.read(buffer)
                if (n < 0) break
                to.write(buffer, 0, n)
                to.flush()
            }
        }
    }

    /** Signs a JWT for [claims] (exp replaced by [exp], epoch seconds) and accepts it from now on. */
    fun issueToken(claims: JsonObject, exp: Long): String {
        val body = JsonObject(claims + ("exp" to JsonPrimitive(exp)))
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val token = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(body.toString().toByteArray()) + "." +
            encoder.encodeToString(UUID.randomUUID().toString().toByteArray())
        accessTokens[token] = body
        return token
    }

    /**
     * A refresh token that renews access for [claims]. The sign-in hands over the broker's session
     * token this way: pass it as [token].
     */
    @JvmOverloads
    fun issueRefreshToken(claims: JsonObject, token: String = UUID.randomUUID().toString()): String =
        token.also { refreshTokens[it] = claims }

    fun revoke(token: String) {
        accessTokens.remove(token)
        refreshTokens.remove(token)
    }

    fun devices(): List<JsonObject> = devices.toList()

    /** Waits until a socket has sent its start frame. */
    fun awaitSubscription(seconds: Long): Boolean = subscribed.await(seconds, TimeUnit.SECONDS)

    /** How many subscriptions sockets have started so far. */
    val subscriptionsStarted = java.util.concurrent.atomic.AtomicInteger()

    fun addDevice(device: JsonObject) {
        devices.add(device)
        push("addDevice", device, null)
    }

    fun updateDevice(id: String, changes: JsonObject) {
        val index = devices.indexOfFirst { it["id"]?.jsonPrimitive?.contentOrNull == id }
        require(index >= 0) { "no device $id" }
        val previous = devices[index]
        val device = JsonObject(previous + changes)
        devices[index] = device
        push("updateDevice", device, previous)
    }

    fun deleteDevice(id: String) {
        val previous = devices.firstOrNull { it["id"]?.jsonPrimitive?.contentOrNull == id } ?: return
        devices.remove(previous)
        push("deleteDevice", null, previous)
    }

    /** Closes every open socket with [code], as the service does on a protocol or auth failure. */
    fun closeSockets(code: Int, reason: String) {
        socket.connections.forEach { it.close(code, reason) }
    }

    private fun push(type: String, device: JsonObject?, previous: JsonObject?) {
        subscriptions.forEach { (conn, id) ->
            val event = buildJsonObject {
                put("type", type)
                put("companyId", (device ?: previous)?.get("companyId") ?: JsonPrimitive(""))
                put("device", device ?: kotlinx.serialization.json.JsonNull)
                put("previousDevice", previous ?: kotlinx.serialization.json.JsonNull)
            }
            val frame = buildJsonObject {
                put("id", id)
                put("type", "data")
                put("payload", buildJsonObject { put("data", buildJsonObject { put("notifyDeviceEvent", event) }) })
            }
            conn.send(frame.toString())
        }
    }

    private fun bearer(value: String?): String? = value?.takeIf { it.startsWith("Bearer ") }?.substring(7)

    private fun valid(token: String?): Boolean {
        val claims = token?.let { accessTokens[it] } ?: return false
        return (claims["exp"]?.jsonPrimitive?.long ?: 0) > Instant.now().epochSecond
    }

    private fun graphql(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return reply(exchange, 405, """{"message":"POST only"}""")
        if (!valid(bearer(exchange.requestHeaders.getFirst("Authorization")))) {
            return reply(exchange, 401, """{"message":"Unauthorized"}""")
        }
        val query = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString())
            .jsonObject["query"]?.jsonPrimitive?.contentOrNull ?: ""
        queries.add(query)
        val selection = Regex("""getDevices\s*\{([^}]*)}""").find(query)
            ?: return reply(exchange, 200, """{"data":null,"errors":[{"message":"unsupported query"}]}""")
        val fields = selection.groupValues[1].split(',', ' ', '\n').map { it.trim() }.filter { it.isNotEmpty() }
        val list = JsonArray(devices.map { device -> JsonObject(fields.associateWith { device[it] ?: kotlinx.serialization.json.JsonNull }) })
        reply(exchange, 200, buildJsonObject { put("data", buildJsonObject { put("getDevices", list) }) }.toString())
    }

    private fun refresh(exchange: HttpExchange) {
        val refreshToken = bearer(exchange.requestHeaders.getFirst("Authorization"))
        val claims = refreshToken?.let { refreshTokens.remove(it) }
        refreshes.add(refreshToken ?: "")
        if (claims == null) return reply(exchange, 401, """{"message":"Unauthorized"}""")
        val access = issueToken(claims, Instant.now().epochSecond + tokenLifetime)
        val next = issueRefreshToken(claims)
        reply(exchange, 200, buildJsonObject { put("accessToken", access); put("refreshToken", next) }.toString())
    }

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A key pair and self-signed certificate for 127.0.0.1, made by keytool in a temporary store. */
    private fun tls(): SSLContext {
        val dir = Files.createTempDirectory("devicecloud").toFile()
        val store = File(dir, "server.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "devicecloud", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "devicecloud"
        ).redirectErrorStream(true).start()
        process.inputStream.readBytes()
        check(process.waitFor() == 0) { "keytool failed" }
        val keys = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(store).use { load(it, "devicecloud".toCharArray()) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, "devicecloud".toCharArray()) }.keyManagers
        val trust = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("devicecloud", keys.getCertificate("devicecloud"))
        }
        dir.deleteOnExit()
        trustStore = File(dir, "trust.p12").also { file -> file.outputStream().use { trust.store(it, "devicecloud".toCharArray()) } }
        trustStore.deleteOnExit()
        store.delete()
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(trust) }.trustManagers
        clientSslContext = SSLContext.getInstance("TLS").apply { init(null, trustManagers, null) }
        return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
    }

    private inner class Sockets : WebSocketServer(
        InetSocketAddress("127.0.0.1", 0),
        listOf(Draft_6455(emptyList(), listOf(Protocol("graphql-ws"))))
    ) {
        val started = CountDownLatch(1)

        override fun onStart() = started.countDown()

        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            // The connection's credentials ride in the header query parameter: Base64 of
            // {"host":..., "Authorization":"Bearer <token>"}.
            val header = URI.create(handshake.resourceDescriptor).rawQuery?.split('&')
                ?.firstOrNull { it.startsWith("header=") }?.substring(7)
            val authorization = header?.let {
                runCatching {
                    Json.parseToJsonElement(String(Base64.getDecoder().decode(it)))
                        .jsonObject["Authorization"]?.jsonPrimitive?.contentOrNull
                }.getOrNull()
            }
            if (!handshake.resourceDescriptor.startsWith("/graphql/realtime") || !valid(bearer(authorization))) {
                conn.close(4001, "Unauthorized")
            }
        }

        override fun onMessage(conn: WebSocket, message: String) {
            val frame = runCatching { Json.parseToJsonElement(message).jsonObject }.getOrNull()
                ?: return conn.close(1002, "bad frame")
            val id = frame["id"]?.jsonPrimitive?.contentOrNull ?: ""
            when (frame["type"]?.jsonPrimitive?.contentOrNull) {
                "start" -> {
                    val payload = frame["payload"]?.jsonObject
                    val authorization = payload?.get("extensions")?.jsonObject?.get("authorization")
                        ?.jsonObject?.get("Authorization")?.jsonPrimitive?.contentOrNull
                    val query = payload?.get("data")?.jsonPrimitive?.contentOrNull ?: ""
                    if (!valid(bearer(authorization))) return conn.close(4001, "Unauthorized")
                    if (!query.contains("notifyDeviceEvent")) {
                        conn.send(errorFrame(id, "unsupported subscription"))
                        return
                    }
                    subscriptions[conn] = id
                    conn.send(buildJsonObject { put("id", id); put("type", "start_ack") }.toString())
                    subscriptionsStarted.incrementAndGet()
                    subscribed.countDown()
                }
                "stop" -> subscriptions.remove(conn)
                "connection_init" -> conn.send("""{"type":"connection_ack"}""")
                else -> conn.send(errorFrame(id, "unknown type"))
            }
        }

        private fun errorFrame(id: String, message: String): String = buildJsonObject {
            put("id", id)
            put("type", "error")
            put("payload", buildJsonObject { put("errors", JsonArray(listOf(buildJsonObject { put("message", message) }))) })
        }.toString()

        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            subscriptions.remove(conn)
        }

        override fun onError(conn: WebSocket?, ex: Exception) {}
    }
}
