/*
 * Wraps one token string as an immutable value.
 */
package com.smart.vpn.fast.proxy.model

data class Token(val token: String)
