/*
 * Supplies the Xiaomi entry class name that VendorOAIDImpl calls reflectively.
 */
package com.tencent.qcloud.tim.push.deviceid.impl;

public class XiaomiImpl extends VendorOAIDImpl {
    public XiaomiImpl() {
        super("com.tencent.timpush.xiaomi.TIMPushXiaoMiReflectEntry");
    }
}
