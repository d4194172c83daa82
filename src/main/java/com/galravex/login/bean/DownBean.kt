/*
 * JSON-mapped holder for a download address and a version code.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class DownBean {

    @JsonKey("DownloadAddress")
    var DownloadAddress: String? = null

    @JsonKey("versionCode")
    var versionCode: Int? = 0
}
