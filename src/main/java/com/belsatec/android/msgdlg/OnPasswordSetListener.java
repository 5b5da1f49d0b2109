/*
 * Receives the entered password, or null when the dialog was cancelled.
 */
package com.belsatec.android.msgdlg;

public interface OnPasswordSetListener {
    public void onPasswordSet(String password);
}
