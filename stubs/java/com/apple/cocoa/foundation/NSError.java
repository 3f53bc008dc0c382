package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSError: a domain, a code and the user info.
 */
public class NSError extends NSObject {
    private String domain;
    private int code;
    private NSDictionary info;

    public NSError(String domain, int code, NSDictionary info) {
        this.domain = domain;
        this.code = code;
        this.info = info;
    }

    public String localizedDescription() {
        Object d = info == null ? null : info.objectForKey("NSLocalizedDescription");
        return d != null ? d.toString() : domain + " error " + code;
    }
}
