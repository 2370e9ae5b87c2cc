/*
 * Mutable proxy settings defaulting to proxy type None, port 80 and empty credential strings.
 */
package com.bradavik.android.models

data class ProxySettings(
        var server: String = "",
        var port: Int = 80,
        var secret: String = "",
        var username: String = "",
        var password: String = "",
        var proxyType: ProxyType = ProxyType.None
)
