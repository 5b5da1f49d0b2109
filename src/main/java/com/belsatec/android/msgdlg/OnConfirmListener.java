/*
 * Callbacks that report a confirmation result as an EBOOLEAN, or a cancellation.
 */
package com.belsatec.android.msgdlg;

import com.belsatec.android.common.EBOOLEAN;

public interface OnConfirmListener {
    public void onConfirm(EBOOLEAN pnbSuccessful);
    public void onCancel();
}
