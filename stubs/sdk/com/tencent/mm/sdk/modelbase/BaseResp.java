package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/** Stand-in for the WeChat SDK's BaseResp: the WeChat app's answer (errCode 0 = ok). */
public abstract class BaseResp implements Serializable {
    public int errCode;
    public String transaction;
}
