/*
 * Looks up a phone number's contact name through the contacts provider's phone lookup.
 */
package com.lenovo.bracelet.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactUtils {

    /**
     * The display name of the contact with this phone number, or null when no contact has it.
     */
    public static String getContactNameByPhoneNumber(Context context, String number) {
        if (number == null) {
            return null;
        }
        // Uri.encode escapes characters such as '+' and '#', so the whole number stays one path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // When several contacts match, only the first row's name is returned; the finally
            // block closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
