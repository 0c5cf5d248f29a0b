/*
 * Draws the list item at an index as a GrupoCard, given state.fotoVersion and an optional click
 * action, followed by an 8 dp gap.
 */
package br.com.brasavan.gravador.mobile.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LerTabItemContent(private val items: List<Any?>, private val state: AppState, private val vm: AppViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item must be a LeituraGrupo, or the cast throws ClassCastException.
        val grupo = items[index] as LeituraGrupo
        val colaborador = grupo.colaborador
        // Grupos sem colaborador não recebem ação de clique.
        val onClick = if (colaborador == null) {
            null
        } else {
            // Keyed on vm and colaborador, so recomposition reuses the same action instance until
            // either changes.
            remember(vm, colaborador) { AbrirDetalheAction(vm, colaborador) }
        }
        GrupoCard(grupo, state.fotoVersion, onClick)
        Spacer(Modifier.height(8.dp))
    }
}
