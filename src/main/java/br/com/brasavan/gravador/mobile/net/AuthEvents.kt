package br.com.brasavan.gravador.mobile.net

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Bus in-app para eventos de autenticação. Emitido pelo interceptor quando qualquer
 * request volta 403 com body contendo "DEVICE_REVOKED".
 */
object AuthEvents {
    /**
     * One buffer slot lets tryEmit return without suspending; events arriving while it is full are
     * dropped.
     */
    private val _revoked = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val revoked: SharedFlow<Unit> = _revoked

    fun notifyRevoked() {
        _revoked.tryEmit(Unit)
    }
}
