/*
 * Declares the contract for a dialog: setup from a name and a JTabbedPane, config-info loading
 * with a boolean result, resizing, and apply, restore, update, OK and cancel actions.
 */
package com.cyralix.periconfigview.dialog;

import javax.swing.JTabbedPane;

public interface DialogPeri_Interface {

    public boolean Dialog_Init(String PeriName, JTabbedPane tabbedPane);

    public boolean InitPeriConfigInfo(String PeriName);

    public void setSize(int newWidth,int newHeight);
    public void Dialog_Apply();
    public void Dialog_Restore();
    public void Dialog_Update();
    public void Dialog_OK();
    public void Dialog_Cancel();
}
