/*
 * Pairs a button's display text with the link it opens.
 */
package com.smart.vpn.fast.proxy.model

data class ButtonInfo(
    val link: String,
    val text: String
)
