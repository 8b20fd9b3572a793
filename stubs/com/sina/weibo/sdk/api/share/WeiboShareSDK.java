// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no Maven registry serves: a share goes to the Weibo app (package com.sina.weibo) by an ACTION_SEND Intent when it is
// installed; without it the listener gets a WeiboException (no web sign-in here).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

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
                    listener.onWeiboException(new WeiboException("Weibo app not installed"));
                    return false;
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
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
