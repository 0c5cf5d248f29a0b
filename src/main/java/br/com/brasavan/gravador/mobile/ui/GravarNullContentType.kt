package br.com.brasavan.gravador.mobile.ui

/**
 * Every candidate row shares one null content type in the list.
 */
public object GravarNullContentType : kotlin.Function1<kotlin.Any?, Nothing?> {
  public override fun invoke(p0: Any?): Nothing? = null
}
