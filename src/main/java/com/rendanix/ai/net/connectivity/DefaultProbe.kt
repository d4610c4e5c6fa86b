package com.rendanix.ai.net.connectivity

import com.rendanix.ai.remote.Codec
import java.io.IOException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * The default [PingProbe]: GET `<baseUrl>/ping` over HTTPS, trusting only the certificate whose
 * SHA-256 is the fingerprint; the answer's `protocolVersion`, when it has one.
 */
class DefaultProbe : PingProbe {
    override suspend fun ping(baseUrl: String, fingerprint: String, timeoutMs: Long): PingInfo {
        val client = pinnedClient(fingerprint).newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build()
        val body = client.newCall(Request.Builder().url("$baseUrl/ping").build()).text()
        val json = runCatching { JSONObject(body) }.getOrNull()
        return PingInfo(json?.takeIf { it.has("protocolVersion") }?.optInt("protocolVersion"))
    }

    companion object {
        val instance: PingProbe = DefaultProbe()
    }
}

/** Shares one connection pool and dispatcher among the pinned clients. */
private val baseClient = OkHttpClient()

/**
 * An OkHttp client that trusts only the leaf certificate whose SHA-256 (hex, case and colons
 * ignored) is [fingerprint]; the host name is not checked, the pin stands for it.
 */
internal fun pinnedClient(fingerprint: String): OkHttpClient {
    val want = fingerprint.lowercase().replace(":", "")
    val trust = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
            throw CertificateException("client certificates are not accepted")

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            if (chain.isEmpty() || Codec.sha256Hex(chain[0].encoded) != want) {
                throw CertificateException("certificate does not match the pinned fingerprint")
            }
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
    val tls = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), null) }
    return baseClient.newBuilder()
        .sslSocketFactory(tls.socketFactory, trust)
        .hostnameVerifier { _, _ -> true }
        .build()
}

/**
 * Runs the call on OkHttp's threads and returns the body of a 2xx answer; any other answer is an
 * [IOException]. Cancelling the coroutine cancels the call.
 */
internal suspend fun Call.text(): String = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)

        override fun onResponse(call: Call, response: Response) {
            val body = runCatching {
                response.use {
                    if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                    it.body!!.string()
                }
            }
            cont.resumeWith(body)
        }
    })
}
