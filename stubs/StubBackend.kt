/*
 * Stand-in for the servers that the app's backend calls reach and that can't be had here: the CRM
 * device API, the push-read API and the Iris settings API. It serves their paths on 127.0.0.1 with
 * the JDK's HTTP server and answers from what it has been sent. Point the app at it with the
 * system property ApiAdapter.BACKEND_HOST_PROPERTY = url.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Routes each request under /api/v1/ by its method and the path segments after the first two. A
 * device POST stores a copy of the body under a fresh random identifier. PUTs change that stored
 * object: the token, login (which needs an Authorization header) or logout. Read messages are
 * recorded, and Iris settings give appUrl. Unknown paths or devices get 404.
 */
class StubBackend(private val appUrl: String) : AutoCloseable {
    /** Registered devices by identifier: identifier, token, clientName, deviceTypeID, loggedIn, authorization. */
    val devices = ConcurrentHashMap<String, JsonObject>()
    val readMessageIDs = CopyOnWriteArrayList<String>()

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/v1/") { exchange -> exchange.use { handle(it) } }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/').drop(2)
        val body = exchange.requestBody.reader().readText()
        val json = if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)
        when {
            exchange.requestMethod == "POST" && parts == listOf("devices") -> {
                val device = json.deepCopy()
                device.addProperty("identifier", UUID.randomUUID().toString())
                devices[device.get("identifier").asString] = device
                answer(exchange, 201, device)
            }
            exchange.requestMethod == "PUT" && parts.firstOrNull() == "devices" && parts.size in 2..3 -> {
                val device = devices[parts[1]] ?: return answer(exchange, 404, null)
                when (parts.getOrNull(2)) {
                    null -> device.add("token", json.get("token"))
                    "login" -> {
                        val authorization = exchange.requestHeaders.getFirst("Authorization")
                            ?: return answer(exchange, 401, null)
                        device.addProperty("authorization", authorization)
                        device.addProperty("loggedIn", true)
                    }
                    "logout" -> device.addProperty("loggedIn", false)
                    else -> return answer(exchange, 404, null)
                }
                answer(exchange, 200, device)
            }
            exchange.requestMethod == "POST" && parts == listOf("message", "read") -> {
                readMessageIDs.add(json.get("messageID").asString)
                answer(exchange, 200, "read")
            }
            exchange.requestMethod == "GET" && parts.size == 6 &&
                parts.subList(0, 4) == listOf("iris", "app", "settings", "android") -> {
                answer(exchange, 200, JsonObject().apply { addProperty("appUrl", appUrl) })
            }
            else -> answer(exchange, 404, null)
        }
    }

    private fun answer(exchange: HttpExchange, status: Int, content: Any?) {
        val bytes = when (content) {
            null -> ByteArray(0)
            is String -> content.toByteArray()
            else -> gson.toJson(content).toByteArray()
        }
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}
