package br.com.brasavan.gravador.mobile.net

/** Corpo da gravação: os TIDs das tags do colaborador. */
data class GravacaoRequest(val colaboradorId: Long, val tids: List<String>)
