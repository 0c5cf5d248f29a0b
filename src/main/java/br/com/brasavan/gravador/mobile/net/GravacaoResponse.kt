package br.com.brasavan.gravador.mobile.net

/** Resultado do endpoint /api/gravacao. */
data class GravacaoResponse(val sucesso: Boolean, val mensagem: String?, val tagsGravadas: Int = 0)
