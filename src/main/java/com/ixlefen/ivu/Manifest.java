/*
 * Holds permission names as string constants in a nested class, so other code can refer to them by
 * field instead of by literal.
 */
package com.ixlefen.ivu;

public final class Manifest {

    public final static class permission {
        public static final String MESSAGE = "com.ixlefen.ivu.push.permission.MESSAGE";

        public static final String C2D_MESSAGE = "com.ixlefen.ivu.permission.C2D_MESSAGE";

        //xiaomi
        public static final String MIPUSH_RECEIVE="com.ixlefen.ivu.permission.MIPUSH_RECEIVE";

        //jpush
        public static final String JPUSH_MESSAGE=
                "com.ixlefen.ivu.permission.JPUSH_MESSAGE";

        /**
         * This is the only constant here outside the app's own package prefix; it names an Android
         * platform permission.
         */
        public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
