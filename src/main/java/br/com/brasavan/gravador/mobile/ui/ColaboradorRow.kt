package br.com.brasavan.gravador.mobile.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.brasavan.gravador.mobile.net.CandidatoDTO

/** Uma pessoa do resultado da busca; o toque a seleciona. */
@Composable
fun ColaboradorRow(item: CandidatoDTO, onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp)) {
        Text(text = item.nome ?: "(sem nome)", style = MaterialTheme.typography.bodyLarge)
        Text(
                text = "${item.matricula ?: "-"} · ${item.nomeSetor ?: "-"} · ${item.funcaoNome ?: "-"}",
                style = MaterialTheme.typography.bodySmall,
        )
    }
}
