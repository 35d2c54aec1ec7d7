/*
 * Holds constants for the entry code, such as its code version.
 */
package com.lf.entry;

public class Consts {

    /**
     * 当前版本号
     */
    public static final String CODE_VERSION = "2";
}
