/*
 * Backs a ViewPager2 with one PhotoFragment per entry of framesList, so the page count is the list
 * size and every page shares the same onPhotoClick callback.
 */
package com.philips.h.android.adapter

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.philips.h.android.fragment.PhotoFragment

class PhotoPagerAdapter(
    fragmentActivity: FragmentActivity,
    val framesList: ArrayList<List<Bitmap>> = arrayListOf(),
    val onPhotoClick: () -> Unit,
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount() = framesList.size

    override fun createFragment(position: Int): Fragment {
        return PhotoFragment().apply {
            // Position runs from 0 to framesList.size - 1, so each page gets the frame list stored
            // at its own index.
            frames = framesList[position]
            this.onPhotoClick = this@PhotoPagerAdapter.onPhotoClick
        }
    }
}
