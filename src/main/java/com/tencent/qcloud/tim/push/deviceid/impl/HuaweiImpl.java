/*
 * Supplies the Huawei entry class name that VendorOAIDImpl calls reflectively.
 */
package com.tencent.qcloud.tim.push.deviceid.impl;

public class HuaweiImpl extends VendorOAIDImpl {
    public HuaweiImpl() {
        super("com.tencent.timpush.huawei.TIMPushHuaWeiReflectEntry");
    }
}
