/*
 * Keeps transfer progress and the list of transfers in two state flows. Writers go through
 * updateProgress and addTransfer, and observers read the read-only views, so they always see the
 * latest value.
 */
package com.evdadex.app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * File transfer state for the screen: FileHandler writes it (from IO threads), MainActivity
 * observes the read-only flows.
 */
object TransferManager {

    /** 0-100 while a transfer is under way; null hides the progress. */
    private val _progressFlow = MutableStateFlow<Int?>(null)
    val progressFlow: StateFlow<Int?> = _progressFlow.asStateFlow()

    /** Sent and received files of this process, newest first. Not persisted. */
    private val _transfersFlow = MutableStateFlow<List<FileTransfer>>(emptyList())
    val transfersFlow: StateFlow<List<FileTransfer>> = _transfersFlow.asStateFlow()

    /**
     * Sets the value outright; as with any StateFlow, a value equal to the current one emits
     * nothing new.
     */
    fun updateProgress(progress: Int?) {
        _progressFlow.value = progress
    }

    fun addTransfer(transfer: FileTransfer) {
        // update retries on contention, so concurrent adds are not lost.
        _transfersFlow.update { listOf(transfer) + it }
    }
}
