/*
 * Supplies the vivo entry class name that VendorOAIDImpl calls reflectively.
 */
package com.tencent.qcloud.tim.push.deviceid.impl;

public class VivoImpl extends VendorOAIDImpl {
    public VivoImpl() {
        super("com.tencent.timpush.vivo.TIMPushVIVOReflectEntry");
    }
}
