/*
 * Joins a key and a value into one display string.
 */
package com.solrabex.qdmsv2.service;



public class TextFormatter extends ServiceBase {

    private static final TextFormatter instance = new TextFormatter();

    public static synchronized TextFormatter getInstance() {
        return instance;
    }

    private TextFormatter() {
    }

    /**
     * ("A", "B") gives "A - B"; a null part prints as "null".
     */
    public String formatPair(String key, String value) {
        return key + " - " + value;
    }
}
