/*
 * Writes size bytes of content starting at offset and reports size as the length. Offset plus size
 * must stay within the array, or writeTo throws.
 */
package app.ads.api

import okhttp3.MediaType
import okio.BufferedSink

class ByteRequestBody(
    private val content: ByteArray, // 保存传进来的byte数组
    private val mediaType: MediaType?, // 保存传进来的MediaType
    private val size: Int, // 保存传进来的数组大小
    private val offset: Int
) : BaseRequestBody() {

    // 返回请求体的内容长度
    override fun contentLength(): Long = size.toLong()

    // 返回请求体的媒体类型
    override fun contentType(): MediaType? = mediaType
    
    // 将请求体的数据写入到Okio BufferedSink中
    override fun writeTo(sink: BufferedSink) {
        // 写入字节数组
        sink.write(content, offset, size)
    }
}
