/*
 * Treats a null list and a list with no elements alike as empty.
 */
package com.tallavel.imageannotation.utils;

import java.util.List;

public class ListUtil {

    /**
     * 判断列表是否为空
     */
    public static boolean isEmpty(List list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

}
