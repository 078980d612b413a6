/*
 * Adds nothing to Dialog: the constructor only hands the context to the superclass.
 */
package com.zaltevel.financeduell.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog handed to OnMultiButtonClickListener.
 */
public class MultiButtonDialog extends Dialog {
    public MultiButtonDialog(Context context) {
        super(context);
    }
}
