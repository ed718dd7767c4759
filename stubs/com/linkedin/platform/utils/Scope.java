/* Stand-in for the LinkedIn SDK's Scope: the permissions a LinkedIn session asks for. */
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission W_SHARE = new LIPermission("w_share");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    private final List<LIPermission> permissions;

    private Scope(List<LIPermission> permissions) {
        this.permissions = Collections.unmodifiableList(permissions);
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(Arrays.asList(permissions));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (LIPermission permission : permissions) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(permission.name);
        }
        return text.toString();
    }

    public static final class LIPermission {

        private final String name;

        private LIPermission(String name) {
            this.name = name;
        }
    }
}
