/*
 * Reads a whole asset file as UTF-8 text and returns it as one string, or an empty string when the
 * name is empty.
 */
package ads.util

import android.content.Context
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object AssetReader {

    fun readAsset(context: Context, fileName: String): String {
        if (fileName.isEmpty()) return ""

        val sb = StringBuilder()
        var inputStream: InputStream? = null
        var isr: InputStreamReader? = null
        try {
            inputStream = context.resources.assets.open(fileName)
            isr = InputStreamReader(inputStream, "utf-8")
            val reader = BufferedReader(isr)
            var ch: Int
            val cbuf = CharArray(1024)
            // Reads in chunks of up to 1024 chars; -1 marks the end of the stream and ends the
            // loop, and only the ch chars actually filled are appended.
            ch = reader.read(cbuf)
            while (ch != -1) {
                sb.append(String(cbuf, 0, ch))
                ch = reader.read(cbuf)
            }
        } catch (e: Exception) {
            // on a read failure whatever was read so far is returned
        } finally {
            inputStream?.close()
            isr?.close()
            inputStream?.close()
        }

        return sb.toString()
    }
}
