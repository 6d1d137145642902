package com.priravik.priravik

import android.app.Application

import app.di.AppGraph

/** The app's Application: creates the object graph once. */
class PriravikApp : Application() {

    val graph: AppGraph by lazy { AppGraph(this) }
}
