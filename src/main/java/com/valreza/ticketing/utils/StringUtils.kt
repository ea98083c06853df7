/*
 * Null-safe emptiness test; text made only of spaces counts as non-empty.
 */
package com.valreza.ticketing.utils

object StringUtils {
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()
}
