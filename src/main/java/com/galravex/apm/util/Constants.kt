package com.galravex.apm.util

/**
 * Literal key strings and event IDs for log records and uploads. Renaming a constant is harmless,
 * but changing its string changes the field name written under it. Several strings differ in case
 * or wording from their constant names (type, key, file, OSSAccessKeyId, Signature, policy), so
 * edit the value, not just the name.
 */
object Constants {

    // 访问输入参数常量
    // log服务录入房间号
    const val HTTP_PARAMS_KEY_SERVER_ID = "server_id"
    // log服务录入游戏ID
    const val HTTP_PARAMS_KEY_APP_ID = "appid"
    // log服务录入渠道号
    const val HTTP_PARAMS_KEY_CHANNEL = "channel"
    // log服务录入用户ID
    const val HTTP_PARAMS_KEY_USER_ID = "user_id"
    // log服务录入SDK版本号
    const val HTTP_PARAMS_KEY_SDK_VER = "sdk_ver"
    // log服务录入APP版本号
    const val HTTP_PARAMS_KEY_APP_VER = "app_ver"
    // log服务录入APP包名
    const val HTTP_PARAMS_KEY_APP_PACKAGE = "app_package"
    // log服务录入现象串
    const val HTTP_PARAMS_KEY_BRIEF_CONTENT = "brief_content"
    // log服务录入现象标题
    const val HTTP_PARAMS_KEY_BRIEF_TITLE = "brief_title"
    // log服务录入 log地址
    const val HTTP_PARAMS_KEY_LOG_URL = "log_url"
    // log服务的事件ID
    const val HTTP_PARAMS_KEY_EVENT_TYPE = "event_type"
    // log服务事件入参
    const val HTTP_PARAMS_KEY_EVENT_CONTENT = "event_content"
    // log Header域"module"事件ID
    const val HTTP_PARAMS_KEY_MODULE = "module"
    // log服务录入 请求地址
    const val HTTP_PARAMS_KEY_URL = "url"
    // log服务录入 请求方法
    const val HTTP_PARAMS_KEY_METHOD = "method"
    // log服务录入 请求Header
    const val HTTP_PARAMS_KEY_REQUEST_HEADER = "request_header"
    // log服务录入 请求Body
    const val HTTP_PARAMS_KEY_REQUEST_BODY = "request_body"
    // log服务录入 响应Size
    const val HTTP_PARAMS_KEY_RESPONSE_SIZE = "response_size"
    // log服务录入 响应Status Code
    const val HTTP_PARAMS_KEY_STATUS_CODE = "status_code"
    // log服务录入 响应时间点
    const val HTTP_PARAMS_KEY_RESPONSE_TIME = "response_time"
    // log服务录入 响应消耗时间
    const val HTTP_PARAMS_KEY_USE_TIME = "use_time"
    // log服务录入 服务端IP
    const val HTTP_PARAMS_KEY_SERVICE_IP = "service_ip"
    // log服务录入 Crash状态
    const val HTTP_PARAMS_KEY_CRASH_TYPE = "type"
    // log服务录入 OSSAccessKeyId
    const val HTTP_PARAMS_KEY_OSS_ACCESS_KEY_ID = "OSSAccessKeyId"
    // Post 签名返回值
    const val HTTP_PARAMS_KEY_SIGNATURE = "Signature"
    // Post 上传使用的key
    const val HTTP_PARAMS_KEY_KEY = "key"
    // Post 签名生产的policy
    const val HTTP_PARAMS_KEY_POLICY = "policy"
    // 文件上传使用字段
    const val HTTP_PARAMS_KEY_FILE = "file"

    // 启动时app在前台还是后台
    const val HTTP_PARAMS_KEY_IS_FRONT = "is_front"

    // 硬件信息
    const val HTTP_PARAMS_KEY_DEVICE = "device"

    // 多设备标识字段
    const val HTTP_PARAMS_KEY_MULTI = "multi"

    /**
     * 初始化状态
     */
    enum class InitStatus (val value: Int) {
        // 未知
        UNKNOWN(0),
        // 没有权限
        NO_PERMISSION(1),
        // 有权限
        HAS_PERMISSION(2),
        // 获取完毕
        DONE(3)
    }

    // 事件ID - 网络请求
    const val EVENT_TYPE_HTTP_REQUEST = "http_request"

    // 事件ID - 崩溃异常
    const val EVENT_TYPE_CRASH = "crash"

    /**
     * HTTP status 404, kept as an Int so it can be compared with response status codes; the name
     * marks it as the first code counted as abnormal.
     */
    const val ABNORMAL_REQUEST_START_STATUS_CODE = 404
}
