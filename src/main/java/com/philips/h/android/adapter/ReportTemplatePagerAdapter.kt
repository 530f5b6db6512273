package com.philips.h.android.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.philips.h.android.entity.BodyPart
import com.philips.h.android.fragment.ReportTemplateFragment

class ReportTemplatePagerAdapter(
    fragmentActivity: FragmentActivity,
    private val onAddClick: (BodyPart, PartTemplate) -> Unit = { _, _ -> },
    private val onTemplateClick: (BodyPart, PartTemplate, Int) -> Unit = { _, _, _ -> }
) : FragmentStateAdapter(fragmentActivity) {

    val dataList = ArrayList<BodyPart>()

    // Base for item ids; resetting it makes the pager recreate all fragments
    private var idBaseline = System.currentTimeMillis()
    private val fragments = ArrayList<ReportTemplateFragment>()

    override fun getItemCount(): Int = dataList.size

    // Ids shift with the baseline. For example, baseline 1000 gives ids 1000..1002 for three
    // pages, and a new baseline matches no old id.
    override fun getItemId(position: Int): Long = idBaseline + position

    // Matches getItemId, so the pager keeps the fragments of the current ids.
    override fun containsItem(itemId: Long): Boolean = itemId - idBaseline in 0 until dataList.size

    override fun createFragment(position: Int): Fragment {
        // Callbacks look up dataList[position] when invoked, not when created.
        val fragment = ReportTemplateFragment(dataList[position], { partTemplate ->
            onAddClick(dataList[position], partTemplate)
        }, { partTemplate, templateIndex ->
            onTemplateClick(dataList[position], partTemplate, templateIndex)
        })
        // Every fragment created under the current ids is kept, so refresh() reaches all of them.
        fragments.add(fragment)
        return fragment
    }

    fun notifyBodyPartChanged(noRecreateFragments: Boolean = false) {
        // The default rebuilds all pages under new ids. Passing true keeps the fragments and
        // refreshes them in place.
        if (!noRecreateFragments) {
            idBaseline = System.currentTimeMillis()
            // The old pages are all replaced, so refresh() no longer needs to reach them.
            fragments.clear()
        } else {
            fragments.forEach{ it.refresh() }
        }
        notifyDataSetChanged()
    }

}
