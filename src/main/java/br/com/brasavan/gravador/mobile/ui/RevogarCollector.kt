/*
 * Forwards each emitted Unit to the model's aoRevogar, ignoring the value itself.
 */
package br.com.brasavan.gravador.mobile.ui

import kotlinx.coroutines.flow.FlowCollector

internal class RevogarCollector(private val model: AppViewModel) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) { model.aoRevogar() }
}
