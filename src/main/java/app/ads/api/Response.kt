package app.ads.api

data class Response<T>(
    val code: Int,
    val msg: String?,
    val result: T?
)
