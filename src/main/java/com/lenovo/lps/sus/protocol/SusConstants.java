/*
 * Collects the update SDK's string keys, URL query templates, numeric defaults and result codes as
 * interface constants, which Java makes implicitly public, static and final. The URL templates are
 * String.format patterns whose %s slots must receive arguments in exactly the listed order. The
 * numeric groups hold timeouts, buffer sizes and a chained sequence of result codes.
 */
package com.lenovo.lps.sus.protocol;

/**
 * Sus常量类
 */
public interface SusConstants {

    /**
     * 键
     */
    String UPDATE_DESC_KEY = "UpdateDesc";  // 更新描述符
    String FILE_NAME_KEY = "FileName";  // 文件名
    String CTRL_KEY_KEY = "CtrlKey";  // ctrl键
    String CUST_KEY_KEY = "CustKey";  // Cust键
    String RES_KEY = "RES";  // 结果关键
    String SUS_PREFIX = "SUS-";  //prefix

    String PPV_KEY = "PPV";  // 请求patch版本
    String FPMD5_KEY = "FPMD5";  // 全路径md5
    String CMD5_KEY = "CMD5";  //md5 key
    String PPF_KEY = "PPF";  // 服务器合并包的文件名
    String SPVC_KEY = "SPVC";  // Source部分代码
    String SPMD5_KEY = "SPMD5";  // Source部分key
    String SPSIZE_KEY = "SPSize";  // Source部分大小
    String PPMD5_KEY = "PPMD5";  // pp部分md5
    String PPSIZE_KEY = "PPSize";  // 部分大小
    String PPFN_KEY = "PPFN";  // 部分文件名
    String PPID_KEY = "PPID";  // 部分id
    String DOWNLOAD_PATCH_KEY = "DLPP";  // 下载部分
    String NEW_DN_KEY = "NewDN";  // 新的域名
    /**
     * Url
     */
    //test_connectURL
    String TEST_CONNECT_URL = "http://api.update-service.example/adpserver/ctrl?CtrlType=testConnect";

    //url format
    String COMMON_PARAMS_FORMAT = "&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&" +
            "dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&" +
            "AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&" +
            "DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&" +
            "BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";

    /**
     * Puts a leading PackName slot before the 28 slots of COMMON_PARAMS_FORMAT (dauuid through
     * nt), giving 29 in all. String.format throws MissingFormatArgumentException when it gets
     * fewer arguments.
     */
    String GET_VI_BY_PN_URL_FORMAT = "GetVIByPN?PackName=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&" +
            "dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&" +
            "AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&" +
            "DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&" +
            "BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";

    /**
     * Same 29 slots in the same order as GET_VI_BY_PN_URL_FORMAT; only the endpoint name differs.
     */
    String GET_VI_BY_PNBG_URL_FORMAT = "GetVIByPNBG?PackName=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&" +
            "dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&" +
            "AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&" +
            "DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&" +
            "BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";

    /**
     * Again identical to GET_VI_BY_PN_URL_FORMAT apart from the endpoint name.
     */
    String GET_VI_BY_PN_USER_URL_FORMAT = "GetVIByPNUser?PackName=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&" +
            "dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&" +
            "AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&" +
            "DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&" +
            "BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";

    /**
     * The first slot takes an app key instead of a package name; the other 28 match the
     * package-name templates. The SECOND and THIRD variants below are the same text character for
     * character.
     */
    String GET_VI_BY_AK_URL_FORMAT = "GetVIByAK?AppKey=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&" +
            "dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&" +
            "AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&" +
            "DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&" +
            "BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";

    //url format for second url
    String GET_VI_BY_AK_URL_FORMAT_SECOND = "GetVIByAK?AppKey=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&" +
            "dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&" +
            "AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&" +
            "DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&" +
            "BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";

    /**
     * Holds the same text as SUS_LOG_TAG.
     */
    String SUS_TAG = "SUS";

    //url format for third url
    String GET_VI_BY_AK_URL_FORMAT_THIRD = "GetVIByAK?AppKey=%s&SDKVer=2.1.0&dauuid=%s&temo=%s&sm1=%s&sm2=%s&" +
            "dnip=%s&tzid=%s&OSType=Android&ReqType=%s&AppVerCode=%s&" +
            "AppVerName=%s&VerSubType=%s&AppTags=%s&Resolution=%s&DPI=%s&" +
            "DevID=%s&AndID=%s&OSVer=%s&Lang=%s&Count=%s&DModel=%s&Mfr=%s&" +
            "BVer=%s&AQDelay=%s&CEMD5=%s&im=%s&sciso=%s&nciso=%s&ip=%s&nt=%s";

    //NEW_DL_ERROR_REPORT
    String NEW_DL_ERROR_REPORT_URL_FORMAT = "NewDLErrorBySDK?SDKVer=2.1.0&devid=%s&pt=android&pu=%s&did=%s&id=%s&" +
            "pn=%s&vc=%s&vn=%s&ch=%s&fname=%s&fsize=%s&dtime=%s&" +
            "fnum=%s&dtype=%s&dlfsize=%s&duuid=%s&dsize=%s&devip=%s&" +
            "rep1=%s&rep2=%s&rep3=%s&OL=%s&inf=%s";

    //NEW_DL_SUM
    String NEW_DL_SUM_REPORT_URL_FORMAT = "NewDLSumBySDK?SDKVer=2.1.0&devid=%s&pt=android&pu=%s&did=%s&id=%s&" +
            "pn=%s&vc=%s&vn=%s&ch=%s&fname=%s&fsize=%s&dtime=%s&" +
            "fnum=%s&dtype=%s&dlfsize=%s&duuid=%s&dsize=%s&devip=%s&" +
            "rep1=%s&rep2=%s&rep3=%s&OL=%s&inf=%s";
    /**
     * Key
     */
    String SETTINGS_KEY = "SUS_SETTINGS";  // 设置键
    /**
     * These keys all begin with "SUS_", unlike the protocol keys above.
     */
    String ACTION_TYPE_KEY = "SUS_UPDATEACTIONTYPE";  // 操作类型键
    String NEW_VERSION_CODE_KEY = "SUS_NEWVERSIONCODE";  // 新版本
    String PATCH_UPDATE_KEY = "SUS_PATCHUPDATE";  // 是否补丁升级键
    String PATCH_UPDATE_KEY_NAME = "SUS_PATCHUPDATEKEY";  // 补丁升级键name
    String SUS_LOG_TAG = "SUS";  // log标签
    String PATCH_UPDATE_ERROR_FLAG_KEY = "SUS_PATCHUPDATEERRORFLAG";  // patch升级错误flag
    String PATCH_UPDATE_CUR_APP_MD5_KEY = "SUS_PATCHUPDATECURAPPMD5";  // patch升级当前 md5
    String IDENTIFICATION_FILE_KEY = "SUS_IDENTIFICATIONFILE";  // 文件标志
    String IDENTIFICATION_FILE_URL_KEY = "SUS_IDENTIFICATIONFILE_DOWNLOADURL"; // 文件标志url
    String DOWNLOAD_FAIL_NUM_KEY = "SUS_DOWNLOAD_FAIL_NUM";//下载失败次数
    String SERVER_DN_KEY = "SUS_SERVER_DN"; //服务器域名

    /**
     * 常量
     */
    int MAX_RETRY_COUNT = 5;  //最大重试次数
    int BUFFER_SIZE = 2048;  // 缓冲器大小
    /**
     * A long, unlike the int timeouts below; 2000 ms is two seconds.
     */
    long RETRY_DELAY_MS = 2000;  // 重传延迟
    /**
     * 6000 ms and 10000 ms are six and ten seconds, for connecting and for reading.
     */
    int CONNECT_TIMEOUT_MS = 6000;  // 连接超时
    int READ_TIMEOUT_MS = 10000;  // 读超时
    int IO_BUFFER_SIZE = 8192;  // IO缓冲器大小

    /**
     * 字符串常量
     */
    String INVALID_PARAMS_MESSAGE = "The inputted parameters is wrong!";  // 输入错误
    String CONFIG_FILE_NAME = "sussdk2.0_configfile.dat";  // 配置文件名

    /**
     * 其他常量
     */
    String SUS_FILE_EXTENSION = ".sus";  // 文件拓展名
    /**
     * Differs from SUS_PREFIX by its leading dot and by an underscore in place of the hyphen.
     */
    String SUS_TEMP_PREFIX = ".SUS_";  // prefix
    /**
     * Every URL template writes SDKVer=2.1.0 as literal text instead of formatting it from this
     * constant, so the two must be changed together.
     */
    String SDK_VERSION = "2.1.0";  // sdk version
    String PATCH_TOOL_NAME = "xdelta";  // 补丁tool name
    String DOWNLOAD_DIR_NAME = "SUSdownload";  // 下载dir name

    /**
     * 请求结果
     */
    int RESULT_OK = 0;  // 结果ok
    /**
     * Each result code is the previous one plus one, so they run 0 through 5: OK 0, FAIL 1, RETRY
     * 2, CANCEL 3, SKIP 4, ABORT 5. Inserting a new code shifts every code after it.
     */
    int RESULT_FAIL = RESULT_OK + 1;  // 结果失败
    int RESULT_RETRY = RESULT_FAIL + 1;  // 结果retry
    int RESULT_CANCEL = RESULT_RETRY + 1;  //结果cancel
    int RESULT_SKIP = RESULT_CANCEL + 1;  // 结果 skip
    int RESULT_ABORT = RESULT_SKIP + 1;  // 结果abort


    /**
     * Not interchangeable with ACTION_TYPE_KEY, whose text is SUS_UPDATEACTIONTYPE.
     */
    String ACTION_TYPE_PARAM = "ActionType";  // action type
    String UPDATE_AFFAIR_ID_PARAM = "updateAffairId";  // update
    String CHANGE_SERVER_DN_PARAM = "CHANGESERVERDN";

    /**
     * 服务器url
     */
    String LOCAL_SERVER_URL = "http://localhost:8080/adpserver/";
    /**
     * Each base URL ends with the ADP_SERVER_PATH text, trailing slash included, while the
     * endpoint templates start without a slash.
     */
    String DEV_SERVER_URL = "http://dev.update-service.example/adpserver/";
    String PRODUCTION_SERVER_URL = "http://api.update-service.example/adpserver/";
    String ADP_SERVER_PATH = "/adpserver/";

    String RES_INFO_KEY = "SUSRESINFO";  // res key
    String PACKAGE_ID_KEY = "PackageID";  // package id
    String CHANNEL_KEY_KEY = "ChannelKey";  // channel key
    String VER_CODE_KEY = "VerCode";  // versinoCode
    String VER_NAME_KEY = "VerName";  // version name
    String DOWNLOAD_URL_KEY = "DownloadURL";  // downLoad url
    String IT_KEY = "IT";
    String SIZE_KEY = "Size";
    //Long类型，单个缓存文件的大小
    Long DEFAULT_CACHE_SIZE = 20971520L;  // 缓冲器file大小
    /**
     * Boxed Integer; it unboxes automatically wherever an int is needed.
     */
    Integer DEFAULT_THREAD_COUNT = 2;  // 线程数
}
