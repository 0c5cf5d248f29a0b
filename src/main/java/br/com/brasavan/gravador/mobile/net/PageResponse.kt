package br.com.brasavan.gravador.mobile.net

/** Uma página de resultados da API. */
data class PageResponse<T>(val content: List<T> = emptyList())
