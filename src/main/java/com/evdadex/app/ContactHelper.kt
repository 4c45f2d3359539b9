package com.evdadex.app

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log

object ContactHelper {
    /**
     * Returns the first matching contact's display name, or null. Blank input skips the query. Any
     * failure, such as missing READ_CONTACTS, is logged and yields null.
     */
    fun getContactName(context: Context, phoneNumber: String?): String? {
        if (phoneNumber.isNullOrBlank()) return null
        var contactName: String? = null
        // Uri.encode keeps '+', '#' and spaces inside a single path segment.
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)
        try {
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME))
                }
            }
        } catch (e: Exception) {
            Log.e("ContactHelper", "Error looking up contact name for $phoneNumber", e)
        }
        return contactName
    }
}
