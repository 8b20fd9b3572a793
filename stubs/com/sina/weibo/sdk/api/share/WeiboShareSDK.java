// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no Maven registry serves: a share goes to the Weibo app (package com.sina.weibo) by an ACTION_SEND Intent when it is
// installed. Without it, the SDK's web share: with no token the (offline, stand-in) sign-in first gives one to the
// listener's onComplete; the share is then taken and its result (0 sent, 2 failed: nothing to post) handed to the
// calling activity's IWeiboHandler.Response, as the SDK's share page does when it returns.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean installed() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp() {
                return installed();
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                    String token, WeiboAuthListener listener) {
                if (!installed()) {
                    return webShare(activity, request, token, listener);
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("image/*");
                if (request.multiMessage.textObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, request.multiMessage.textObject.text);
                }
                if (request.multiMessage.imageObject != null && request.multiMessage.imageObject.bitmap != null) {
                    String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                            request.multiMessage.imageObject.bitmap, request.transaction, null);
                    if (uri != null) {
                        intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(uri));
                    }
                }
                intent.putExtra("_weibo_appKey", authInfo.getAppKey());
                intent.putExtra("_weibo_transaction", request.transaction);
                // No answer ever comes back on this path, whereas with the SDK the Weibo app
                // returns to the calling activity, which hands its answer to an
                // IWeiboHandler.Response through handleWeiboResponse.
                activity.startActivity(intent);
                return true;
            }

            private boolean webShare(final Activity activity, SendMultiMessageToWeiboRequest request, String token,
                    WeiboAuthListener listener) {
                if (token == null || token.isEmpty()) {
                    Bundle values = new Bundle();
                    // The token is built locally from the app key and the transaction, and
                    // onComplete runs at once on the caller's thread, before the share result; the
                    // SDK signs in through a web page and calls back later with a server-issued
                    // token.
                    values.putString("access_token", appKey + "." + request.transaction);
                    listener.onComplete(values);
                }
                WeiboMultiMessage message = request.multiMessage;
                final BaseResponse response = new BaseResponse();
                boolean empty = message == null || (message.textObject == null || message.textObject.text == null)
                        && (message.imageObject == null || message.imageObject.bitmap == null);
                response.errCode = empty ? 2 : 0;
                response.errMsg = empty ? "nothing to post" : "sent";
                if (activity instanceof IWeiboHandler.Response) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((IWeiboHandler.Response) activity).onResponse(response);
                        }
                    });
                }
                return !empty;
            }
        };
    }
}
