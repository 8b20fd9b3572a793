/*
 * Wraps one download affair built from a query result and driven through this object's own
 * methods. The constructor checks the context and that updateResult is a QueryResult. It then
 * builds the affair with SusController.createAffair without queuing it; start() hands it to
 * SusManager.addAffair. The path, size, pause and resume methods act on affair.downloadAffair when
 * it exists, and otherwise fall back to local fields, -1 or false. A rejected constructor leaves
 * affair null and reports SUS_FAIL_INVALIDPARAM to the given listener instead of throwing.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.query.AffairConfig;
import com.lenovo.lps.sus.query.UpdateAffair;
import com.lenovo.lps.sus.query.UpdateAffairType;
import com.lenovo.lps.sus.protocol.SusConstants;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;

/**
 * SUSMIMDownload类根据查询得到的升级信息单独下载APK文件，可作为一个模块供App使用
 */
public class SUSMIMDownload {

    /**
     * APP下载内容
     */
    private UpdateAffair affair = null;

    /**
     * 下载路径
     */
    private String downloadPath = null;

    /**
     * 可用空间大小
     */
    private long availableSize = 0;

    /**
     * 保留空间大小
     */
    private long reservedSize = SusConstants.DEFAULT_CACHE_SIZE;

    /**
     * 根据客户给定的信息启动软件下载动作
     *
     * @param context               the context
     * @param updateResult          the update result
     * @param tMIMDownloadListener  the download listener
     */
    public SUSMIMDownload(Context context, Object updateResult,
                          SUSListener tMIMDownloadListener) {
        SusLog.debug("SUSMIMDownload downloadObject constructor");

        // A null updateResult also fails the instanceof test. The failure goes to the caller's
        // listener, not SUSConfig.listener, with tag -1 (the value of SUSConstant.FAIL).
        if (null == context || !(updateResult instanceof QueryResult)) {
            SusManager.notifyListener(-1, tMIMDownloadListener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!", null);
        } else {

            //单次处理模式
            AffairConfig affairConfig = new AffairConfig(
                    false,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL,
                    false,
                    null,/*packageName*/
                    null,/*applicationKey*/
                    0,
                    null,
                    false,
                    downloadPath,
                    availableSize,
                    reservedSize,
                    null,/*fileUrl*/
                    null,/*fileName*/
                    0L,
                    null,
                    null,
                    null,
                    updateResult,
                    null,
                    null,
                    0,
                    true,
                    false,
                    true,
                    true,
                    true);

            // The config above was built from the fields at their initial values: null path, 0
            // available and the default reserved size. It also uses install type 0 and false as
            // its first argument. Later setters change the affair itself.
            affair = SusController.createAffair(context, tMIMDownloadListener, affairConfig);

        }

    }

    /**
     * 终止并删除一个下载动作
     */
    public void finish() {
        // Removes the affair by id through SusManager but keeps the reference, so
        // getUpdateAffairId still returns the old id; SUSMIMInstall.finish clears its reference
        // instead.
        if (affair != null)
            SusManager.removeAffair(affair.affairId);
    }

    /**
     * 取得文件下载的目录路径
     *
     * @return the downloadPath to get
     */
    public String getDownloadPath() {

        String path = null;

        // Until a download affair exists, the path last given to setDownloadPath is returned,
        // which is null initially.
        if (affair == null || affair.downloadAffair == null) {
            path = downloadPath;
        } else {
            path = affair.downloadAffair.downloadPath;
        }

        return path;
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
     * 是否正在下载
     *
     * @return boolean
     */
    public boolean isWorking() {
        // Reports false when there is no download affair, for example after a rejected
        // constructor.
        return (affair != null && affair.downloadAffair != null) ? affair.downloadAffair
                .isWorking()
                : false;
    }

    /**
     * 暂停下载
     *
     * @return long
     */
    public long pause() {
        return (affair != null && affair.downloadAffair != null) ? affair.downloadAffair
                .pauseDownload() : -1;
    }

    /**
     * 恢复下载
     *
     * @return long
     */
    public long resume() {
        // Resuming goes through the affair itself, not downloadAffair, yet still requires
        // downloadAffair to be present; otherwise -1.
        return (affair != null && affair.downloadAffair != null) ? affair
                .resumeAffair() : -1;
    }

    /**
     * 设置文件下载路径名和可用空间大小
     *
     * @param downloadPath  新文件下载路径
     * @param availableSize the available size
     */
    public void setDownloadPath(String downloadPath, long availableSize) {
        // The local fields are updated even without an affair so getDownloadPath can report them.
        // With a download affair, customDownloadPath is also set to true.
        this.downloadPath = downloadPath;
        this.availableSize = availableSize;

        if (affair != null && affair.downloadAffair != null) {
            affair.downloadAffair.downloadPath = downloadPath;
            affair.downloadAffair.availableSize = availableSize;
            affair.downloadAffair.customDownloadPath = true;
        }
    }

    /**
     * 设置下载的最小保留空间大小
     *
     * @param reservedSize the reserved size
     */
    public void setMinReservedSize(long reservedSize) {
        // Without a download affair the value is dropped. The reservedSize field is never updated,
        // so it only feeds the constructor's config.
        if (affair != null && affair.downloadAffair != null) {
            affair.downloadAffair.reservedSize = reservedSize;
        }
    }

    /**
     * 启用SUS框架下载文件执行操作
     *
     * @return the update affair id
     */
    public long start() {

        // Queues the affair built in the constructor; if the constructor rejected its input, null
        // is passed.
        return SusManager.addAffair(affair);
    }
}
