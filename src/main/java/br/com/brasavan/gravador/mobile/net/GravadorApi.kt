/*
 * Declares the server endpoints as Retrofit suspend functions, and each response body is converted
 * into the declared return type. Paths have no leading slash, so they resolve relative to the base
 * URL of the Retrofit instance that creates this interface.
 */
package br.com.brasavan.gravador.mobile.net

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface GravadorApi {

    @GET("api/config")
    suspend fun config(): AppConfigResponse

    @GET("api/license/me")
    suspend fun licenca(): LicencaInfo

    @POST("api/auth/login-credentials")
    suspend fun login(@Body request: CredentialsLoginRequest): LoginResponse

    /**
     * Omitting pagina sends 0, and busca is always sent as a query parameter.
     */
    @GET("api/colaboradores")
    suspend fun buscarColaboradores(
        @Query("busca") busca: String,
        @Query("pagina") pagina: Int = 0,
    ): PageResponse<ColaboradorDTO>

    @GET("api/colaboradores/{id}")
    suspend fun detalhe(@Path("id") id: Long): ColaboradorDetalheDTO

    /**
     * The epc string is inserted into the URL as a path segment.
     */
    @GET("api/colaboradores/epc/{epc}")
    suspend fun buscarPorEpc(@Path("epc") epc: String): ColaboradorDTO

    @POST("api/gravacao")
    suspend fun gravar(@Body request: GravacaoRequest): GravacaoResponse

    @GET("api/candidatos")
    suspend fun buscarCandidatos(
        @Query("busca") busca: String,
        @Query("pagina") pagina: Int = 0,
    ): PageResponse<CandidatoDTO>

    @POST("api/candidatos/{matricula}/promover")
    suspend fun promover(
        @Path("matricula") matricula: String,
        @Body request: PromocaoRequest,
    ): PromocaoResponse

    @Multipart
    @POST("api/colaboradores/{id}/foto")
    suspend fun uploadFoto(
        @Path("id") id: Long,
        @Part file: MultipartBody.Part,
    ): FotoUploadResponse
}
