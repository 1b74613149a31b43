/*
 * Declares the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.tellefen.airepairservice;

final public class  Manifest {
    final public static class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.tellefen.airepairservice.permission.JPUSH_MESSAGE";
    }
}
