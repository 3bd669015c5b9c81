package com.dorvozo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the custom permission name as a constant.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorvozo.permission.C2D_MESSAGE";
    }
}
