// Starts the office server's stand-in (stubs/server) under PHP's built-in server on a free
// loopback port, with its state in a new temporary file; the tests and the launcher point the
// app's API base at it.
package com.cylelin.scanner.host

import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket

object StubServer {
    val base: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val state = File.createTempFile("digiqrfi-state", ".json").apply { delete() }
        val php = ProcessBuilder("php", "-S", "127.0.0.1:$port", "-t", "stubs/server")
            .redirectErrorStream(true)
            .redirectOutput(File("target/php-server.log"))
            .apply { environment()["DIGIQRFI_STATE"] = state.path }
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { php.destroy() })
        repeat(200) {
            try {
                Socket("127.0.0.1", port).close()
                return@lazy "http://127.0.0.1:$port"
            } catch (_: IOException) {
                Thread.sleep(25)
            }
        }
        error("PHP's server did not start")
    }
}
