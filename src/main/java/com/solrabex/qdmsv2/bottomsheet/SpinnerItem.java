/*
 * Plain data holder for one selectable item, with public mutable fields; toString prints all five
 * fields in one line.
 */
package com.solrabex.qdmsv2.bottomsheet;

public class SpinnerItem {
    public String id;
    public String text;
    public String value;
    public boolean selected;
    public String icon;

    @Override
    public String toString() {
        return "SpinnerIdAndText{" +
                "id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", value='" + value + '\'' +
                ", selected=" + selected +
                ", icon='" + icon + '\'' +
                '}';
    }

}
