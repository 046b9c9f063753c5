// Stand-in for the app's vCard library (com.android.bcr), which is not published: the vCard work
// is handed on to ez-vcard. Written from the app's callers (VCardHelper) only.
package com.android.bcr.exception;

/**
 * Thrown by {@link com.android.bcr.VCardParser#parse} when the input is not only vCards: a block
 * other than BEGIN:VCARD (such as the app's BEGIN:CATEGORY / BEGIN:LOCATION blocks), a vCard that
 * does not end, a vCard that cannot be read, or text with no vCard at all. It is thrown after
 * every readable vCard has been handed to the handlers.
 */
public class VCardException extends Exception {

    private static final long serialVersionUID = 1L;

    public VCardException(String message) {
        super(message);
    }
}
