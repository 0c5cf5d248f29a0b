/*
 * Body of UpdateApi.latest; JSON fields that are absent keep their zero, null or false defaults.
 */
package br.com.brasavan.gravador.mobile.update

data class AppVersionResponse(
    val versionCode: Int = 0,
    val versionName: String? = null,
    val apkUrl: String? = null,
    val changelog: String? = null,
    val obrigatoria: Boolean = false,
)
