package com.loopj.android.http.inke;

import java.io.Serializable;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class m implements Serializable {
    // the wrapped cookie
    private final transient Cookie a;
    // client cookie preferred over the wrapped one when set
    private transient BasicClientCookie b;

    public m(Cookie cookie) {
        this.a = cookie;
    }

    /**
     * Returns b once it is set, otherwise the wrapped cookie. Both fields are transient, so
     * default serialization keeps neither.
     */
    public Cookie a() {
        Cookie bestCookie = this.a;
        if(this.b != null) {
            bestCookie = this.b;
        }

        return bestCookie;
    }
}
