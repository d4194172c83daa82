package com.galravex.lib

/**
 * SDKVersionName repeats SDKConstant.VERSION_NAME, so bump both together.
 */
object GMSDKUtil {

    private const val TAG = "GMSDKUtil"
    //是否使用安全模块 默认使用
    var USE_SECURITY_MODULE = true

    // SDK初始化状态
    var inited = false


    /**
     * 获取SDK版本号码
     * @return String 返回版本号、3位数构成
     */
    val SDKVersionName : String get() = "1.3.0"
    val SDKVersionCODE : Int get() = 2
}
