package com.torritec.assistant.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The README's start command (not a test: surefire's default patterns leave it out): the stand-in
 * server, then TorritecApplication and MainActivity under Robolectric from the manifest. It writes
 * the text on screen to target/app-screen.txt and the windows to target/app-screen.png.
 */
@RunWith(AppStart.Runner::class)
@Config(qualifiers = "w392dp-h850dp")
class AppStart {
    /**
     * Robolectric's native graphics, which draw the PNG, exist for x86_64 Linux, Mac and Windows but
     * not for Arm Linux; there the start writes the text alone.
     */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass.also {
        System.setProperty("robolectric.graphicsMode", if (nativeGraphics) "NATIVE" else "LEGACY")
    })

    companion object {
        val nativeGraphics = !(System.getProperty("os.name").startsWith("Linux") && System.getProperty("os.arch") in setOf("aarch64", "arm64"))
    }

    @get:Rule
    val appRule = AppRule()

    // Runs the compositions on the test clock, so the splash's endless progress animation can't
    // keep the main looper busy for ever.
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = appRule.launch()
        repeat(30) {
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(50)
        }
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val roots = rootViews().ifEmpty { listOf(activity.window.decorView) }
            val texts = mutableListOf<String>()
            roots.forEach { view -> composeRoots(view).forEach { collect(it.semanticsOwner.unmergedRootSemanticsNode, texts) } }
            val out = File("target").apply { mkdirs() }
            File(out, "app-screen.txt").writeText(texts.joinToString("\n"))
            println("App started; on screen:\n" + texts.joinToString("\n"))
            if (!nativeGraphics) return@onActivity println("No native graphics on this machine: no PNG")
            val main = activity.window.decorView
            val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            roots.forEach { view ->
                canvas.save()
                canvas.translate((main.width - view.width) / 2f, (main.height - view.height) / 2f)
                view.draw(canvas)
                canvas.restore()
            }
            File(out, "app-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** Every window's root view, the activity's first and any dialog's after it. */
    private fun rootViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance)
        @Suppress("UNCHECKED_CAST")
        return (views as List<View>).toList()
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun collect(node: SemanticsNode, texts: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach { collect(it, texts) }
    }
}
