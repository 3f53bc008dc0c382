package com.apple.cocoa.foundation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Cocoa's NSData: the bytes read from a URL; empty when the URL cannot be read.
 */
public class NSData extends NSObject {
    byte[] bytes = new byte[0];

    public NSData(URL u) {
        try {
            InputStream in = u.openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            bytes = out.toByteArray();
        } catch (Exception e) {
            System.err.println("NSData: cannot read " + u + ": " + e);
        }
    }
}
