/*
 * An image view that spins its cover with an ObjectAnimator on rotation; setPlaying starts, pauses
 * or resumes the spin, and detaching cancels it.
 */
package com.telratro.library.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

/**
 * 播放页旋转封面
 */
class RotateCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * One turn every 20 s at constant speed, repeated without end.
     */
    private val animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
        duration = 20000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    // 已裁剪为圆形的封面
    var bmp: Bitmap? = null
        set(value) {
            field = value
            setImageBitmap(value)
        }

    fun setPlaying(playing: Boolean) {
        when {
            !playing -> animator.pause()
            // isStarted stays true while paused, so a later play resumes from the held angle
            // instead of restarting at 0.
            animator.isStarted -> animator.resume()
            else -> animator.start()
        }
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
