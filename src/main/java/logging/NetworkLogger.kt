package logging

import android.util.Log

import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.Request
import okhttp3.Response

/** Records each request and its response, and writes them to the log. */
class NetworkLogger {

    private val lines = CopyOnWriteArrayList<String>()

    /** What was recorded, oldest first. */
    val records: List<String>
        get() = lines.toList()

    fun log(request: Request, response: Response) {
        val line = "${request.method} ${request.url} ${request.headers.toMultimap()} -> ${response.code}"
        lines += line
        Log.d("Network", line)
    }
}
