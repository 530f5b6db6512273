/*
 * Binds a plain list to a RecyclerView: every row is inflated from the one layout and handed, with
 * its position and list item, to the subclass's bindData2.
 */
package com.philips.kutil.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter over dataList: each row inflates layoutRes and is filled by bindData2. */
abstract class SimpleAdapter2<T>(private val layoutRes: Int) : RecyclerView.Adapter<SimpleAdapter2.Holder>() {

    /**
     * Rows are read straight from this list, and the adapter sends no change notice of its own
     * when the list is altered.
     */
    val dataList = ArrayList<T>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) =
        bindData2(holder.itemView.context, holder.itemView, position, dataList[position])

    abstract fun bindData2(context: Context, itemView: View, position: Int, data: T)
}
