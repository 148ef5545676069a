/*
 * Lists the authentication providers, each carrying a fixed integer code from 0 to 2.
 */
package com.solrabex.qdmsv2.common;

public enum AuthProvider {
    Default(0),
    Google(1),
    STS(2);

    private final Integer value;
    private AuthProvider(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
