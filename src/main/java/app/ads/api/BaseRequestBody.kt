/*
 * A RequestBody that carries an optional mask, which SmartInterceptor sends as a header.
 */
package app.ads.api

import okhttp3.RequestBody

abstract class BaseRequestBody: RequestBody() {
    var mask: String? = null

    companion object
}
