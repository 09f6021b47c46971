/*
 * Supplies the OPPO entry class name that VendorOAIDImpl calls reflectively.
 */
package com.tencent.qcloud.tim.push.deviceid.impl;

public class OppoImpl extends VendorOAIDImpl {
    public OppoImpl() {
        super("com.tencent.timpush.oppo.TIMPushOPPOReflectEntry");
    }
}
