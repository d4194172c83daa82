package com.galravex.security.bean

import com.urlhttp.annotation.JsonKey

/**
 * Both switches default to 0 (off) when absent; saf_appid defaults to null, the yidun strings to
 * empty.
 */
class AlBean {
    /**
     * 阿里云安全环境监测
     * SafAppID
     */
    @JsonKey("saf_appid") var saf_appid: String? = null

    /**
     * 阿里云手机入侵检测 APP开关
     * 0--关    1--开
     */
    @JsonKey("switch") var switch = 0

    /**
     * 网易易盾移动端设备指纹 SDK 开关
     * 0--关    1--开
     */
    @JsonKey("yidun_switch") var ydSwitch = 0

    /**
     * 易盾AppID
     */
    @JsonKey("yidun_appid") var ydAppId: String? = ""

    /**
     * 易盾AppKey
     */
    @JsonKey("yidun_appkey") var ydAppKey: String? = ""
}
