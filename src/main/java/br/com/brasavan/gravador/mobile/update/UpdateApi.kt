package br.com.brasavan.gravador.mobile.update

import retrofit2.http.GET
import retrofit2.http.Path

/** Última versão publicada para o app_key dado. */
interface UpdateApi {
    /**
     * This path has no leading slash, so it resolves under the base URL's path.
     */
    @GET("api/app/{appKey}/version/latest")
    suspend fun latest(@Path("appKey") appKey: String): AppVersionResponse
}
