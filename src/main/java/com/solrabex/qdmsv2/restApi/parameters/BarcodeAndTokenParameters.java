/*
 * Request parameters adding a Barcode field to the inherited Token.
 */
package com.solrabex.qdmsv2.restApi.parameters;

public class BarcodeAndTokenParameters extends BaseModelParameters{
    public String Barcode;
}
