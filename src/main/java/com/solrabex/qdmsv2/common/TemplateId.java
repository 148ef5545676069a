/*
 * Maps integer ids to template constants and back.
 */
package com.solrabex.qdmsv2.common;

/**
 * Ekran şablonları Id'leri
 */
public enum TemplateId {
    /**
     * Each template family starts at a multiple of 100: 100s table lists, 200 filter, 300s
     * selectable lists, 400s forms, up to 900s for questions.
     */
    TableListTemplate1(100),
    TableListTemplate2(101),
    TableListTemplate3(102),
    TableListTemplate4(103),
    FilterTemplate1(200),
    SelectableListTemplate1(300),
    SelectableListTemplate2(301),
    FormTemplate1(400),
    FormTemplate2(401),
    FormTemplate3(402),
    FormTemplate4(403),
    UploadTemplate1(500),
    SubTemplate1(600),
    SubTemplate2(601),
    WebViewTemplate1(700),
    DelegationsListTemplate1(800),
    QuickQuestionTemplate1(900),
    QuestionTemplate1(901);

    private final Integer value;

    private TemplateId(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static TemplateId fromValue(int value) {
        for (TemplateId item : values())
            if (value == item.getValue())
                return item;
        // An unknown id, such as 104, falls back to FormTemplate1 (400) rather than to a null-like
        // constant.
        return FormTemplate1;
    }
}
