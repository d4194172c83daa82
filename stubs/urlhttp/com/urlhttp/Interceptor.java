// Stand-in replacement of the outside com.urlhttp library (no registry serves it).
package com.urlhttp;

import java.io.IOException;

public interface Interceptor {

    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}
