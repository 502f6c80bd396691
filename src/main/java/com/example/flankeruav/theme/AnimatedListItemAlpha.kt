/*
 * Suspends while fading a caller-owned alpha Animatable up to fully opaque.
 */
package com.example.flankeruav.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * Animates a list item alpha to fully opaque.
 */
suspend fun animateAlphaIn(animatedAlpha: Animatable<Float, AnimationVector1D>) {
    // Returns once the 300 ms tween ends; the caller sets the start value, e.g. 0f fades fully in.
    animatedAlpha.animateTo(1f, tween(durationMillis = 300, easing = FastOutSlowInEasing))
}
