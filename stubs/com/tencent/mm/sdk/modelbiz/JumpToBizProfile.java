// Stand-in for the WeChat share SDK (com.tencent.mm.sdk): opens an official account's profile.
package com.tencent.mm.sdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;

public class JumpToBizProfile {

    public static class Req extends BaseReq {
        public String toUserName;
        public int profileType;
        public String extMsg;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_jump_to_biz_profile_req_to_user_name", toUserName);
            bundle.putInt("_wxapi_jump_to_biz_profile_req_profile_type", profileType);
            bundle.putString("_wxapi_jump_to_biz_profile_req_ext_msg", extMsg);
        }
    }
}
