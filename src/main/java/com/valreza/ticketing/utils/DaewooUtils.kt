/*
 * Lowercases each word and then uppercases its first character, in the default locale. It splits
 * on single spaces, so runs of spaces produce empty words that come back unchanged.
 */
package com.valreza.ticketing.utils

import java.util.Locale

object DaewooUtils {
    // "PENDING approval" -> "Pending Approval"
    @JvmStatic
    fun getCapitalizeWords(s: String): String =
        s.split(" ").joinToString(" ") { word ->
            word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
        }
}
