package com.priravik.priravik.feature.address_search

import android.app.Activity

/** The screen that searches an address for a trip's route point. */
class AddressSearchActivity : Activity()
