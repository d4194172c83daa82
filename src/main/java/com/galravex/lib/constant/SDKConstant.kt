package com.galravex.lib.constant

/**
 * Process-wide mutable settings. Most vars start empty or zero until assigned at runtime, and
 * writes are plain field stores with no locking. VERSION_NAME must match GMSDKUtil.SDKVersionName.
 */
object SDKConstant {
    //版本号
    const val VERSION_NAME = "1.3.0"
    //appkey
    var SDK_APP_KEY = ""
    //appId
    var SDK_APP_ID = ""
    //渠道号
    var SDK_CHANNEL = ""
    //日志标签
    val SDK_TAG = "SDKConfigure"
    //是否日志模式
    var IS_LOG = false
    //是否接入统计
    var USE_TRACKER = 0

    /**
     *  阿里云参数
     */
    // EndPoint
    var ALIYUN_ENDPOINT                 = ""
    // SecurityToken
    var ALIYUN_SECURITY_TOKEN           = ""
    // Access Key ID
    var ALIYUN_ACCESS_KEY_ID            = ""
    // Access Key Secret
    var ALIYUN_ACCESS_KEY_SECRET        = ""
    // 过期时间
    var ALIYUN_EXPIRATION               = ""
    // Project
    var ALIYUN_PROJECT                  = ""

    // Log Store
    var ALIYUN_LOGSTORE                 = ""

    // APM Log Store
    var ALIYUN_LOGSTORE_APM             = ""

    // OAID获取失败信息
    var OAID_ERROR                      = ""

    //user-agent
    var USER_AGENT                      = ""

    var IS_BOX                          = false

    var SDK_STATISTICS_VIP              = 0
    var IS_INIT_LOGIN                   = false
    var IS_INIT_PAY                     = false
}
