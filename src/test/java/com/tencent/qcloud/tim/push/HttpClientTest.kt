package com.tencent.qcloud.tim.push

import android.os.Looper
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.tencent.qcloud.tim.push.components.HttpClient
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val factory = HttpsURLConnection.getDefaultSSLSocketFactory()
    private val dir = Files.createTempDirectory("tls").toFile()
    private lateinit var server: HttpsServer
    private val results = mutableListOf<Any?>()
    /**
     * onError keeps code 800017 bare because its description is not checked; any other error is
     * recorded as "code desc" so the response body can be compared.
     */
    private val cb = object : TIMPushCallback<String> {
        override fun onSuccess(data: String) { check(Looper.getMainLooper().isCurrentThread); results += data }
        override fun onError(code: Int, desc: String, data: Any?) {
            check(Looper.getMainLooper().isCurrentThread); results += if (code == 800017) code else "$code $desc"
        }
    }

    /** Serves "<method> <content type> <body>" over TLS with a key made now; /missing answers 404. */
    @Before fun start() {
        val ks = File(dir, "ks.p12"); val pass = "secret".toCharArray()
        val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair",
            "-alias", "k", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "1",
            "-storetype", "PKCS12", "-keystore", ks.path, "-storepass", "secret").inheritIO().start()
        assertEquals(0, keytool.waitFor())
        val store = KeyStore.getInstance("PKCS12").apply { ks.inputStream().use { load(it, pass) } }
        val ssl = SSLContext.getInstance("TLS")
        // The same keystore supplies the server's key and the client's trust, so the self-signed
        // certificate is accepted without trusting anything else.
        ssl.init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, pass) }.keyManagers,
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }.trustManagers, null)
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { ex ->
            val out = "${ex.requestMethod} ${ex.requestHeaders.getFirst("Content-Type")} ${ex.requestBody.readBytes().decodeToString()}"
                .toByteArray()
            ex.sendResponseHeaders(if (ex.requestURI.path == "/missing") 404 else 200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        server.start()
        // Replaced process-wide; stop() restores the saved factory so later tests are unaffected.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
    }

    @After fun stop() { server.stop(0); HttpsURLConnection.setDefaultSSLSocketFactory(factory); dir.deleteRecursively() }

    private fun url(path: String) = "https://127.0.0.1:${server.address.port}$path"

    /**
     * Polls for up to 20 s, idling the main looper so posted callbacks run. It then waits 50 ms
     * more and idles once again, so a late extra callback is still counted before the size check.
     */
    private fun await(n: Int) {
        val end = System.currentTimeMillis() + 20_000
        while (results.size < n && System.currentTimeMillis() < end) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(n, results.size)
    }

    @Test fun getAndPostGiveBodyToOnSuccess() {
        val headers = mapOf("Content-Type" to "text/plain")
        HttpClient.getInstance().get(url("/a"), headers, cb); await(1)
        HttpClient.getInstance().post(url("/a"), headers, "{\"n\":1}", cb); await(2)
        // GET sends no body, so its echo ends in a space; POST goes out with a JSON content type
        // even though text/plain was passed in headers.
        assertEquals(listOf("GET text/plain ", "POST application/json; charset=utf-8 {\"n\":1}"), results)
    }

    @Test fun statusAndExceptionsGoToOnErrorOnce() {
        HttpClient.getInstance().get(url("/missing"), null, cb); await(1)
        // Plain HTTP to the TLS port fails and is reported as 800017.
        HttpClient.getInstance().get(url("/a").replace("https", "http"), null, cb); await(2)
        // Binding and closing a socket frees a port on which nothing listens, so the POST below
        // gets its connection refused.
        val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        HttpClient.getInstance().post("https://127.0.0.1:$closed/", null, "x", cb); await(3)
        // The 404 reaches onError with the status as code and the response body as description;
        // the body shows a null Content-Type because no headers were given.
        assertEquals(listOf("404 GET null ", 800017, 800017), results)
    }
}
