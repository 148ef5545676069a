/*
 * Request parameters adding an Instance string to the inherited Token.
 */
package com.solrabex.qdmsv2.restApi.parameters;

public class GetCompaniesParameters extends BaseModelParameters{
    public String Instance;
}
