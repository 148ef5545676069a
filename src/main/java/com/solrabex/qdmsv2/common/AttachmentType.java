/*
 * Names the attachment kinds with integer codes 0 to 2 and resolves a code back to its kind.
 */
package com.solrabex.qdmsv2.common;

public enum AttachmentType {
    Image(0),
    Document(1),
    ImageAndDocument(2);

    private final Integer value;
    private AttachmentType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static AttachmentType fromValue(int value){
        for (AttachmentType item : values())
            if (value == item.getValue())
                return item;
        // Unknown codes, such as 5, resolve to Image rather than failing.
        return Image;
    }
}
