// Stand-in for the WeChat SDK's response type (com.tencent.mm.sdk.modelbase.BaseResp).
// The app only passes it on, reading no field.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
