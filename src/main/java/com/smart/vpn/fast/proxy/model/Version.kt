/*
 * Describes one release entry, and any of its fields may be null.
 */
package com.smart.vpn.fast.proxy.model

data class Version(val ver: String?, val content: String?, val title: String?)
