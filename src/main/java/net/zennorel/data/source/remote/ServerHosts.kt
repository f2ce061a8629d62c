/*
 * resolve reads the property again on every call, so setting or clearing it changes the result of
 * later calls.
 */
package net.zennorel.data.source.remote

import java.net.URI

/**
 * The servers' addresses stay as written in the code. The system property "zennorel.server"
 * (e.g. http://127.0.0.1:8080, the stand-in of stubs/server for tests and the start) points every
 * one of them at that server instead: scheme, host and port are replaced, path and query are kept,
 * and a websocket address takes ws or wss after the server's http or https.
 */
object ServerHosts {

    const val PROPERTY = "zennorel.server"

    fun resolve(url: String): String {
        // Without the property the url is returned unchanged. A value that is not a valid URI
        // throws URISyntaxException.
        val server = URI(System.getProperty(PROPERTY) ?: return url)
        val uri = URI(url)
        val scheme = if (uri.scheme.startsWith("ws")) server.scheme.replace("http", "ws") else server.scheme
        // The url's fragment and user info are dropped.
        return URI(scheme, null, server.host, server.port, uri.path, uri.query, null).toString()
    }
}
