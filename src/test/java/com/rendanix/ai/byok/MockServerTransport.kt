package com.rendanix.ai.byok

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockWebServer

/**
 * The app's OkHttpTransport with each provider's https URL pointed at [server] (same path and
 * query): the tests' seam, since the production URLs are fixed.
 */
internal class MockServerTransport(private val server: MockWebServer) : HttpTransport {
    private val okHttp = OkHttpTransport()

    private fun local(request: HttpRequest) = request.copy(
        url = request.url.toHttpUrl().newBuilder()
            .scheme("http").host(server.hostName).port(server.port).build().toString())

    override suspend fun execute(request: HttpRequest) = okHttp.execute(local(request))

    override fun stream(request: HttpRequest) = okHttp.stream(local(request))
}
