/*
 * Places an ImageView so its centre sits on a given point and shows it opaque. After a pause it
 * fades the view out, then hides it.
 */
package com.rennezo.libcamera.extensions

import android.animation.Animator
import android.view.View
import android.widget.ImageView

fun ImageView.animateFocusRing(x: Float, y: Float) {
    // Offsetting by half the size puts the centre on the point: a width of 100 at x 300 puts the
    // left edge at 250.
    this.x = x - width.toFloat() / 2
    this.y = y - height.toFloat() / 2
    visibility = View.VISIBLE
    alpha = 1.0f
    this.animate()
        .setStartDelay(500)
        .setDuration(300)
        .alpha(0.0f)
        .setListener(object :
            Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}
        })
}
