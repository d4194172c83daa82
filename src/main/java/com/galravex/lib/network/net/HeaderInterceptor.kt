/*
 * Adds a stored set of headers to each request passing through the interceptor chain; addHeader
 * and removeHeader edit that map, which affects requests intercepted afterwards.
 */
package com.galravex.lib.network.net

import com.urlhttp.Interceptor
import com.urlhttp.Request
import com.urlhttp.Response

/**
 * 说明: 添加Header
 */
class HeaderInterceptor : Interceptor {

    private val mHeaders: MutableMap<String, String> = mutableMapOf()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // With no stored headers, the original request goes on without being rebuilt.
        if (mHeaders.isEmpty()) {
            return chain.proceed(request)
        }
        val builder = request.newBuilder()
        for ((k, v) in mHeaders) {
            builder.setHeader(k, v)
        }
        return chain.proceed(builder.build())
    }

    fun addHeader(key: String, value: String) {
        mHeaders[key] = value
    }

    fun removeHeader(key: String) {
        mHeaders.remove(key)
    }
}
