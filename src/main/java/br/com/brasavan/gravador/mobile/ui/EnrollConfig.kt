package br.com.brasavan.gravador.mobile.ui

/** Configuração de enrollment: URL da central + PIN. */
data class EnrollConfig(val url: String, val pin: String?)
