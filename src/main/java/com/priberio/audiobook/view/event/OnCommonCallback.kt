package com.priberio.audiobook.view.event

import android.view.animation.Animation

/**
 * An animation listener whose events do nothing unless overridden.
 */
abstract class OnCommonCallback : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
