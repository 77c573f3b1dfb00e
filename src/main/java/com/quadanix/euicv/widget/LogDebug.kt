@file:JvmName("LoggerKt")

package com.quadanix.euicv.widget

/** Kotlin callers' debug log line (see Logger). */
fun logDebug(msg: String) = Logger.logDebug(msg)
