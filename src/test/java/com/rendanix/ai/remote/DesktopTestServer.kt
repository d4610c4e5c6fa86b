package com.rendanix.ai.remote

import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString.Companion.toByteString

/**
 * A desktop on loopback: TLS with a self-signed certificate that keytool makes at test time;
 * /ping, /tasks ([tasksJson]) and a /frames WebSocket that sends one SWDF frame (#7, 2x3).
 */
internal class DesktopTestServer(tasksJson: String = "[]") {
    private val server = MockWebServer()
    private val sockets = java.util.concurrent.CopyOnWriteArrayList<WebSocket>()
    val host: String get() = "127.0.0.1:${server.port}"

    /** Closes the open frame streams first: MockWebServer waits for them otherwise. */
    fun shutdown() {
        sockets.forEach { it.close(1001, "shutdown") }
        server.shutdown()
    }

    init {
        server.useHttps(tls.socketFactory, false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/ping" -> MockResponse().setBody("""{"protocolVersion":1}""")
                "/tasks" -> MockResponse().setBody(tasksJson)
                "/frames" -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        sockets += webSocket
                        webSocket.send(swdf(7, 2, 3).toByteString())
                    }
                })
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    companion object {
        private val password = "secret".toCharArray()

        private val keys: KeyStore by lazy {
            val file = Files.createTempDirectory("desktop").resolve("desktop.p12").toString()
            val keytool = System.getProperty("java.home") + "/bin/keytool"
            val made = ProcessBuilder(
                keytool, "-genkeypair", "-storetype", "PKCS12", "-storepass", "secret", "-alias", "desktop",
                "-keyalg", "EC", "-dname", "CN=desktop", "-keystore", file,
            ).inheritIO().start().waitFor()
            check(made == 0) { "keytool failed" }
            KeyStore.getInstance("PKCS12").apply { java.io.File(file).inputStream().use { load(it, password) } }
        }

        private val tls: SSLContext by lazy {
            val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
            SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
        }

        /** The certificate's SHA-256 as the desktop prints it. */
        val fingerprint: String by lazy { Codec.sha256Hex(keys.getCertificate("desktop").encoded) }
    }
}

/** A loopback port with nothing listening. */
internal fun closedPort(): Int = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }

/** An SWDF v1 frame as the desktop sends it; the payload defaults to a 4-byte JPEG start. */
internal fun swdf(sequence: Int, width: Int, height: Int, jpeg: ByteArray = byteArrayOf(-1, -40, 0, 0)): ByteArray =
    ByteBuffer.allocate(28 + jpeg.size).putInt(0x53574446).put(1).put(1).putShort(28).putInt(sequence)
        .putShort(width.toShort()).putShort(height.toShort()).putLong(1234L).putInt(jpeg.size).put(jpeg).array()
