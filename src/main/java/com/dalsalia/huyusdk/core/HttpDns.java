/*
 * Serves as OkHttp's Dns: it resolves every address of a host with InetAddress.getAllByName and
 * returns them as a list.
 */
package com.dalsalia.huyusdk.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves host names through the system resolver.
 */
public class HttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A null host is reported as an UnknownHostException, the failure that the Dns lookup
        // declares.
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        return Arrays.asList(InetAddress.getAllByName(hostname));
    }
}
