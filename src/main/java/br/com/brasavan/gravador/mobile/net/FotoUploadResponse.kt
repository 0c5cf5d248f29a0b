package br.com.brasavan.gravador.mobile.net

/** Resposta do upload multipart de foto pelo gravador. */
data class FotoUploadResponse(val sucesso: Boolean = false, val mensagem: String? = null, val fotoUrl: String? = null)
