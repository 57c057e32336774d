// Stand-in for the book server, which cannot be had here; compiled with the tests only.
// The code is what the server checks before it lists any book, so, like a licence server's
// stand-in, it refuses every code: servicio/obtenerapp.php answers "[]". Anything else is 404.
package bookserver

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class BookServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Each request's path and raw query, as it arrived. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** The base address to give the app's "kliklibros.server" setting. */
    val address: String get() = "http://127.0.0.1:${server.address.port}/librodigital"

    init {
        server.createContext("/librodigital/") { exchange ->
            val uri = exchange.requestURI
            requests.add(uri.rawPath + "?" + uri.rawQuery)
            if (uri.path == "/librodigital/servicio/obtenerapp.php") {
                val body = "[]".toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
