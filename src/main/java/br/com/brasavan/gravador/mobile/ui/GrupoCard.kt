package br.com.brasavan.gravador.mobile.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Um EPC lido: a pessoa (ou a busca por ela), a foto e cada TID com o seu RSSI. */
@Composable
fun GrupoCard(grupo: LeituraGrupo, fotoVersion: Int, onClick: (() -> Unit)?) {
    val colaborador = grupo.colaborador
    Card(modifier = Modifier.fillMaxWidth().let { if (onClick != null) it.clickable(onClick = onClick) else it }) {
        Row(modifier = Modifier.padding(10.dp)) {
            if (colaborador != null) Foto(colaborador.id, fotoVersion, 56)
            Column(modifier = Modifier.padding(start = 10.dp)) {
                Text(
                        text = colaborador?.nome ?: if (grupo.resolvido) "Não cadastrado" else "Buscando…",
                        style = MaterialTheme.typography.bodyLarge,
                )
                Text(text = "EPC ${grupo.epc}", style = MaterialTheme.typography.bodySmall)
                grupo.tags.forEach { Text(text = "TID ${it.tid} · ${it.rssi} dBm", style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}
