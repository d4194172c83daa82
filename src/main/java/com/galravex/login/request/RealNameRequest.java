/*
 * Gives the real-name identification endpoint path for the login module's base request.
 */
package com.galravex.login.request;

public class RealNameRequest extends LoginModuleBaseRequest {

    public RealNameRequest() {
        super();
    }

    @Override
    public String setUrl() {
        return "/api/user/identification";
    }

}
