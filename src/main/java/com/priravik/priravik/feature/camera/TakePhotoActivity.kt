package com.priravik.priravik.feature.camera

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

/**
 * The camera screen, started with its mode and facing as extras; the camera device itself is not
 * part of this build.
 */
class TakePhotoActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_MODE = "mode"
        const val EXTRA_FACING = "facing"

        fun start(mode: TakePhotoMode, facing: CameraFacing, context: Context) {
            context.startActivity(
                Intent(context, TakePhotoActivity::class.java)
                    .putExtra(EXTRA_MODE, mode)
                    .putExtra(EXTRA_FACING, facing)
            )
        }
    }
}
