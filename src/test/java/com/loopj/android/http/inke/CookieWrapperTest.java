/*
 * Writes new m(cookie) through Java serialization and reads it back. It then checks that a()
 * yields a Cookie that matches the original in name, value, domain, path, expiry and secure flag.
 */
package com.loopj.android.http.inke;

import static org.junit.Assert.assertEquals;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class CookieWrapperTest {

    @Test
    public void aStoredCookieReadsBackWithItsFields() throws Exception {
        BasicClientCookie cookie = new BasicClientCookie("sid", "abc");
        cookie.setDomain("web.service.example");
        cookie.setPath("/app");
        // The expiry and secure flag are set so the round trip covers more than the name and
        // value.
        cookie.setExpiryDate(new Date(1893456000000L));
        cookie.setSecure(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new m(cookie));
        }
        Cookie back = ((m) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).a();
        // All the fields are joined into one string, so a mismatch shows every field together.
        assertEquals("sid=abc web.service.example /app 1893456000000 true", back.getName() + "=" + back.getValue()
                + " " + back.getDomain() + " " + back.getPath() + " " + back.getExpiryDate().getTime() + " " + back.isSecure());
    }
}
