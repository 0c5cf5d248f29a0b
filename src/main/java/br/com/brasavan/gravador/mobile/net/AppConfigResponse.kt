/*
 * App configuration reply; qtdeTagsEsperadas defaults to 1 when constructed in Kotlin.
 */
package br.com.brasavan.gravador.mobile.net

data class AppConfigResponse(
    val qtdeTagsEsperadas: Int = 1
)
