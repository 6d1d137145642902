package com.priravik.priravik

import android.app.Application

import app.di.AppComponent
import app.di.AppGraph

import dagger.hilt.internal.GeneratedComponentManager

/** The app's Application: creates the object graph once and hands Hilt's runtime its component. */
class PriravikApp : Application(), GeneratedComponentManager<Any> {

    val graph: AppGraph by lazy { AppGraph(this) }

    private val component by lazy { AppComponent(graph) }

    override fun generatedComponent(): Any = component
}
