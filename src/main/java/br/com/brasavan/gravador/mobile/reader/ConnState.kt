package br.com.brasavan.gravador.mobile.reader

/** Estado da conexão com o leitor UHF associado. */
enum class ConnState { DISCONNECTED, CONNECTING, CONNECTED }
