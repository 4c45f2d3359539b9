/*
 * Takes text selected in another app through the text-selection menu and sends it to the Mac over
 * the WebSocket when connected. It shows the outcome in a toast and closes at once.
 */
package com.evdadex.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class ProcessTextActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        if (intent.action == Intent.ACTION_PROCESS_TEXT && intent.type == "text/plain") {
            var selectedText = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)
            
            // The editable-text extra is tried first, and the read-only extra is used only when it
            // is absent.
            if (selectedText == null) {
                selectedText = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT_READONLY)
            }
            
            if (selectedText != null && selectedText.isNotEmpty()) {
                if (WebSocketManager.isConnected()) {
                    WebSocketManager.sendClipboard(selectedText.toString())
                    Toast.makeText(this, "Sent to Mac", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Mac is not connected", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Runs on every path, including a wrong action, a wrong type or empty text, so the
        // activity never stays open.
        finish()
    }
}
