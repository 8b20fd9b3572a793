/*
 * Holds the settings of one update affair in public mutable fields. These cover identification
 * values such as package name, app key, version code and channel key, download and install values,
 * and boolean check and notify switches. The only constructor copies each argument into the
 * matching field, replacing the defaults written beside the declarations.
 */
package com.lenovo.lps.sus.query;

public class AffairConfig {
    public boolean singleInstance = true;  // 是否单实例affair
    public UpdateAffairType updateType = null;  // update类型
    /**
     * The constructor never assigns affairId, so it stays 0 until a caller sets the field
     * directly.
     */
    public long affairId = 0;  // affair id
    public boolean notifyByMessage = false;  // 是否提示消息
    public boolean checkNetwork = true;  // 检查网络是否可用
    public boolean checkWlan = true;  // 检查是否仅WLAN且WLAN未连接
    public boolean checkPending = true;  // 检查是否有affair在等待
    public boolean notify = true;  // 允许消息
    public boolean checkSignature = true;  // 检查签名
    public boolean allowDelay = false;  // 允许延迟查询
    public String packageName = null;  // 包的名字
    public String appKey = null;  // app key
    public int versionCode = 0;  // 版本code
    public String channelKey = null;  // 渠道key
    public String downloadPath = null;  // 下载路径
    public long availableSize = 0;  // 可用空间大小
    public long reservedSize = 0;  // 保留空间大小
    public String fileUrl = null;  // 下载文件url
    public String fileName = null;  // 文件名
    public long fileSize = 0;  // 文件大小
    public String checkSum = null;  // 校验和
    public String resVer = null;  // 资源版本
    public String incFileUrl = null;  // 增量文件url
    public Object payload = null;  // 有效负载
    public String filePath = null;  // 安装文件路径
    public String installFileName = null;  // 安装文件名
    public int installType = 0;  // 安装方式

    /**
     * Takes 26 positional arguments. The five trailing booleans arrive as notify, checkSignature,
     * checkNetwork, checkWlan and checkPending, an order that differs from the field declarations,
     * so swapping two still compiles but gives them the wrong meaning.
     */
    public AffairConfig(boolean isSingleInstance, UpdateAffairType type, boolean isNotifyByMessage,
                        String pName, String appKeyValue, int appVerCode, String channelKeyValue, boolean isAllowDelay, String downloadPathValue,
                        long availableSizeValue, long reservedSizeValue, String fileUrlValue, String fileNameValue,
                        long fileSizeValue, String checkSumValue, String resVerValue, String incFileUrlValue, Object payloadObj,
                        String filePathValue, String installFileNameValue, int installTypeValue,
                        boolean isNotify, boolean isCheckSignature,
                        boolean isCheckNetwork, boolean isCheckWlan,
                        boolean isCheckPending) {
        singleInstance = isSingleInstance;
        updateType = type;
        downloadPath = downloadPathValue;
        availableSize = availableSizeValue;
        reservedSize = reservedSizeValue;
        notifyByMessage = isNotifyByMessage;
        fileUrl = fileUrlValue;
        fileName = fileNameValue;
        fileSize = fileSizeValue;
        checkSum = checkSumValue;
        resVer = resVerValue;
        incFileUrl = incFileUrlValue;
        // The payload reference is stored as given, so the caller and this object share the same
        // object.
        payload = payloadObj;
        filePath = filePathValue;
        installFileName = installFileNameValue;
        installType = installTypeValue;
        checkNetwork = isCheckNetwork;
        checkWlan = isCheckWlan;
        checkPending = isCheckPending;
        notify = isNotify;
        checkSignature = isCheckSignature;
        allowDelay = isAllowDelay;

        packageName = pName;
        appKey = appKeyValue;
        versionCode = appVerCode;
        channelKey = channelKeyValue;
    }

}
