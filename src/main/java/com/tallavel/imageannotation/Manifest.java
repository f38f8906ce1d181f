/*
 * Holds a custom permission name as a string constant, nested the same way as a generated Android
 * Manifest class.
 */
package com.tallavel.imageannotation;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义权限，用来接收推送消息
         */
        public static final String C2D_MESSAGE =
                "com.tallavel.photomark.permission.C2D_MESSAGE";
    }
}
