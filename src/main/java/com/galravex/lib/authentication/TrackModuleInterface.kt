package com.galravex.lib.authentication

import android.content.Context
import okhttp3.EventListener

/**
 * Implemented by TrackModuleService. In trackModuleInit, type 1 means permission granted and other
 * values disable tracking. OkHttp and URLConnection get separate listener factories.
 */
interface TrackModuleInterface {

    /**
     * 性能监控模块预初始化
     */
    fun trackModulePreInit()

    /**
     * 性能监控模块初始化
     * @param context 上下文
     * @param type 权限
     * @param netSampleRate 网络采样
     *
     */
    fun trackModuleInit(context: Context, type: Int, netSampleRate: Int)

    /**
     * 设置TrackManager 游戏属性
     * @param userId userId
     * @param serverId serverId
     */
    fun setTrackOptions(userId: String, serverId: String)

    /**
     * OkHttpClient中使用的Factory
     */
    fun getOkHttpListener(): EventListener.Factory

    /**
     * URLConnection中使用的Factory
     */
    fun getURLHttpListener(): com.urlhttp.EventListener.Factory

}
