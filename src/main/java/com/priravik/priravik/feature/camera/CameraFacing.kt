package com.priravik.priravik.feature.camera

/** The camera the camera screen opens with. */
enum class CameraFacing {
    BACK
}
