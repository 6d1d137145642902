/*
 * Exercises the network part of the app graph against a MockWebServer that is started before and
 * closed after each test. It covers request logging toggled through the debug manager, the
 * headers, query params, debug fields and JSON body of the Ktor client, and the Gson-backed JSON
 * client. It also covers DoH resolution through servers set in remote config and remote config
 * overrides; remoteConfig dispatches a RemoteConfigChanged built from key-value pairs.
 */
package app.di

import com.priravik.feature.debugmanager.api.DebugField
import com.priravik.priravik.PriravikApp

import debugmanager.DebugChange

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.coroutines.runBlocking

import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest

import okhttp3.Headers.Companion.headersOf
import okhttp3.Request
import okio.Buffer
import okio.ByteString.Companion.decodeBase64

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkModuleTest {

    private val server = MockWebServer()

    private val graph = (RuntimeEnvironment.getApplication() as PriravikApp).graph

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.close()

    private fun remoteConfig(vararg fields: Pair<String, String>) =
        graph.debugManager.dispatch(DebugChange.RemoteConfigChanged(fields.map { DebugField(it.first, it.second) }))

    @Test
    fun okHttpClientLogsOnlyWhileRequestLoggingIsOn() {
        // Two responses are queued, one for each call; only the second call runs with request
        // logging on, so exactly one record is expected.
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        graph.okHttpClient.newCall(Request(server.url("/off"))).execute().close()
        graph.debugManager.dispatch(DebugChange.LoggingRequestsChanged(true))
        graph.okHttpClient.newCall(Request(server.url("/on"))).execute().close()
        assertEquals(1, graph.networkLogger.records.size)
        assertTrue(graph.networkLogger.records[0], graph.networkLogger.records[0].startsWith("GET ${server.url("/on")}"))
    }

    @Test
    fun httpClientAddsInterceptorHeadersParamsDebugFieldsAndJson() = runBlocking {
        server.enqueue(MockResponse())
        // The debug field city=7 must come back as a query parameter of the request.
        graph.debugManager.dispatch(DebugChange.NetworkFields2Changed(listOf(DebugField("city", "7"))))
        graph.httpClient.post(server.url("/orders").toString()) {
            contentType(ContentType.Application.Json)
            setBody(mapOf("from" to "Home"))
        }
        val request = server.takeRequest()
        assertTrue(request.headers["User-Agent"]!!.startsWith("Priravik/"))
        assertTrue(request.headers["Accept-Language"]!!.isNotEmpty())
        assertEquals("android", request.url.queryParameter("platform"))
        assertEquals("7", request.url.queryParameter("city"))
        assertEquals("""{"from":"Home"}""", request.body!!.utf8())
        assertTrue(graph.pingInterceptor.lastPingMillis >= 0)
    }

    @Test
    fun jsonHttpClientSendsAndReadsJsonThroughGson() = runBlocking {
        // The answer type is Map<String, Double>, so the id 7 reads back as 7.0.
        server.enqueue(MockResponse(headers = headersOf("Content-Type", "application/json"), body = """{"id":7}"""))
        val answer: Map<String, Double> = graph.jsonHttpClient.post(server.url("/json").toString()) {
            contentType(ContentType.Application.Json)
            setBody(listOf(1, 2))
        }.body()
        assertEquals(mapOf("id" to 7.0), answer)
        assertEquals("[1,2]", server.takeRequest().body!!.utf8())
    }

    @Test
    fun dohClientResolvesThroughTheLocalDohServersInPriorityOrder() {
        // The dispatcher plays three parts: a DoH server on /dns-query that answers from the
        // query's base64 dns parameter, a failing server on /broken, and the app endpoint, which
        // echoes the User-Agent back as its body.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.url.encodedPath) {
                "/dns-query" -> MockResponse.Builder().body(dnsAnswer(request.url.queryParameter("dns")!!.decodeBase64()!!.toByteArray())).build()
                "/broken" -> MockResponse(code = 500)
                else -> MockResponse(body = request.headers["User-Agent"]!!)
            }
        }
        // /broken is listed first, so the lookup must get past its 500 and take the address from
        // /dns-query.
        remoteConfig("dohServers" to "${server.url("/broken")},${server.url("/dns-query")}", "dohEnabled" to "true")
        val url = server.url("/trip").newBuilder().host("priravik.test").build()
        graph.dohOkHttpClient.newCall(Request(url)).execute().use {
            assertTrue(it.body.string().startsWith("Priravik/"))
        }
        // After answering, the /dns-query server must be first in the resolver's order.
        assertEquals(server.url("/dns-query").toString(), graph.priorityDnsResolver.servers().first())
    }

    @Test
    fun remoteConfigSourceGivesTheDebugOverride() {
        remoteConfig("speedSearchNewPanel" to "yes")
        assertEquals("yes", graph.remoteConfigSource.getString("speedSearchNewPanel"))
    }

    /** The DoH server's answer to [query]: 127.0.0.1 for an A question, no address for others. */
    private fun dnsAnswer(query: ByteArray): Buffer {
        // The query ends with its question, so the third-last byte is the low byte of QTYPE, where
        // 1 means an A record.
        val isA = query[query.size - 3].toInt() == 1
        query[2] = 0x81.toByte()
        query[3] = 0x80.toByte()
        // Byte 7 is the low byte of the answer count: one answer for A, none otherwise.
        query[7] = if (isA) 1 else 0
        val answer = byteArrayOf(-64, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 1)
        // The modified query is sent back as the response, with the answer record appended only
        // for A.
        return Buffer().write(query).apply { if (isA) write(answer) }
    }
}
