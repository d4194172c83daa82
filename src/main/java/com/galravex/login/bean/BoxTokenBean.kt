/*
 * Maps a token answer's certificate and its time, both kept as strings.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class BoxTokenBean {

    @JsonKey("certificate")
    var certificate: String? = null

    @JsonKey("certificateTime")
    var certificateTime: String? = null
}
