package com.evdadex.app

import android.net.Uri

/**
 * isIncoming is true for received files and false for sent ones; timestamp is epoch milliseconds
 * at creation.
 */
data class FileTransfer(
    val name: String,
    val size: Long,
    val isIncoming: Boolean,
    val uri: Uri? = null,
    val timestamp: Long = System.currentTimeMillis()
)
