package com.dev.intelligentfurnituremanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name ends with this app's package name.
         */
        public static final String intelligentfurnituremanager = "getui.permission.GetuiService.com.dev.intelligentfurnituremanager";
    }
}
