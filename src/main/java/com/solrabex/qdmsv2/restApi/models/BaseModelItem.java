/*
 * Empty base class that ResultStatusItem and StatusInfoItem extend; it adds no fields of its own.
 */
package com.solrabex.qdmsv2.restApi.models;

public class BaseModelItem {
}
