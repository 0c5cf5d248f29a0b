package br.com.brasavan.gravador.mobile.ui

/**
 * Forwards the Boolean unchanged to setVibrar on the held view model.
 */
internal class VibrarFunctionRef(private val receiver: AppViewModel) : kotlin.Function1<kotlin.Boolean, kotlin.Unit> {
  override fun invoke(p0: Boolean) {
    receiver.setVibrar(p0)
  }
}
