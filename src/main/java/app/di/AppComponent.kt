package app.di

import android.app.Activity
import android.app.Application

import androidx.lifecycle.SavedStateHandle

import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.internal.GeneratedComponent

import javax.inject.Provider

/**
 * The app-wide component that PriravikApp hands to Hilt's runtime (written by hand in place of
 * Hilt's generated one): it builds the activity-retained components.
 */
class AppComponent(private val graph: AppGraph) : GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    override fun retainedComponentBuilder() = ActivityRetainedComponentBuilder { AppRetainedComponent(graph) }

    /** Nothing binds the flag, so the fix stays disabled, as Hilt 2.42 has it by default. */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
}

/** Kept across an activity's configuration changes; builds its activity components. */
class AppRetainedComponent(private val graph: AppGraph) : ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

    // Hilt's own lifecycle class is package-private: made through its public factory.
    private val lifecycle = (ActivityRetainedComponentManager_Lifecycle_Factory.create() as Provider<*>).get()
        as ActivityRetainedLifecycle

    override fun getActivityRetainedLifecycle() = lifecycle

    override fun activityComponentBuilder() = object : ActivityComponentBuilder {
        private lateinit var activity: Activity

        override fun activity(activity: Activity) = apply { this.activity = activity }

        override fun build() = AppActivityComponent(graph, activity)
    }
}

/** Hilt's view model factory; no class is a @HiltViewModel, so it hands each to the default one. */
internal fun hiltViewModelFactories(application: Application): DefaultViewModelFactories.InternalFactoryFactory =
    DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(application, emptySet(), NoHiltViewModels)

private object NoHiltViewModels : ViewModelComponentBuilder {

    override fun savedStateHandle(handle: SavedStateHandle) = this

    override fun build(): ViewModelComponent = error("The app has no @HiltViewModel classes")
}
