package com.loopj.android.http.inke;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Retry policy for HttpClient requests. Executions past c are never retried, the two sets decide
 * the rest, and an exception in neither set is retried.
 */
class l implements HttpRequestRetryHandler {
    // exceptions after which a retry is allowed
    private static final HashSet<Class<?>> a = new HashSet<>();
    // exceptions after which no retry is made
    private static final HashSet<Class<?>> b = new HashSet<>();
    // maximum number of executions that may be retried
    private final int c;
    // pause before a retry, in milliseconds
    private final int d;

    public l(int maxRetries, int retryIntervalMs) {
        this.c = maxRetries;
        this.d = retryIntervalMs;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        Boolean sentAttribute = (Boolean)context.getAttribute("http.request_sent");
        boolean sent = sentAttribute != null && sentAttribute.booleanValue();
        boolean retry = true;
        // executionCount starts at 1, so with c = 3 failures of executions 1 to 3 are retried and
        // at most four executions run.
        if(executionCount > this.c) {
            retry = false;
        } else if(this.a(a, exception)) {
            retry = true;
        } else if(this.a(b, exception)) {
            retry = false;
        }

        if(retry) {
            HttpUriRequest currentReq = (HttpUriRequest)context.getAttribute("http.request");
            // without a current request there is nothing to retry
            if(currentReq == null) {
                return false;
            }
        }

        if(retry) {
            // Blocks the thread that runs the request for d milliseconds before the next attempt.
            SystemClock.sleep(this.d);
        } else {
            exception.printStackTrace();
        }

        return retry;
    }

    // true if the exception is an instance of any class in the set
    protected boolean a(HashSet<Class<?>> list, Throwable exception) {
        Iterator iterator = list.iterator();

        Class cls;
        // Stops at the first class the exception is an instance of, subclasses included. An empty
        // set gives false.
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            cls = (Class)iterator.next();
        } while(!cls.isInstance(exception));

        return true;
    }

    static {
        a.add(NoHttpResponseException.class);
        a.add(UnknownHostException.class);
        a.add(SocketException.class);
        b.add(InterruptedIOException.class);
        b.add(SSLException.class);
    }
}
