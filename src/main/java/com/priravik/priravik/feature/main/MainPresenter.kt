package com.priravik.priravik.feature.main

/** The main screen's presenter. */
interface MainPresenter
