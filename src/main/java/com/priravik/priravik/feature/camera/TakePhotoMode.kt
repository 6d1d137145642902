package com.priravik.priravik.feature.camera

/** Which photos the camera screen takes. */
enum class TakePhotoMode {
    ALLOW_ANY
}
