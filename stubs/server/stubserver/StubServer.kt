// Replacement for the servers the app talks to, which can't be had here: one local MockWebServer
// that plays an HTTPS tunnelling proxy for api.openweathermap.org, openweathermap.org and
// www.googleapis.com. The app keeps its real URLs; start() points Ion and Glide at this proxy.
// WeatherApi and YoutubeSearchApi build each answer from the request and their small data sets.
package stubserver

import android.content.Context
import com.koushikdutta.ion.Ion
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.util.Collections
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

class StubServer : Dispatcher() {
    private val server = MockWebServer()
    private val certificate = HeldCertificate.Builder().rsa2048()
        .addSubjectAlternativeName("api.openweathermap.org")
        .addSubjectAlternativeName("openweathermap.org")
        .addSubjectAlternativeName("www.googleapis.com")
        .build()
    private val clientCertificates = HandshakeCertificates.Builder()
        .addTrustedCertificate(certificate.certificate).build()
    // The q of each YouTube search, in the order they came.
    val searchQueries: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val defaultSocketFactory: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    fun start(context: Context): StubServer {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.dispatcher = this
        server.start()
        // Ion (the app's API calls) is shared by the whole process: it is pointed here each time.
        val ion = Ion.getDefault(context)
        ion.configure().proxySecure("127.0.0.1", server.port)
        ion.httpClient.sslSocketMiddleware.setSSLContext(clientCertificates.sslContext())
        // Glide (the weather icons and thumbnails) goes through HttpURLConnection.
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", server.port.toString())
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory())
        return this
    }

    fun stop() {
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory)
        server.shutdown()
    }

    // The tunnel turns to TLS once its CONNECT has been answered.
    override fun peek(): MockResponse {
        return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
    }

    // Inside the tunnel Ion sends the whole URL in the request line; Glide sends a path and Host.
    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.method == "CONNECT") {
            return MockResponse()
        }
        val target = request.requestLine.split(" ")[1]
        val url = (if (target.startsWith("https://")) target else "https://" + request.getHeader("Host") + target).toHttpUrl()
        return when (url.host + url.encodedPath) {
            "api.openweathermap.org/data/2.5/weather" -> WeatherApi.current(url.queryParameter("q"), url.queryParameter("APPID"))
            "api.openweathermap.org/data/2.5/forecast" -> WeatherApi.forecast(url.queryParameter("q"), url.queryParameter("APPID"))
            "www.googleapis.com/youtube/v3/search" -> {
                searchQueries.add(url.queryParameter("q") ?: "")
                YoutubeSearchApi.search(url.queryParameter("q"), url.queryParameter("key"))
            }
            else -> MockResponse().setResponseCode(404)
        }
    }
}
