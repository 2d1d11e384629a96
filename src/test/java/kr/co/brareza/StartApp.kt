package kr.co.brareza

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import java.io.File
import kr.co.brareza.ui.MainActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.AnalyticsServerStandIn

/**
 * The README's start command: boots the app as a launcher would, with the analytics servers'
 * stand-in on 127.0.0.1, prints what the screen holds and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    companion object {
        /** Runs before Robolectric creates the manifest's Application, so the SDK starts against the stand-in. */
        val standIn = AnalyticsServerStandIn("YOUR_ACE_COUNTER_KEY")

        @BeforeClass @JvmStatic
        fun startStandIn() {
            // install is called on what start returns, so the server is listening before it is
            // installed.
            standIn.start().install()
        }
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.mIdWebView!!
        println("Screen: ${activity.javaClass.simpleName}, web view URL: ${shadowOf(webView).lastLoadedUrl}")
        printViews(activity.window.decorView, "  ")
        // Waits up to 5000 ms for one collection request. The outcome is not checked, so the
        // printout shows whatever arrived by then.
        standIn.awaitCollect(1, 5000)
        println("Analytics stand-in: ${standIn.policyHeaders().size} policy request(s), collection requests: ${standIn.collectQueries()}")
        println("Next screen started: ${shadowOf(activity).nextStartedActivity?.component?.className}")
        val root = activity.window.decorView
        // The decor view's size comes from the layout pass setup ran: 720 by 1280 pixels at xhdpi.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative path, so the file lands under the directory the test runs in.
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to ${png.absolutePath}")
        // Koin is stopped here because this class has no @After.
        stopKoin()
    }

    private fun printViews(view: View, indent: String) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Views without a positive id, and ids with no resource entry, print with no name, and
        // runCatching absorbs the failed lookup. A named view prints, for example, as Button
        // #confirmBtn.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
