/*
 * Searches the array one element at a time without caring about nulls: a null array gives false,
 * and a null value matches a null element.
 */
package com.veldelin.simpleness.utils;

/**
 * 数组工具类
 */
public class ArrayUtils {

    /**
     * 数组中是否有与 value 相等的元素
     */
    public static boolean contains(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
