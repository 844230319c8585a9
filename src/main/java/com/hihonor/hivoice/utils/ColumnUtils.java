/*
 * Empty class with no members; nothing here computes anything.
 */
package com.hihonor.hivoice.utils;

public class ColumnUtils {
}
