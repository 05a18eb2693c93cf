/*
 * Declares a nested constant holding this package's custom permission name string.
 */
package com.veldelin.cus.zcjy01;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.veldelin.cus.zcjy01.permission.JPUSH_MESSAGE";
    }
}
