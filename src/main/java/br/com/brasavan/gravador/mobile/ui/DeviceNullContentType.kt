package br.com.brasavan.gravador.mobile.ui

/**
 * Every device row gets the same null content type in the list.
 */
public object DeviceNullContentType : kotlin.Function1<kotlin.Any?, Nothing?> {
  public override fun invoke(p0: Any?): Nothing? = null
}
