// Stand-in for the session backend (sessions.console.example and its console websocket), which
// can't be had. On 127.0.0.1, free ports: an HTTP service answers the host lookup
// GET /home/getsessionhost?sessionid=<id> (Authorization "Bearer <token>") with {"Host": <url>}
// (or 401 for a token it is told to turn away),
// and a websocket server at that url speaks the session protocol of Messages.kt: it greets with
// ConnectionEstablished, accepts ConnectToSession for a session it knows and that takes joins (with the events the
// session has had so far as MissedSessionEvents) or rejects it, keeps every client message, ends
// the session on EndSession/Close, and pushes the session events it is given. The setting
// rallaro.sessions.url points the app at url().
package sessionbackend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class SessionBackendServer : AutoCloseable {
    /** Events each known session has had, as the JSON of TheEvent. */
    private val sessions = ConcurrentHashMap<String, MutableList<String>>()
    /** Sessions whose host is known but that turn every join away. */
    private val refusing = ConcurrentHashMap.newKeySet<String>()
    /** The socket joined to each session. */
    private val joined = ConcurrentHashMap<String, WebSocket>()
    /** Every text a client sent, in order. */
    val received: MutableList<String> = CopyOnWriteArrayList()
    /** The tokens seen on websocket requests. */
    val tokens: MutableList<String> = CopyOnWriteArrayList()
    @Volatile var lookups = 0
        private set
    /** How many of the next host lookups are answered 401, as for a token the service turns away. */
    @Volatile var lookupsToRefuse = 0
    private val started = CountDownLatch(1)

    private val sockets = object : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            val token = handshake.resourceDescriptor.substringAfter("synapseToken=", "").substringBefore('&')
            tokens.add(token)
            conn.send("""{"Type":"ConnectionEstablished","Payload":{"AuthenticationType":"Synapse","UserId":"${token.hashCode()}"}}""")
        }

        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            joined.values.remove(conn)
        }

        override fun onMessage(conn: WebSocket, message: String) {
            received.add(message)
            onClientMessage(conn, Json.parseToJsonElement(message))
        }

        override fun onError(conn: WebSocket?, ex: Exception) {}

        override fun onStart() {
            started.countDown()
        }
    }

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        sockets.isReuseAddr = true
        sockets.start()
        started.await(10, TimeUnit.SECONDS)
        http.createContext("/home/getsessionhost", ::lookup)
        http.start()
    }

    /** The sessions service's base address, for the setting rallaro.sessions.url. */
    fun url(): String = "http://127.0.0.1:${http.address.port}"

    /** Makes a session known to the backend. */
    fun addSession(sessionId: String) {
        sessions.putIfAbsent(sessionId, CopyOnWriteArrayList())
    }

    /** Makes a known session turn joins away (it is taken or no longer joinable). */
    fun refuseJoins(sessionId: String) {
        addSession(sessionId)
        refusing.add(sessionId)
    }

    /** A session event (the JSON of TheEvent) happens in [sessionId]; a joined client gets it at once. */
    fun pushEvent(sessionId: String, event: String) {
        sessions.getValue(sessionId).add(event)
        joined[sessionId]?.send("""{"Type":"SessionEvent","Payload":{"TheEvent":$event}}""")
    }

    /** Sends a heartbeat on every open socket. */
    fun heartbeat() {
        sockets.connections.forEach { it.send("""{"Type":"Heartbeat"}""") }
    }

    /** Whether a client is joined to [sessionId]. */
    fun isJoined(sessionId: String) = joined[sessionId]?.isOpen == true

    /** Drops every open socket as a lost connection would (close code 1001, not a normal close). */
    fun dropConnections() {
        sockets.connections.forEach { it.close(1001, "going away") }
    }

    private fun lookup(exchange: HttpExchange) {
        lookups++
        val id = exchange.requestURI.rawQuery.orEmpty().split('&')
            .firstOrNull { it.startsWith("sessionid=") }?.substringAfter('=')
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val (code, body) = when {
            !auth.startsWith("Bearer ") || auth.length <= 7 || refuseLookup() -> 401 to """{"Message":"Unauthorized"}"""
            id == null || !sessions.containsKey(id) -> 404 to """{"Message":"Session not found"}"""
            else -> 200 to """{"Host":"ws://127.0.0.1:${sockets.port}/consoleconnection.ashx?sessionid=$id"}"""
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun refuseLookup(): Boolean = (lookupsToRefuse > 0).also { if (it) lookupsToRefuse-- }

    private fun onClientMessage(conn: WebSocket, message: JsonElement) {
        val type = message.jsonObject["Type"]?.jsonPrimitive?.content
        val payload = message.jsonObject["Payload"]?.jsonObject
        val sessionId = payload?.get("SessionId")?.jsonPrimitive?.content
        when (type) {
            "ConnectToSession" -> {
                val events = sessionId?.takeUnless { it in refusing }?.let { sessions[it] }
                if (events == null) {
                    conn.send("""{"Type":"ConnectToSessionRejected","Payload":{"SessionId":"$sessionId","AlternativeUrl":null}}""")
                } else {
                    joined[sessionId] = conn
                    conn.send("""{"Type":"ConnectToSessionAccepted","Payload":{"SessionId":"$sessionId","MissedSessionEvents":[${events.joinToString(",")}]}}""")
                }
            }
            "DetachFromSession" -> {
                joined.remove(sessionId)
                conn.send("""{"Type":"DetachedFromSession","Payload":{"SessionId":"$sessionId"}}""")
            }
            "SessionCommand" -> {
                when (payload?.get("Command")?.jsonObject?.get("Type")?.jsonPrimitive?.content) {
                    "EndSession", "End" -> if (sessionId != null && sessions.containsKey(sessionId)) {
                        pushEvent(sessionId, """{"Type":"Ended","Reason":"TechnicianEndedTheSession","ShowWrapupScreen":false}""")
                    }
                    "Close" -> if (sessionId != null && sessions.containsKey(sessionId)) {
                        pushEvent(sessionId, """{"Type":"Closed"}""")
                    }
                }
            }
        }
    }

    override fun close() {
        http.stop(0)
        sockets.stop(1000)
    }
}
