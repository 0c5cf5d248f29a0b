package br.com.brasavan.gravador.mobile.net

/**
 * Detalhe de um colaborador retornado por `GravadorApi.detalhe()`.
 *
 * Exceto o id, todos os campos sao opcionais: a API pode omitir qualquer um
 * deles sem quebrar o parse. O default do id da ao Gson um construtor sem
 * argumentos, e so com ele os defaults abaixo valem para campos omitidos.
 */
data class ColaboradorDetalheDTO(
    val id: Long = 0,
    val matricula: String? = null,
    val nome: String? = null,
    val setorNome: String? = null,
    val funcaoNome: String? = null,
    val turnoNome: String? = null,
    val ativo: Boolean? = null,
    val naoMonitorado: Boolean? = null,
    val emObservacao: Boolean? = null,
    val notas: String? = null,
    val fotoUrl: String? = null,
    val historicoRecente: List<HistoricoTagDTO> = emptyList(),
)
