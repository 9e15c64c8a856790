/*
 * Generic wrapper holding a status code, a message and a nullable payload.
 */
package app.ads.api

data class ApiResponse<T>(
    val code: Int,
    val msg: String?,
    val result: T?
)
