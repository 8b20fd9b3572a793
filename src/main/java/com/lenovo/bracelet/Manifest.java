/*
 * Holds the custom permission name string inside a nested permission class.
 */
package com.lenovo.bracelet;

public final class Manifest {
    public static final class permission {
        public static final String premission= "com.lenovo.vb10.premission";
    }
}
