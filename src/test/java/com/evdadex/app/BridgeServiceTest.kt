package com.evdadex.app

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BridgeServiceTest {
    private val mac = MacServer()

    @After
    fun tearDown() = mac.close()

    @Test
    fun serviceConnectsAndSaysHello() {
        mac.connectBridge()
        assertEquals(true, WebSocketManager.isConnected())
    }
}
