/*
 * Lists the input and display control types, each keyed by an integer code, and maps a code back
 * to its type.
 */
package com.solrabex.qdmsv2.common;

public enum ControlType {
    /**
     * Default carries code 99, apart from the 0 to 21 range of the other controls, so it never
     * collides with them.
     */
    Default (99),
    None (0),
    Label (1),
    TextBox (2),
    Combobox (3),
    RadioButton (4),
    Checkbox (5),
    DatePicker (6),
    TimePicker (7),
    DateTimePicker (8),
    SearchBox (9),
    FileUpload (10),
    RadioButtonGroup (11),
    ComboboxWithBarcode (12),
    Attachment (13),
    ComboboxMulti (14),
    TreeView (15),
    TreeViewMulti (16),
    Breadcrumb (17),
    DocumentView (18),
    ButtonWebView (19),
    ButtonCallBack (20),
    AuditCounter(21);

    private final Integer value;
    private ControlType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static ControlType fromValue(int value){
        for (ControlType item : values())
            if (value == item.getValue())
                return item;
        // An unmatched code, such as 22, gives Default, not None; None comes back only for code 0.
        return Default;
    }
}
