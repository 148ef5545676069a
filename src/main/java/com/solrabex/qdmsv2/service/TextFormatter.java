package com.solrabex.qdmsv2.service;

import com.solrabex.qdmsv2.QDMSApplication;

import java.util.HashMap;

/**
 * A shared stateless instance; formatPair needs no setup.
 */
public class TextFormatter extends ServiceBase {

    private static final TextFormatter instance = new TextFormatter();

    static {
        new HashMap<>();
        new HashMap<>();
    }

    public static synchronized TextFormatter getInstance() {
        QDMSApplication.getAppContext();
        return instance;
    }

    private TextFormatter() {
    }

    /**
     * For example, ("Code", "42") gives "Code - 42". A null argument appears as "null".
     */
    public String formatPair(String key, String value) {
        return key + " - " + value;
    }
}
