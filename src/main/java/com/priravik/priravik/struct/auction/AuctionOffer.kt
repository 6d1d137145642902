package com.priravik.priravik.struct.auction

/** A driver's offer in a trip's auction. */
data class AuctionOffer(val id: String)
