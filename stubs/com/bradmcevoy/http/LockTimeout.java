/* Stand-in for the WebDAV library's LockTimeout: the Timeout header of a LOCK request. */
package com.bradmcevoy.http;

public class LockTimeout {
    private final Long seconds;

    public LockTimeout(Long seconds) {
        this.seconds = seconds;
    }

    /** "Second-600" gives 600; "Infinite", a missing or an unreadable header give no limit (null). */
    public static LockTimeout parseTimeout(String header) {
        if (header != null) {
            for (String part : header.split(",")) {
                part = part.trim();
                if (part.startsWith("Second-")) {
                    try {
                        return new LockTimeout(Long.valueOf(part.substring(7)));
                    } catch (NumberFormatException e) {
                        // try the next one
                    }
                }
            }
        }
        return new LockTimeout(null);
    }

    public Long getSeconds() {
        return seconds;
    }

    @Override
    public String toString() {
        return seconds == null ? "Infinite" : "Second-" + seconds;
    }
}
