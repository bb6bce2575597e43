// Stand-in for the picture site the app reads (http://www.dailyhaha.com), which can't be reached
// here: a loopback HTTP server that renders the list, detail and search pages the app's jspoon
// selectors read, and draws the images, from catalogue.tsv. start() points the JVM's proxy
// properties at it, so the app's requests for the site's host arrive here.
package com.velbevik.dailyfunnypics.site

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

class StandInSite private constructor(private val items: List<Item>) {

    class Item(val type: String, val category: String, val slug: String, val title: String, val views: Int?) {
        val link get() = "/${type}s/$slug.htm"
    }

    /** Every path asked for, with its query, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    private val executor = java.util.concurrent.Executors.newFixedThreadPool(4)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            try {
                requests.add(exchange.requestURI.path + (exchange.requestURI.query?.let { "?$it" } ?: ""))
                val page = route(exchange.requestURI.path, exchange.requestURI.query)
                send(exchange, page?.first ?: 404, page?.second ?: "Not Found".toByteArray(),
                        page?.third ?: "text/plain")
            } finally {
                exchange.close()
            }
        }
        server.executor = executor
        server.start()
    }

    val port: Int get() = server.address.port

    fun stop() {
        server.stop(0)
        executor.shutdown()
    }

    private fun route(path: String, query: String?): Triple<Int, ByteArray, String>? {
        val list = Regex("^/(picture|gif)s/(?:([a-z-]+)/)?(?:page_(\\d+)\\.htm)?$").find(path)
        if (list != null) {
            val (type, category, page) = list.destructured
            val listed = items.filter { it.type == type && (category.isEmpty() || it.category == category) }
            return html(menus(type) + grid(listed, page.toIntOrNull() ?: 1))
        }
        Regex("^/(picture|gif)s/([a-z-]+)\\.htm$").find(path)?.let { match ->
            val item = items.find { it.link == match.value } ?: return null
            return html(detail(item))
        }
        if (path == "/search/") {
            val params = (query ?: "").split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }
            val words = params["q"].orEmpty().lowercase().split(" ").filter { it.isNotBlank() }
            val found = items.filter { item -> words.isNotEmpty() && words.all { item.title.contains(it) } }
            if (found.isEmpty()) return null
            return html(grid(found, params["page"]?.toIntOrNull() ?: 1))
        }
        Regex("^/images/([a-z-]+?)(_th)?\\.(jpg|mp4)$").find(path)?.let { match ->
            val (slug, thumbnail, format) = match.destructured
            val item = items.find { it.slug == slug } ?: return null
            if (format == "mp4") return Triple(200, resource("placeholder.mp4"), "video/mp4")
            return Triple(200, jpeg(item, thumbnail.isNotEmpty()), "image/jpeg")
        }
        return null
    }

    private fun menus(type: String): String {
        val categories = items.filter { it.type == type }.map { it.category }.distinct()
        // The GIF group opens with an "All" entry, which the app's GIF tab replaces with its own.
        val all = if (type == "gif") "<a href=\"/gifs/\">All</a>" else ""
        return "<div class=\"sub-categories\"><a href=\"/pictures/\">Pictures</a><a href=\"/gifs/\">Gifs</a></div>\n" +
                "<div class=\"sub-categories\">$all" + categories.joinToString("") {
            "<a href=\"/${type}s/$it/\">${it.replaceFirstChar { c -> c.uppercaseChar() }}</a>"
        } + "</div>\n"
    }

    private fun grid(listed: List<Item>, page: Int) = "<div class=\"grid\">\n" +
            listed.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).joinToString("") {
                "<a href=\"${it.link}\" class=\"item ${it.type}\"><img src=\"/images/${it.slug}_th.jpg\">" +
                        "<div>${it.title}${it.views?.let { v -> "<div>${"%,d".format(v)} views</div>" } ?: ""}</div></a>\n"
            } + "</div>\n"

    private fun detail(item: Item): String {
        val media = if (item.type == "gif") "<video class=\"giffy\"><source src=\"/images/${item.slug}.mp4\"></video>"
        else "<div class=\"picholder\"><img src=\"/images/${item.slug}_th.jpg\" alt=\"${item.title}\"></div>"
        val related = items.filter { it.category == item.category && it.type == item.type && it != item }.take(STRIP_SIZE)
        val popular = items.filter { it != item }.sortedByDescending { it.views }.take(STRIP_SIZE)
        return "<h1 class=\"h1d\">${item.title}</h1>\n$media\n" +
                "<div class=\"related\">${strip(related)}</div>\n<div class=\"most-popular\">${strip(popular)}</div>\n"
    }

    private fun strip(strip: List<Item>) = strip.joinToString("") {
        "<a class=\"item\" href=\"${it.link}\"><img src=\"/images/${it.slug}_th.jpg\" alt=\"${it.title}\"></a>"
    }

    private fun html(body: String) = Triple(200, "<html><body>\n$body</body></html>".toByteArray(), "text/html; charset=utf-8")

    /** One solid colour per item, from its slug; a small thumbnail or the larger full size. */
    private fun jpeg(item: Item, thumbnail: Boolean): ByteArray {
        val image = if (thumbnail) BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB) else BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.getHSBColor((item.slug.hashCode() and 0xffff) / 65535f, 0.6f, 0.85f)
        graphics.fillRect(0, 0, image.width, image.height)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, contentType: String) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        const val PAGE_SIZE = 20
        const val STRIP_SIZE = 6

        private fun resource(name: String) = StandInSite::class.java.getResourceAsStream("/$name")!!.readBytes()

        fun catalogue(): List<Item> = String(resource("catalogue.tsv")).lines()
                .filter { it.isNotBlank() && !it.startsWith("#") }
                .map { it.split("\t").let { f -> Item(f[0], f[1], f[2], f[3], f[4].toIntOrNull()) } }

        /** Starts the site on a free loopback port and sends the JVM's HTTP traffic through it. */
        fun start(): StandInSite {
            val site = StandInSite(catalogue())
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", site.port.toString())
            return site
        }
    }
}
