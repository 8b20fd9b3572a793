/*
 * Wraps one install affair for an APK file already on disk. The constructor checks the context,
 * the path and that installType lies in 0..4, then builds the affair without queuing it. start()
 * queues it through SusManager.addAffair and returns the tag. finish() ends the affair and drops
 * the reference, after which getUpdateAffairId returns -1.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.query.AffairConfig;
import com.lenovo.lps.sus.query.UpdateAffair;
import com.lenovo.lps.sus.query.UpdateAffairType;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;

/**
 * SUSMIMInstall类对已经存在的APK文件单独进行安装，可作为一个模块供App使用
 */
public class SUSMIMInstall {

    /**
     * APP安装文件部分
     */
    private UpdateAffair affair = null;

    /**
     * 根据客户给定的信息启动软件安装动作，对已经存在的安装文件进行安装
     *
     * @param context              the context
     * @param path2Filename        the app's absolute file name
     * @param installType          the app's install type
     * @param tMIMInstallListener  the install listener
     */
    public SUSMIMInstall(Context context, String path2Filename, int installType, SUSListener tMIMInstallListener) {

        SusLog.debug("SUSMIMInstall constructor"
                + ",path2fileName="
                + path2Filename
                + "; installType=" + installType);

        // 4 (INSTALLTYPE_SILENCE2NORMALBYPERMISSION) is the highest accepted type; 5 fails and
        // leaves affair null. The failure goes to tMIMInstallListener with tag -1.
        if (null == context
                || null == path2Filename
                || installType < 0
                || installType > SUSConstant.INSTALLTYPE_SILENCE2NORMALBYPERMISSION) {

            SusManager.notifyListener(-1,
                    tMIMInstallListener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);
        } else {

            //单次处理模式
            AffairConfig affairConfig = new AffairConfig(
                    false,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_INSTALLAPP,
                    false,
                    null,/*packageName*/
                    null,/*applicationKey*/
                    0,
                    null,
                    false,
                    null,
                    0L,
                    0L,
                    null,/*fileUrl*/
                    null,/*fileName*/
                    0L,
                    null,
                    null,
                    null,
                    null,
                    path2Filename,
                    null,/*fileName*/
                    installType,
                    false,
                    true,
                    false,
                    false,
                    false);

            // The config above uses no download settings (null path, zero sizes) and the caller's
            // installType, with false as its first argument as in SUSMIMDownload.
            affair = SusController.createAffair(context, tMIMInstallListener, affairConfig);
        }

    }

    /**
     * 终止并删除一个安装动作
     */
    public void finish() {
        if (affair != null) {
            // Clearing the reference makes a second finish do nothing and makes start pass null
            // afterwards.
            affair.finish();
            affair = null;
        }
    }

    /**
     * 取得事项ID
     *
     * @return the update affair id
     */
    public long getUpdateAffairId() {

        return (affair != null) ? affair.getAffairId() : -1;
    }

    /**
     * 启用SUS框架安装文件执行操作
     *
     * @return the update affair id
     */
    public long start() {

        return SusManager.addAffair(affair);
    }
}
