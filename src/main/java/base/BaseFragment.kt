package base

import androidx.fragment.app.Fragment

import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The base of the app's fragments: each has its own component, built from its activity's, and its
 * Hilt base fills it in [inject].
 */
abstract class BaseFragment : Fragment(), GeneratedComponentManager<Any> {

    private val fragmentComponentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = fragmentComponentManager.generatedComponent()

    protected abstract fun inject()
}
