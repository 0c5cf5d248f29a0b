package br.com.brasavan.gravador.mobile.net

/** Resultado do endpoint /api/candidatos/{matricula}/promover. */
data class PromocaoResponse(val sucesso: Boolean = false, val mensagem: String? = null)
