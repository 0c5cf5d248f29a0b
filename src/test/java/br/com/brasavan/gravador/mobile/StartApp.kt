/*
 * Starts the app with an empty simulated reader and prints every text node on the first screen,
 * together with the server URL and login to type in.
 */
package br.com.brasavan.gravador.mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the server stand-in on 127.0.0.1, then MainActivity under Robolectric as the
 * host; prints the screen's text and saves target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val url = Central.server.url()

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // No readers or tags, so the screen shows the app's idle state.
        leitorCom()
        rule.waitForIdle()
        // Uses the unmerged tree so that texts inside merged nodes are listed one by one.
        val textos = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }
        println("Servidor (stand-in): $url  -- digite esta URL no login; usuário operador, senha senha123")
        println("Tela:\n" + textos.joinToString("\n"))
        val v = rule.activity.window.decorView
        val png = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        // The relative path resolves against the working directory, so the `target` folder must
        // already exist there.
        File("target/start.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Captura: target/start.png")
    }
}
