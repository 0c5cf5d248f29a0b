package br.com.brasavan.gravador.mobile

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import br.com.brasavan.gravador.mobile.ui.App
import br.com.brasavan.gravador.mobile.ui.AppViewModel

/** A tela do app: login ou tela principal, sobre o [AppViewModel]. */
class MainActivity : ComponentActivity() {

    private val vm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // O leitor precisa das permissões de Bluetooth (Android 12+); pedidas uma vez, na abertura.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val faltam = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
            if (faltam.isNotEmpty()) requestPermissions(faltam.toTypedArray(), 1)
        }
        setContent { App(vm) }
    }
}
