/*
 * Runs as a Robolectric test that prints a screen. open resolves the class and builds it. start
 * then walks the view tree under android.R.id.content recursively and prints every field declared
 * on the screen through reflection. ScreensTest reuses open to build its screens.
 */
package app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app under Robolectric: opens the launcher screen, or the screen that -Dscreen names
 * (a fragment opens inside the launcher activity), and prints its views and injected fields.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val screen = open(System.getProperty("screen"))
        // open returns only an Activity or a Fragment, so this cast holds; a fragment's views are
        // read from its host activity's content.
        val activity = screen as? Activity ?: (screen as Fragment).requireActivity()
        println("Screen ${screen.javaClass.name}, views:")
        printViews(activity.findViewById(android.R.id.content), "  ")
        println("Injected fields:")
        for (field in screen.javaClass.declaredFields) {
            // Made accessible so that private fields print too; only fields declared on the class
            // itself are listed, not inherited ones.
            field.isAccessible = true
            println("  ${field.name} = ${field.get(screen)}")
        }
    }

    private fun printViews(view: View, indent: String) {
        println(indent + view.javaClass.simpleName + ((view as? TextView)?.let { " \"${it.text}\"" } ?: ""))
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
        }
    }

    companion object {

        /** Opens the activity or fragment of the class named (the launcher activity when null). */
        fun open(name: String?): Any {
            val app = RuntimeEnvironment.getApplication()
            // The launcher class comes from the app's launch Intent; if the package has no launch
            // Intent, the non-null assertions throw.
            val launcher = Class.forName(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
            val screen = Class.forName(name ?: launcher.name)
            if (Activity::class.java.isAssignableFrom(screen)) {
                return Robolectric.buildActivity(screen.asSubclass(Activity::class.java)).setup().get()
            }
            // A fragment is hosted by the launcher activity, which must be a FragmentActivity, and
            // the fragment needs a public no-argument constructor.
            val host = Robolectric.buildActivity(launcher.asSubclass(FragmentActivity::class.java)).setup().get()
            val fragment = screen.getConstructor().newInstance() as Fragment
            // commitNow makes the fragment's views exist by the time the caller inspects them.
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            return fragment
        }
    }
}
