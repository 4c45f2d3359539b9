/*
 * Exercises BridgeForegroundService and its handlers end to end. Each test starts the service
 * against a MacServer and grants only the permissions it names. It then drives the phone side
 * through Robolectric shadows and broadcasts, or sends JSON commands as the server. Finally it
 * asserts on the JSON that comes back or on what the shadows recorded. Rows fakes the contacts,
 * call log and SMS providers, and tearDown closes the server so no connection or handler outlives
 * a test.
 */
package com.evdadex.app

import android.Manifest.permission.*
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.*
import android.database.MatrixCursor
import android.media.*
import android.net.Uri
import android.os.*
import android.os.BatteryManager.*
import android.provider.CallLog.Calls.*
import android.service.notification.StatusBarNotification
import android.telecom.*
import android.telephony.*
import android.telephony.TelephonyManager.*
import android.view.KeyEvent
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder

/** Jobs 11-21 from the Mac's side, with Robolectric's shadows as the phone. */
@RunWith(RobolectricTestRunner::class)
class BridgeServiceTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server.
     */
    private val mac = MacServer()
    private val app = mac.context
    private val audio get() = app.getSystemService(AudioManager::class.java)
    private val telecom get() = app.getSystemService(TelecomManager::class.java)
    private val calls get() = shadowOf(telecom).allOutgoingCalls

    @After
    fun tearDown() = mac.close()

    /**
     * Pastes more verbatim after the action, so it must begin with a comma and hold complete JSON
     * members, for example ,"enabled":true.
     */
    private fun cmd(action: String, more: String = "") = mac.send("""{"action":"$action"$more}""")

    /** Rows to query, keeping those whose type is among the selection arguments. */
    class Rows(private vararg val rows: Map<String, Any>) : ContentProvider() {
        // A row passes when no selection arguments are given or when its type, as text, equals one
        // of them. Each kept row is laid out in projection order, and a column the row lacks
        // becomes null. The projection must not be null once a row passes.
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { rows.filter { a == null || "${it["type"]}" in a }.forEach { r -> addRow(p!!.map { r[it] }) } }
        override fun onCreate() = true
        override fun getType(u: Uri) = null
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun provide(authority: String, vararg rows: Map<String, Any>) = ShadowContentResolver.registerProviderInternal(authority, Rows(*rows))

    @Test
    fun serviceRunsInItsDeclaredForegroundTypeAndRetriesAFailedConnection() {
        // The first connection gets a 503, so connectBridge only returns after the service has
        // retried.
        mac.refusals = 1
        mac.connectBridge()
        val declared = app.packageManager.getServiceInfo(ComponentName(app, BridgeForegroundService::class.java), 0).foregroundServiceType
        assertNotNull(shadowOf(mac.service).lastForegroundNotification)
        // OR-ing in the declared types changes nothing only if the running types are a subset of
        // them. With declared 0b0101, running 0b0001 passes, while running 0b0010 would give
        // 0b0111 and fail.
        assertEquals(declared, mac.service.foregroundServiceType or declared)
    }

    @Test
    fun startingAgainKeepsOneConnection() {
        mac.connectBridge().service.onStartCommand(null, 0, 2)   // as Save does
        mac.expect("device_info")
        // After the restart the service sends device_info again, but no sim_info arrives within
        // six seconds. Since sim_info comes first after each connect in connectBridge, its absence
        // shows no second connection opened.
        assertTrue(mac.drain(6000).none { it["action"] == "sim_info" })
        assertTrue(WebSocketManager.isConnected())
    }

    @Test
    fun postedNotificationReachesTheMacUnlessFiltered() {
        mac.connectBridge()
        val listener = Robolectric.buildService(NotifListenerService::class.java).create().get()
        fun post(pkg: String, title: String, ongoing: Boolean = false) = listener.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0,
            Notification.Builder(app, "c").setContentTitle(title).setContentText(" Hi ").setOngoing(ongoing).build(), Process.myUserHandle(), null, 0))
        // The system package's post and the ongoing one are expected to be dropped, so the first
        // message with an app field must be the third post, its body trimmed of spaces.
        post("android", "System"); post("com.chat", "Ongoing", true); post("com.chat", "Anna")
        val payload = mac.next { it.has("app") }
        assertEquals("com.chat Anna Hi", "${payload["app"]} ${payload["title"]} ${payload["body"]}")
    }

    @Test
    fun clipboardGoesBothWaysWithoutEcho() {
        mac.connectBridge()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        cmd("clipboard", ""","text":"from mac"""")
        assertTrue(mac.await { clipboard.primaryClip?.getItemAt(0)?.text == "from mac" })
        clipboard.setPrimaryClip(ClipData.newPlainText("", "from phone"))
        // expect would return an echo of the server's text first if one had been sent, so getting
        // the phone's own clip shows the incoming text was not sent back.
        assertEquals("from phone", mac.expect("clipboard")["text"])
    }

    @Test
    fun processTextSendsTheSelectionWhenConnected() {
        fun select() = Robolectric.buildActivity(ProcessTextActivity::class.java, Intent(Intent.ACTION_PROCESS_TEXT)
            .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "word")).create().get()
        assertTrue(select().isFinishing)
        assertEquals("Mac is not connected", ShadowToast.getTextOfLatestToast())
        mac.connectBridge()
        select()
        assertEquals("word", mac.expect("clipboard")["text"])
        assertEquals("Sent to Mac", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun batteryBroadcastReachesTheMac() {
        mac.connectBridge()
        // Level 40 of scale 200 is reported as 20 percent, and a full battery counts as charging.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, 40).putExtra(EXTRA_SCALE, 200).putExtra(EXTRA_STATUS, BATTERY_STATUS_FULL))
        assertEquals("""{"action":"battery_status","level":20,"isCharging":true}""", "${mac.expect("battery_status")}")
    }

    @Test
    fun offhookThenIdleGivesDurationReportsThatStop() {
        mac.connectBridge(READ_PHONE_STATE)
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        val looper = shadowOf(Looper.getMainLooper())
        phone.setCallState(CALL_STATE_OFFHOOK)
        mac.expect("outgoing_call")
        looper.idleFor(Duration.ofSeconds(2))
        // Two seconds of looper time after going off-hook yields a first duration report reading
        // 1.
        assertEquals(1, mac.expect("call_duration")["duration"])
        phone.setCallState(CALL_STATE_IDLE)
        mac.expect("call_ended")
        looper.idleFor(Duration.ofSeconds(3))
        // After idle, three more seconds of looper time must bring no further duration reports.
        assertTrue(mac.drain().none { it["action"] == "call_duration" })
    }

    @Test
    fun ringingThenOffhookIsAnIncomingCallWithTheContactsName() {
        provide("com.android.contacts", mapOf("display_name" to "Anna"))
        mac.connectBridge(READ_PHONE_STATE)
        for (state in listOf(EXTRA_STATE_RINGING, EXTRA_STATE_OFFHOOK, EXTRA_STATE_IDLE))
            app.sendBroadcast(Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state).putExtra(EXTRA_INCOMING_NUMBER, "+1 555-0100"))
        // The spaced, hyphenated number comes back with only its plus sign and digits, and the
        // name comes from the fake contacts row.
        assertEquals("""{"action":"incoming_call","number":"+15550100","name":"Anna"}""", "${mac.expect("incoming_call")}")
        // expect consumed everything up to incoming_call, so these are the messages sent after it.
        assertEquals(listOf("call_state_changed", "call_state_changed", "call_ended"), mac.drain().map { it["action"] })
    }

    @Test
    fun ringingFromBothSourcesIsOneIncomingCallAndTheAnsweredCallKeepsItsNumber() {
        mac.connectBridge(READ_PHONE_STATE)
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        app.sendBroadcast(Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, EXTRA_STATE_RINGING).putExtra(EXTRA_INCOMING_NUMBER, "+15550100"))
        shadowOf(Looper.getMainLooper()).idle()
        phone.setCallState(CALL_STATE_RINGING)   // the telephony callback, which gives no number
        phone.setCallState(CALL_STATE_OFFHOOK)
        // Each entry joins action, a space, then state and number with no separator, leaving out
        // whichever is missing.
        val sent = mac.drain().filter { it["action"] != "call_duration" }.map { "${it["action"]} ${it.optString("state")}${it.optString("number")}" }
        // Both sources signal ringing, yet only one incoming_call is sent, and the off-hook report
        // still carries the number that only the broadcast gave.
        assertEquals(listOf("call_state_changed RINGING+15550100", "incoming_call +15550100", "call_state_changed OFFHOOK+15550100"), sent)
    }

    @Test
    fun callStatesAreReportedOncePhoneStateIsGrantedAfterTheServiceStarted() {
        mac.connectBridge()
        shadowOf(app as Application).grantPermissions(READ_PHONE_STATE)
        // The grant comes after the first start, so the call-state report below depends on this
        // second start command picking it up.
        mac.service.onStartCommand(null, 0, 2)   // Save again, after granting
        mac.expect("device_info")
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(CALL_STATE_OFFHOOK)
        mac.expect("outgoing_call")
    }

    @Test
    fun callCommandsReachTelecomAndAudio() {
        // Two phone accounts with ids 0 and 1; simSlot 1 in make_call must select sims[1].
        val sims = (0..1).map { PhoneAccountHandle(ComponentName(app, "Sim"), "$it") }
        sims.forEach { telecom.registerPhoneAccount(PhoneAccount.builder(it, "").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build()) }
        mac.connectBridge(CALL_PHONE, READ_PHONE_STATE)
        cmd("make_call", ""","number":"+15550100","simSlot":1""")
        cmd("toggle_mute", ""","enabled":true"""); cmd("toggle_speaker", ""","enabled":true"""); cmd("get_call_history")
        mac.expect("call_history")
        assertEquals(Uri.fromParts("tel", "+15550100", null) to sims[1], calls.single().run { address to phoneAccount })
        assertTrue(audio.isMicrophoneMute && audio.isSpeakerphoneOn)
    }

    @Test
    fun callHistoryAnswersWithTheProviderRows() {
        provide("call_log", mapOf(NUMBER to "+15", CACHED_NAME to "Anna", TYPE to INCOMING_TYPE, DATE to 9, DURATION to 60),
            mapOf(NUMBER to "+16", TYPE to OUTGOING_TYPE), mapOf(NUMBER to "+17", TYPE to REJECTED_TYPE))
        mac.connectBridge(READ_CALL_LOG)
        cmd("get_call_history")
        // A row without a cached name shows its number as name, a missing date or duration reads
        // as 0, and a rejected call is reported as missed.
        assertEquals("""[{"number":"+15","name":"Anna","type":"incoming","date":9,"duration":60},""" +
            """{"number":"+16","name":"+16","type":"outgoing","date":0,"duration":0},""" +
            """{"number":"+17","name":"+17","type":"missed","date":0,"duration":0}]""", "${mac.expect("call_history")["calls"]}")
    }

    @Test
    fun smsHistoryAnswersWithReceivedAndSentRowsOnly() {
        provide("sms", mapOf("address" to "+15", "body" to "hi", "date" to 9, "type" to 1),
            mapOf("address" to "+16", "body" to "yo", "type" to 2), mapOf("address" to "+17", "body" to "draft", "type" to 3))
        mac.connectBridge(READ_SMS)
        cmd("get_sms_history")
        // Types 1 and 2 become received and sent; the type 3 row is absent from the answer.
        assertEquals("""[{"address":"+15","name":"+15","body":"hi","date":9,"type":"received"},""" +
            """{"address":"+16","name":"+16","body":"yo","date":0,"type":"sent"}]""", "${mac.expect("sms_history")["messages"]}")
    }

    @Test
    fun withoutPermissionsNoCallIsPlacedAndHistoriesAreEmpty() {
        provide("call_log", mapOf(NUMBER to "+15"))
        provide("sms", mapOf("address" to "+15", "type" to 1))
        mac.connectBridge()
        cmd("make_call", ""","number":"+15""""); cmd("get_call_history"); cmd("get_sms_history")
        assertEquals("[]", "${mac.expect("call_history")["calls"]}")
        assertEquals("[]", "${mac.expect("sms_history")["messages"]}")
        // The providers hold rows, so the empty arrays and the absent call come from the missing
        // grants.
        assertTrue(calls.isEmpty())
    }

    @Test
    fun simListAndSmsOnTheGivenSimButABlankReplySendsNothing() {
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            newBuilder().setId(11).setSimSlotIndex(0).setCarrierName("Tele").buildSubscriptionInfo(),
            newBuilder().setId(12).setSimSlotIndex(1).setCarrierName("").setDisplayName("Work").buildSubscriptionInfo())
        mac.connectBridge(READ_PHONE_STATE)
        cmd("send_sms", ""","number":"+15","message":"hi","simSlot":1""")
        cmd("reply", ""","number":"+15","message":" ","simSlot":1"""); cmd("connected")
        // An empty carrier name falls back to the display name Work. This list answers the
        // connected command, since connectBridge already took the first sim_info.
        assertEquals("""[{"slot":0,"subscriptionId":11,"carrierName":"Tele","number":""},""" +
            """{"slot":1,"subscriptionId":12,"carrierName":"Work","number":""}]""", "${mac.expect("sim_info")["sims"]}")
        fun sent(id: Int) = shadowOf(app.getSystemService(SmsManager::class.java).createForSubscriptionId(id)).lastSentTextMessageParams
        // Slot 1 maps to subscription 12. The blank reply would have replaced these last-sent
        // parameters had it been sent, and subscription 11 sent nothing.
        assertEquals("+15 hi", sent(12).run { "$destinationAddress $text" })
        assertNull(sent(11))
    }

    @Test
    fun findDeviceRingsAndStopFindStops() {
        var player: MediaPlayer? = null
        // The create listener captures the player the app makes, so await can watch its playing
        // state.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        mac.connectBridge()
        cmd("find_device")
        assertTrue(mac.await { player?.isPlaying == true })
        cmd("stop_find")
        assertTrue(mac.await { player?.isPlaying == false })
    }

    @Test
    fun mediaCommandReachesTheAudioManagerAsItsKey() {
        mac.connectBridge()
        cmd("media_command", ""","command":"next"""")
        val press = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).map { it to KeyEvent.KEYCODE_MEDIA_NEXT }
        // One press of next: a down event and then an up event, both with KEYCODE_MEDIA_NEXT.
        assertTrue(mac.await { shadowOf(audio).dispatchedMediaKeyEvents.map { it.action to it.keyCode } == press })
    }

    @Test
    fun fileTransferLandsInDownloadsAndTheHistory() {
        mac.connectBridge()
        cmd("file_transfer", ""","fileName":"a.txt","fileData":"aGk=","fileSize":2""")
        assertTrue(mac.await { TransferManager.transfersFlow.value.firstOrNull()?.name == "a.txt" })
        val saved = TransferManager.transfersFlow.value.first()
        // uri and timestamp are copied from the saved entry since they vary; the rest must equal
        // a.txt, size 2 and true.
        assertEquals(FileTransfer("a.txt", 2, true, saved.uri, saved.timestamp), saved)
        assertEquals("hi", app.contentResolver.openInputStream(saved.uri!!)!!.reader().readText())
        assertEquals("Download", shadowOf(app.contentResolver).insertStatements.last().contentValues.getAsString("relative_path"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(mac.await { notifications.getNotification(2000) == null })   // no progress left at 100%
        val downloads = ComponentName("com.android.documentsui", "Downloads")
        shadowOf(app.packageManager).addActivityIfNotPresent(downloads)
        shadowOf(app.packageManager).addIntentFilterForActivity(downloads, IntentFilter("android.intent.action.VIEW_DOWNLOADS").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Exactly one posted notification action is titled Locate, and its pending intent must
        // resolve to the activity registered just above for VIEW_DOWNLOADS.
        val locate = shadowOf(notifications.allNotifications.flatMap { it.actions.orEmpty().asList() }.single { it.title == "Locate" }.actionIntent).savedIntent
        assertEquals(downloads, locate.resolveActivity(app.packageManager))
    }
}
