package com.priravik.priravik.struct.route_meta

/** What a tariff says about the route's points. */
data class RouteMeta(val points: List<RouteMetaPoint>?)

/** A route point's meta: whether it can have a meet point and the meet point's rules. */
data class RouteMetaPoint(val isMeetPointEnabled: Boolean, val meetPoint: MeetPointMeta?)

data class MeetPointMeta(val isRequired: Boolean)
