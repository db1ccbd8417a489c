/*
 * One control of the GPIO detail form, as the GPIO UI XML lists it: the column id it edits, its type
 * ("comboBox", "editcombo" or "edit") and its label.
 */
package com.cyralix.periconfigview.baseinfo.systemperi;

public class GPIOConfigCtrlStruct {

    private String id;
    private String type;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
