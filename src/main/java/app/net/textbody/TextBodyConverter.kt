/*
 * Converts any value into a plain-text Retrofit request body by calling toString and tagging it
 * with one shared UTF-8 text/plain media type.
 */
package app.net.textbody

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

class TextBodyConverter<T> : Converter<T, RequestBody> {

    companion object {
        @JvmField
        val instance = TextBodyConverter<Any>()

        @JvmField
        val mediaType: MediaType? = "text/plain; charset=UTF-8".toMediaTypeOrNull()
    }

    override fun convert(value: T): RequestBody = value.toString().toRequestBody(mediaType)
}
