/*
 * The proxy choices: none, HTTP or SOCKS5.
 */
package com.bradavik.android.models

enum class ProxyType {
    None,
    Http,
    Socks5
}
