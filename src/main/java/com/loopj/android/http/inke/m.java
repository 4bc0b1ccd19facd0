package com.loopj.android.http.inke;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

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
     * Returns b once it is set, otherwise the wrapped cookie. Both fields are transient: the
     * cookie is written field by field, and reading it back sets b.
     */
    public Cookie a() {
        Cookie bestCookie = this.a;
        if(this.b != null) {
            bestCookie = this.b;
        }

        return bestCookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Cookie cookie = a();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeObject(cookie.getPath());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.isSecure());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.b = new BasicClientCookie((String) in.readObject(), (String) in.readObject());
        this.b.setComment((String) in.readObject());
        this.b.setDomain((String) in.readObject());
        this.b.setExpiryDate((Date) in.readObject());
        this.b.setPath((String) in.readObject());
        this.b.setVersion(in.readInt());
        this.b.setSecure(in.readBoolean());
    }
}
