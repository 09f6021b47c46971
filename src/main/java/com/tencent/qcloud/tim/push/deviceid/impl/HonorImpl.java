/*
 * Supplies the Honor entry class name that VendorOAIDImpl calls reflectively.
 */
package com.tencent.qcloud.tim.push.deviceid.impl;

public class HonorImpl extends VendorOAIDImpl {
    public HonorImpl() {
        super("com.tencent.timpush.honor.TIMPushHonorReflectEntry");
    }
}
