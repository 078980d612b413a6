/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zaltevel.financeduell;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zaltevel.financeduell.permission.C2D_MESSAGE";
    }
}
