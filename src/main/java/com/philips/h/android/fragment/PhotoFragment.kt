/*
 * Shows a list of bitmap frames. A single frame is shown still in photoView; several are animated
 * in singleFrame with previous, play-pause and next controls. Setting frames, or creating the
 * view, runs notifyFramesChange to pick the mode. play starts a main-scope coroutine that advances
 * a frame every 100 ms, and pause cancels it. The playing setter swaps which image view is
 * visible, and setCurrentFrame draws only into visible views.
 */
package com.philips.h.android.fragment

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.philips.h.android.R
import kotlinx.android.synthetic.main.fragment_photo.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PhotoFragment : Fragment(R.layout.fragment_photo) {

    /**
     * Main-scope jobs run on the main thread, so the loop can update views directly.
     */
    private val mainScope by lazy { MainScope() }

    /**
     * -1 means no frame has been chosen yet; play checks for it to start at 0.
     */
    private var currentFrame = -1
    var frames: List<Bitmap> = emptyList()
        set(value) {
            field = value
            notifyFramesChange()
        }

    /**
     * Null means stopped: photoView is shown again and the current frame is redrawn into it.
     */
    private var playing: Job? = null
        set(value) {
            field = value

            if (field == null) {
                requireView().photoView.visibility = View.VISIBLE
                requireView().singleFrame.visibility = View.INVISIBLE

                setCurrentFrame(currentFrame)
            } else {
                requireView().photoView.visibility = View.INVISIBLE
                requireView().singleFrame.visibility = View.VISIBLE
            }
        }

    private fun setCurrentFrame(value: Int) {
        currentFrame = value

        // Either end wraps to 0. With 5 frames, 5 becomes 0 and -1 also becomes 0, not 4. With no
        // frames, getOrNull finds nothing and nothing is drawn.
        if (currentFrame < 0)
            currentFrame = 0
        else if (currentFrame > frames.lastIndex)
            currentFrame = 0

        frames.getOrNull(currentFrame)?.let { frame ->
            if (requireView().photoView.visibility == View.VISIBLE)
                requireView().photoView.setImageBitmap(frame)

            if (requireView().singleFrame.visibility == View.VISIBLE)
                requireView().singleFrame.setImageBitmap(frame)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().photoView.setOnViewTapListener { _, _, _ ->
            onPhotoClick()
        }
        requireView().singleFrame.setOnClickListener {
            onPhotoClick()
        }

        notifyFramesChange()
    }

    override fun onPause() {
        super.onPause()

        pause()
    }

    private fun notifyFramesChange() {
        // Frames may be set before the fragment is added; onViewCreated calls this again once the
        // view exists.
        if (!isAdded) {
            return
        }

        requireView().pb.visibility = View.INVISIBLE

        if (frames.size == 1) {
            requireView().controllerView.visibility = View.INVISIBLE
            requireView().photoView.visibility = View.VISIBLE
            requireView().singleFrame.visibility = View.INVISIBLE

            setCurrentFrame(0)
        } else {
            requireView().controllerView.visibility = View.VISIBLE

            // Fades the controls in over 400 ms.
            ValueAnimator.ofFloat(0f, 1f).setDuration(400).apply {
                addUpdateListener { anim ->
                    val valueFloat = anim.animatedValue as Float

                    requireView().controllerView.alpha = valueFloat
                }
                start()
            }

            play()

            // Listeners are reassigned on every call and replace the earlier ones.
            requireView().viewPreviousFrame.setOnClickListener {
                pause()
                // Pausing first makes photoView visible, so the stepped frame is drawn there.
                setCurrentFrame(currentFrame - 1)
            }

            requireView().viewPlayPause.setOnClickListener {
                if (playing == null)
                    play()
                else
                    pause()
            }

            requireView().viewNextFrame.setOnClickListener {
                pause()
                setCurrentFrame(currentFrame + 1)
            }
        }
    }

    /**
     * Runs on a tap on either image view; the default does nothing.
     */
    var onPhotoClick: () -> Unit = {}


    private fun play() {
        // A fresh fragment shows frame 0 before the first 100 ms step.
        if (currentFrame == -1) setCurrentFrame(0)

        // A running loop is stopped first, so only one loop advances the frames.
        playing?.cancel()
        // A non-null job makes the setter show singleFrame.
        playing = mainScope.launch {
            requireView().viewPlayPause.setImageResource(R.drawable.ic_pause)

            // advance one frame every 100 ms until cancelled
            delay(100)
            while (true) {
                setCurrentFrame(currentFrame + 1)
                delay(100)
            }
        }
    }

    private fun pause() {
        playing?.let {
            it.cancel()
            playing = null

            // The play icon is restored only when a job was actually running.
            requireView().viewPlayPause.setImageResource(R.mipmap.ic_play)
        }
    }

}
