package com.priravik.priravik.feature.core

/** The base of the screens that show a toolbar. */
abstract class CoreBaseActivityWithToolbar : BaseActivity()
