package com.priravik.priravik.struct

/** A tariff a trip is ordered on. */
class Tariff
