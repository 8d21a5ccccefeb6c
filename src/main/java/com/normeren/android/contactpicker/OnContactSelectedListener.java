/*
 * Callback for a contact picker to report a picked phone number or contact.
 */
package com.normeren.android.contactpicker;

public interface OnContactSelectedListener {
    public void onContactNumberSelected(String contactName, String contactNumber, Long contactId);
    public void onContactNameSelected(long contactId);
}
