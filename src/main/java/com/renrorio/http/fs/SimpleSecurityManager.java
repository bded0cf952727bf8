/*
 * Accepts a login when the stored password equals the given one and returns the name as the user
 * object; any other login gets null.
 */
package com.renrorio.http.fs;

import java.util.HashMap;
import java.util.Map;

/**
 * Accepts the logins of a fixed table of names and passwords.
 */
public class SimpleSecurityManager {
    private static final String REALM = "webdav";
    private Map<String, String> nameAndPasswords = new HashMap<String, String>();

    public void setNameAndPasswords(Map<String, String> nameAndPasswords) {
        // The map is kept as given, so later changes to it change who can log in; until it is set,
        // the empty default refuses everyone.
        this.nameAndPasswords = nameAndPasswords;
    }

    /** The user name when the password matches, else null. */
    public Object authenticate(String user, String password) {
        String expected = nameAndPasswords.get(user);
        if (expected == null || !expected.equals(password)) {
            return null;
        }
        return user;
    }

    public String getRealm() {
        return REALM;
    }
}
