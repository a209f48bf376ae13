/*
 * Callback contract for reporting which button a dialog fragment's user pressed.
 */
package se.syvaza.tablebeats2.interfaces;

import android.support.v4.app.DialogFragment;

public interface DialogListener {

    public void onDialogPositiveClick(DialogFragment dialog);
    public void onDialogNegativeClick(DialogFragment dialog);
}
