/*
 * Adds app, device, country and token headers to each outgoing request. When the response carries
 * a mask header, it replaces the body with unmasked text. The request mask comes from a
 * BaseRequestBody. Country and token are read from AppConfigRepository. An IP-Country response
 * header is saved back there, so later requests send it.
 */
package app.ads.api

import android.util.Base64
import app.config.remote.AppConfigRepository
import ads.util.DeviceInfo
import ads.util.FieldNameMapper
import app.util.AdUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class SmartInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        // The mask starts empty, so a body that is not a BaseRequestBody sends no mask header.
        var mask: String? = ""
        val body = req.body
        if (body is BaseRequestBody) {
            mask = body.mask
        }
        val builder = req.newBuilder()
        // header() replaces any value already set under that name, so a caller's value for these
        // names is overwritten.
        builder.header(FieldNameMapper.mapFieldName("replace"), "1")
        builder.header(FieldNameMapper.mapFieldName("device"), DeviceInfo.getAndroidId())
        builder.header(FieldNameMapper.mapFieldName("os"), "smart_a")
        builder.header(FieldNameMapper.mapFieldName("package"), DeviceInfo.getAppPackage())

        builder.header(FieldNameMapper.mapFieldName("app-ver"), "1.2.5")

        // 设置国家头
        val savedCountry = AppConfigRepository.getSavedCountry()
        if (!savedCountry.isNullOrEmpty()) {
            builder.header(FieldNameMapper.mapFieldName("Country"), savedCountry)
        }
        
        val userCountry = AppConfigRepository.userCountry
        if (!userCountry.isNullOrEmpty()) {
            builder.header(FieldNameMapper.mapFieldName("IP-Country"), userCountry)
        }

        // These two names are sent literally and are not passed through FieldNameMapper.
        builder.header("vip-level", "free")
        builder.header("Content-Type", "application/json")
        if (!mask.isNullOrEmpty()) {
            builder.header(FieldNameMapper.mapFieldName("mask"), mask)
        }
        
         // 设置Authorization头
        val token = AppConfigRepository.token
        if (!token.isNullOrEmpty()) {
            builder.header(FieldNameMapper.mapFieldName("Authorization"), "Bearer $token")
        }
        
        val response: Response = chain.proceed(builder.build())
        
        // The mapped header name is checked first, and the literal "mask" only when the first is
        // absent or empty.
        var resMask = response.header(FieldNameMapper.mapFieldName("mask"))
        if (resMask.isNullOrEmpty()) {
            resMask = response.header("mask")
        }
        
        // 获取并设置IP Country
        val ipCountry = response.header("IP-Country")
        if (!ipCountry.isNullOrEmpty()) {
            AppConfigRepository.userCountry = ipCountry
        }
        
        // Only a missing header skips unmasking. A present but empty value continues, and
        // substring(6) below needs at least six characters.
        if (resMask == null) {
            return response
        }

        var content: ByteArray? = null
        val bodys = response.body
        if (bodys != null) {
            // A length of -1 means unknown and skips both size checks.
            val contentLength = bodys.contentLength()
            if (contentLength > Int.MAX_VALUE) {
                throw IOException("Cannot buffer entire body for content length: $contentLength")
            }

            // use() closes the source, which consumes the original body; that is why a new body is
            // built below.
            content = bodys.source().use { it.readByteArray() }
            if (contentLength != -1L && contentLength != content.size.toLong()) {
                throw IOException(
                    "Content-Length ("
                            + contentLength
                            + ") and stream length ("
                            + content.size
                            + ") disagree"
                )
            }
        }

        val decode = Base64.decode(content, Base64.NO_WRAP)
        // The key is the mask after its first six characters, as bytes. For example, a
        // 10-character mask gives 4 key bytes.
        val keys = resMask.substring(6).toByteArray()
        // The return value is ignored and decode is read next, so the unmasked bytes are expected
        // in decode itself.
        AdUtils.applyMask(decode, keys)
        val s = String(decode)

        // The original status and headers are kept; only the body is replaced, with the unmasked
        // text.
        return response.newBuilder()
            .body(s.toResponseBody())
            .build()
    }

}
