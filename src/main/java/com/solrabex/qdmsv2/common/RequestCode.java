/*
 * Lists the request codes, each a fixed integer, and maps an integer back to its constant.
 */
package com.solrabex.qdmsv2.common;

public enum RequestCode {
    /**
     * The sentinel -1 lies below the 10 to 19 range used by the other codes.
     */
    NULL_REQUEST_CODE(-1),
    BARCODE_REQUEST_CODE(10),
    LIST_REQUEST_CODE(11),
    EDIT_REQUEST_CODE(12),
    FROM_LIST_TO_POPUP_REQUEST_CODE(13),
    FROM_BARCODE_TO_POPUP_REQUEST_CODE(14),
    BARCODE_REQUEST_FOR_ASSET_HISTORY_CODE(16),
    LIST_DATA_RELOAD(17),
    WEB_VIEW_FOR_ASSET_SELECTED(18),
    OPEN_DYNAMIC_SERVICE(19);

    private final Integer value;
    private RequestCode(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }


    public static RequestCode fromValue(int value){
        for (RequestCode item : values())
            if (value == item.getValue())
                return item;
        // Any unmatched integer, such as 15 or 0, resolves to NULL_REQUEST_CODE.
        return NULL_REQUEST_CODE;
    }
}
