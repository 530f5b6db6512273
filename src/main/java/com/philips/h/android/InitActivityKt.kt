/*
 * Turns bytes into their SHA-256 digest as lowercase hex, two characters per byte.
 */
@file:JvmName("InitActivityKt")

package com.philips.h.android

import java.security.MessageDigest

internal val ByteArray.sha256: String get() = MessageDigest.getInstance("SHA256")
    .digest(this)
    .fold("") { str, it -> str + "%02x".format(it) }
