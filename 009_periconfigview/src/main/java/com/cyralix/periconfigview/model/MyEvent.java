/*
 * Callback that the cell editors call with the item event from a changed combo or check box.
 */
package com.cyralix.periconfigview.model;

import java.awt.event.ItemEvent;

public abstract class MyEvent {
    public abstract void invoke(ItemEvent e);
}
