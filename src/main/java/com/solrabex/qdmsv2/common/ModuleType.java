/*
 * Lists module kinds; their constructor stores nothing, so no numeric code is kept.
 */
package com.solrabex.qdmsv2.common;

public enum ModuleType {
    Null (-1),
    WorkOrder (1),
    WorkRequest (2),
    AssetTransfer (3),
    AssetInventory (4),
    MaterialInventory (5);

    ModuleType(int name){}
}
