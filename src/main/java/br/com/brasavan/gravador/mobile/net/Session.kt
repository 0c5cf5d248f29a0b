package br.com.brasavan.gravador.mobile.net

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import java.util.UUID

/**
 * Sessão + configurações do app, persistidas em SharedPreferences:
 *  - URL do servidor,
 *  - identidade do dispositivo,
 *  - JWT de login,
 *  - limiar mínimo de RSSI para aceitar uma leitura,
 *  - potência do leitor,
 *  - vibrar a cada leitura registrada.
 */
object Session {
    private lateinit var prefs: SharedPreferences

    private const val KEY_URL = "server_url"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_JWT = "jwt"
    private const val KEY_USER = "usuario_nome"
    private const val KEY_RSSI = "rssi_threshold"
    private const val KEY_POWER = "power"
    private const val KEY_PIN = "server_pin"
    private const val KEY_PIN_URL = "server_pin_url"

    // RSSI mais próximo de 0 = mais forte/perto.
    // Padrão: -90. Faixa: [RSSI_MIN, RSSI_MAX].
    const val RSSI_MIN = -90
    const val RSSI_MAX = -40
    private const val RSSI_DEFAULT = -90

    // Potência do leitor. Faixa: [POWER_MIN, POWER_MAX].
    const val POWER_MIN = 1
    const val POWER_MAX = 30
    private const val POWER_DEFAULT = 26

    // Vibrar a cada leitura (padrão: ligado).
    private const val KEY_VIBRAR = "vibrar"

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("pfg", Context.MODE_PRIVATE)
        // prefs must be assigned before this call, since ensureDeviceId reads it. Any access
        // before init throws, because prefs is lateinit.
        ensureDeviceId(context.applicationContext)
    }

    private fun ensureDeviceId(context: Context) {
        // An id that is already saved is kept, so the device identity stays the same across
        // launches.
        if (!prefs.getString(KEY_DEVICE_ID, null).isNullOrBlank()) return
        // Tenta usar ANDROID_ID. Se vier nulo, curto demais ou o valor padrão
        // conhecido ("9774d56d682e549c"), gera um UUID salvo no primeiro uso.
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()
        val usable = androidId?.takeIf { it.length >= 8 && it != "9774d56d682e549c" }
        // The UUID is random, so it is saved right away to stay stable.
        val id = usable ?: UUID.randomUUID().toString()
        prefs.edit().putString(KEY_DEVICE_ID, id).apply()
    }

    val deviceId: String get() = prefs.getString(KEY_DEVICE_ID, "")!!

    val deviceLabel: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}"
            .filter { it.code in 0x20 until 0x7F } // apenas ASCII imprimível

    var serverUrl: String
        get() = normalize(prefs.getString(KEY_URL, "https://server.example")!!)
        set(value) {
            prefs.edit().putString(KEY_URL, normalize(value)).apply()
        }

    /**
     * PIN de pareamento lido do QR, se houver. Guardado POR URL: se a URL do servidor
     * mudar, `serverPin` devolve `null` até um novo PIN ser lido para essa URL.
     */
    val serverPin: String?
        get() = if (prefs.getString(KEY_PIN_URL, null) == serverUrl) prefs.getString(KEY_PIN, null) else null

    fun setScannedPin(url: String, pin: String?) {
        prefs.edit().apply {
            // A null or blank PIN clears both the PIN and its URL, so no stale PIN outlives a new
            // scan.
            if (!pin.isNullOrBlank()) {
                putString(KEY_PIN, pin)
                // The URL is stored normalized so it compares equal to what the serverUrl getter
                // returns; otherwise serverPin would read as null.
                putString(KEY_PIN_URL, normalize(url))
            } else {
                remove(KEY_PIN)
                remove(KEY_PIN_URL)
            }
        }.apply()
    }

    var jwt: String?
        get() = prefs.getString(KEY_JWT, null)
        set(value) {
            // Writing null removes the key, so the getter then returns null.
            prefs.edit().putString(KEY_JWT, value).apply()
        }

    var usuarioNome: String?
        get() = prefs.getString(KEY_USER, null)
        set(value) {
            prefs.edit().putString(KEY_USER, value).apply()
        }

    var rssiThreshold: Int
        get() = prefs.getInt(KEY_RSSI, RSSI_DEFAULT)
        set(value) {
            prefs.edit().putInt(KEY_RSSI, value).apply()
        }

    var potencia: Int
        get() = prefs.getInt(KEY_POWER, POWER_DEFAULT)
        set(value) {
            prefs.edit().putInt(KEY_POWER, value).apply()
        }

    /** Vibrar ao registrar cada leitura. */
    var vibrar: Boolean
        get() = prefs.getBoolean(KEY_VIBRAR, true)
        set(value) {
            prefs.edit().putBoolean(KEY_VIBRAR, value).apply()
        }

    /**
     * A blank token counts as logged out.
     */
    val isLoggedIn: Boolean get() = !jwt.isNullOrBlank()

    fun logout() {
        // Only login data is cleared. The device id, server URL, PIN and reader settings are kept.
        prefs.edit().remove(KEY_JWT).remove(KEY_USER).apply()
    }

    private fun normalize(url: String): String {
        val u = url.trim()
        val withScheme = if (u.startsWith("http://") || u.startsWith("https://")) u else "https://$u"
        return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
    }
}
