/*
 * Request parameters adding an integer Id, 0 when unset, to the inherited Token.
 */
package com.solrabex.qdmsv2.restApi.parameters;

public class GetMaterialParameters extends BaseModelParameters{
    public int Id;
}
