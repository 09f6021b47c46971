/*
 * Supplies the Meizu entry class name that VendorOAIDImpl calls reflectively.
 */
package com.tencent.qcloud.tim.push.deviceid.impl;

public class MeizuImpl extends VendorOAIDImpl {
    public MeizuImpl() {
        super("com.tencent.timpush.meizu.TIMPushMeiZuReflectEntry");
    }
}
