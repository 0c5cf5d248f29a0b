/*
 * Immutable value holder with a required matricula and nullable details; colaboradorId defaults to
 * null.
 */
package br.com.brasavan.gravador.mobile.ui

data class PessoaGravacao(
    val matricula: String,
    val nome: String?,
    val nomeSetor: String?,
    val funcaoNome: String?,
    val epc: String?,
    val colaboradorId: Long? = null
)
