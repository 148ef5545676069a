/*
 * Base of several request parameter classes, holding only the Token field they share.
 */
package com.solrabex.qdmsv2.restApi.parameters;

public class BaseModelParameters {
    public String Token;
}
