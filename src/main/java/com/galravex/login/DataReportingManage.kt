/*
 * Sends one event to ReportDataManager with the text under the key "text".
 */
package com.galravex.login

import com.galravex.apm.ReportDataManager

object DataReportingManage {

    fun sendEvent(event: String, text: String) {
        val map = mutableMapOf<String, Any>()
        map["text"] = text
        ReportDataManager.get().reportSingleData(event, map)
    }
}
