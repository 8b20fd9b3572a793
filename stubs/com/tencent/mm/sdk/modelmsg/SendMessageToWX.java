// Stand-in for the WeChat share SDK (com.tencent.mm.sdk): shares a message to a chat or the
// timeline.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            // Writes only the scene, image path and thumbnail, unlike the real SDK, which
            // serializes the whole message.
            super.toBundle(bundle);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            bundle.putString("_wxobject_image_path", message.mediaObject.imagePath);
            bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
        }
    }
}
