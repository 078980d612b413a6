/*
 * Callback told which button of a MultiButtonDialog was clicked.
 */
package com.zaltevel.financeduell.ui;

public interface OnMultiButtonClickListener {
    void onButtonClick(MultiButtonDialog dialog, int which);
}
