// Stand-in for the WeChat share SDK (com.tencent.mm.sdk): a request handed to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** The request's fields, as the Intent extras that carry it to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
