package com.evdadex.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Saves incoming files to Downloads and builds outgoing file payloads; the notification channel is
 * created on every construction, before any notification is posted.
 */
class FileHandler(private val context: Context) {

    companion object {
        private const val TAG = "FileHandler"
        private const val CHANNEL_ID = "file_transfer_channel"

        /**
         * Shared by all instances. Each completion notification uses the value as its notification
         * ID and open request code, and the value plus 1 as the Locate request code. The counter
         * then advances by 3, for example 2001/2002, then 2004/2005. Starting above 2000 keeps
         * clear of the progress ID.
         */
        private var notificationIdCounter = 2001
    }

    init {
        createNotificationChannel()
    }

    /**
     * fileData must be Base64. fileSize is only stored in history and is never checked against the
     * decoded length; it is 0 when absent. A missing name or data logs and returns without any
     * notification.
     */
    suspend fun handleFileTransfer(json: JSONObject) {
        val fileName = json.optString("fileName")
        val fileData = json.optString("fileData")
        val fileSize = json.optLong("fileSize", 0)

        if (fileName.isEmpty() || fileData.isEmpty()) {
            Log.e(TAG, "Invalid file transfer payload")
            return
        }

        // Any exception, including malformed Base64 rejected by decode, hides the progress bar and
        // cancels the progress notification. No completion notification is shown in that case.
        withContext(Dispatchers.IO) {
            try {
                // Show ongoing progress notification
                showProgressNotification(fileName, 0)
                // Progress values are fixed milestones (0, then 50 after decoding, then 100 after
                // saving), not proportional to bytes written.
                TransferManager.updateProgress(0)

                // Decode Base64
                val fileBytes = Base64.decode(fileData, Base64.DEFAULT)
                TransferManager.updateProgress(50)
                showProgressNotification(fileName, 50)

                // Save to Downloads
                val uri = saveToDownloads(fileName, fileBytes)
                TransferManager.updateProgress(100)
                showProgressNotification(fileName, 100)

                // History gets an entry only when a URI was obtained; the completion notification
                // is still shown, then without a tap action.
                if (uri != null) {
                    TransferManager.addTransfer(FileTransfer(fileName, fileSize, true, uri))
                }

                // Show Completion Notification
                showCompletionNotification(fileName, uri)

                // Delay hiding to let user see 100%
                delay(1000)
                TransferManager.updateProgress(null) // Hide
                cancelProgressNotification()

            } catch (e: Exception) {
                Log.e(TAG, "Error saving file: ${e.message}", e)
                TransferManager.updateProgress(null) // Hide on error
                cancelProgressNotification()
            }
        }
    }

    private fun showProgressNotification(fileName: String, progress: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Low-priority ongoing notification, updated in place under a fixed ID
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Receiving File")
            .setContentText("$fileName ($progress%)")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setProgress(100, progress, false)
            .setOngoing(true)
            .build()

        // The fixed ID makes each update replace the previous progress notification in place.
        notificationManager.notify(2000, notification) // specialized ID for progress
    }

    private fun cancelProgressNotification() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(2000)
    }

    private fun saveToDownloads(fileName: String, data: ByteArray): Uri? {
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "")) ?: "*/*"

        var resultUri: Uri? = null

        // MediaStore.Downloads and RELATIVE_PATH exist only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }

            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            uri?.let {
                resolver.openOutputStream(it)?.use { outputStream ->
                    outputStream.write(data)
                }
                resultUri = it
            }
        } else {
            // Legacy storage
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!downloadsDir.exists()) downloadsDir.mkdirs()
            // Keep only the last path segment so the file stays inside Downloads
            val file = File(downloadsDir, File(fileName).name)
            // A file with the same name in Downloads is overwritten.
            FileOutputStream(file).use { fos ->
                fos.write(data)
            }
            // For legacy, get URI via FileProvider
            try {
                resultUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            } catch (e: Exception) {
                 resultUri = Uri.fromFile(file)
            }
        }
        return resultUri
    }

    private fun showCompletionNotification(fileName: String, uri: Uri?) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Open Intent (View File)
        val openIntent = if (uri != null) {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "")) ?: "*/*"
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mimeType)
                // The read grant lets the viewer open the content URI; NEW_TASK is needed to start
                // an activity from a non-Activity context.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else null

        // Locate Intent
        val locateIntent = Intent(Intent.ACTION_VIEW).apply {
             // Try to open Downloads folder
             val downloadsUri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path)
             // On API 29+ both are cleared below, as VIEW_DOWNLOADS takes neither; older versions
             // overwrite both.
             setDataAndType(downloadsUri, "resource/folder") 
             
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                 // Try to open MediaStore Downloads
                 action = "android.intent.action.VIEW_DOWNLOADS" 
                 data = null   // clears the type too
             } else {
                 // Legacy
                 val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                 // Not inside a try; an exception here reaches the catch in handleFileTransfer.
                 val fileUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", downloadsDir)
                 setDataAndType(fileUri, "vnd.android.document/directory")
                 addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
             }
             addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        
        // Distinct request codes keep earlier notifications' PendingIntents from being replaced by
        // FLAG_UPDATE_CURRENT. FLAG_IMMUTABLE is required when targeting API 31+.
        val openPendingIntent = if (openIntent != null) {
            PendingIntent.getActivity(context, notificationIdCounter, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else null
        
        val locatePendingIntent = PendingIntent.getActivity(context, notificationIdCounter + 1, locateIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("File Received")
            .setContentText("Saved $fileName to Downloads")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            
        if (openPendingIntent != null) {
            builder.setContentIntent(openPendingIntent)
        }
        
        builder.addAction(android.R.drawable.ic_menu_search, "Locate", locatePendingIntent)

        // Posts under the current value, then increments it.
        notificationManager.notify(notificationIdCounter++, builder.build())
        notificationIdCounter += 2 // keep IDs and request codes of the next notification distinct
    }

    /**
     * Re-creating an existing channel updates its name and description but keeps the importance
     * the user chose.
     */
    private fun createNotificationChannel() {
        val name = "File Transfer"
        val descriptionText = "Notifications for file transfers"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
            description = descriptionText
        }
        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    // Helper to prepare an outgoing websocket payload
    suspend fun prepareFileTransferPayload(uri: Uri): String? = withContext(Dispatchers.IO) {
        try {
            TransferManager.updateProgress(0)
            
            // 1. Get File Name
            val fileName = getFileName(uri) ?: "unknown_file"

            // 2. Read Bytes
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            
            TransferManager.updateProgress(30) // Reading complete

            if (bytes == null) return@withContext null

            // 3. Encode Base64 (with NO_WRAP to avoid newlines)
            val base64String = Base64.encodeToString(bytes, Base64.NO_WRAP)
            
            TransferManager.updateProgress(70) // Encoding complete

            val json = JSONObject().apply {
                put("action", "file_transfer")
                put("fileName", fileName)
                put("fileSize", bytes.size)
                put("fileData", base64String)
            }
            
            TransferManager.updateProgress(100) // JSON Ready

            // Add to sent history
            TransferManager.addTransfer(FileTransfer(fileName, bytes.size.toLong(), false, uri))
            
            // The caller receives the payload only after this one-second pause.
            delay(1000) // Let UI show complete
            TransferManager.updateProgress(null)
            
            return@withContext json.toString()
        } catch (e: Exception) {
            Log.e(TAG, "Error preparing file payload", e)
            TransferManager.updateProgress(null)
            return@withContext null
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME, falling back to the last segment of the URI path.
     * Returns null when neither exists.
     */
    private fun getFileName(uri: Uri): String? {
        var name: String? = null
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex != -1) {
                    name = it.getString(nameIndex)
                }
            }
        }
        if (name == null) {
            name = uri.path?.substringAfterLast('/')
        }
        return name
    }
}
