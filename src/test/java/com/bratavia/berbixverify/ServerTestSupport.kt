package com.bratavia.berbixverify

import android.os.Looper
import com.bratavia.server.BrataviaServer
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Runs the server replacement on a free loopback port for each test, and waits on the main looper. */
abstract class ServerTestSupport(flowDir: File = File("stubs/bratavia-server")) {
    val server = BrataviaServer(0, flowDir).start()

    @After
    fun stopServer() = server.stop()

    fun config(clientToken: String, baseURL: String? = server.baseURL) = BrataviaConfiguration(baseURL, clientToken, null, false)

    /** Runs the main looper until [done] holds (10 s at most). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /** Calls [call] with a callback and returns the value it receives on the main thread. */
    fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var result: Result<T>? = null
        call { result = Result.success(it) }
        idleUntil { result != null }
        return result!!.getOrThrow()
    }

    companion object {
        /** The shipped flow files and, named by client token, flows they don't cover. */
        fun flows(vararg files: Pair<String, String>): File = File.createTempFile("flows", "").apply {
            delete()
            File("stubs/bratavia-server").copyRecursively(this)
            files.forEach { (token, json) -> File(this, "$token.json").writeText(json) }
        }

        fun file(bytes: ByteArray): File = File.createTempFile("photo", ".jpg").apply { writeBytes(bytes) }

        fun jpeg(): ByteArray = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it)
        }.toByteArray()
    }
}
