/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.pritefen.sanguo.sgcard;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pritefen.sanguo.sgcard.permission.JPUSH_MESSAGE";
    }
}
