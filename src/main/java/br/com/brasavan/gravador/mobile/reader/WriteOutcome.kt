package br.com.brasavan.gravador.mobile.reader

/**
 * Resultado da escrita em lote (domínio por TID).
 */
sealed interface WriteOutcome {
    /** Sucesso: todas as tags do lote foram gravadas; tids no formato de formatarTid. */
    data class Success(val tids: List<String>) : WriteOutcome

    /** Quantidade varrida ≠ esperada: ninguém é gravado. */
    data class CountMismatch(val found: Int, val expected: Int) : WriteOutcome

    /** TID ilegível ou falha ao gravar alguma tag. */
    data class Failure(val message: String) : WriteOutcome
}
