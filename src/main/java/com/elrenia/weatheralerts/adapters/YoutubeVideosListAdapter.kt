/*
 * Shows a list of video items in a RecyclerView, each row with a title, a description and a
 * thumbnail loaded from its URL, and opens YouTubeActivity for the tapped row. The adapter keeps
 * and changes the list passed to its constructor. addItems replaces that list's contents in place
 * and then notifies the view. Each row's click handler reads the item at the row's current adapter
 * position from the same list, so the list and the rows shown must stay in step.
 */
package com.elrenia.weatheralerts.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.activities.YouTubeActivity
import com.elrenia.weatheralerts.models.VideoItem
import com.elrenia.weatheralerts.utils.ImageUtils
import com.elrenia.weatheralerts.utils.Keys

class YoutubeVideosListAdapter(private val videoItems: ArrayList<VideoItem>?, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return YoutubeViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_video_youtube_recycler, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val youtubeViewHolder = holder as YoutubeViewHolder
        // Assumes the list is non-null; getItemCount returns 0 for a null list, so binding only
        // happens when the list exists.
        youtubeViewHolder.tvTitle.text = videoItems!![position].title
        youtubeViewHolder.tvDescription.text = videoItems[position].description
        ImageUtils.loadImageFromUrl(context, videoItems[position].thumbnailURL, youtubeViewHolder.civ)
    }

    override fun getItemCount(): Int {
        return if (videoItems != null && videoItems.size > 0) videoItems.size else 0
    }

    fun clear() {
        if(videoItems!=null) videoItems.clear()
    }

    fun updateData() {
        if (videoItems != null)
            notifyDataSetChanged()
    }

    fun addItems(list: List<VideoItem>?) {
        clear()
        // The non-null assertion throws if the adapter was built with a null list and a non-empty
        // list is given; a null or empty argument just leaves the list cleared.
        if(list!=null && list.size>0) videoItems!!.addAll(list)
        updateData()
    }

    inner class YoutubeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener {
        lateinit var civ: ImageView
        lateinit var cLayout: ConstraintLayout
        lateinit var tvTitle: TextView
        lateinit var tvDescription: TextView
        init{
            civ = itemView.findViewById(R.id.civ)
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvDescription = itemView.findViewById(R.id.tvDescription)
            cLayout=itemView.findViewById(R.id.cLayout)
            cLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            when(v.id){
                R.id.cLayout-> {
                    val intent=Intent(context,YouTubeActivity::class.java)
                    // The chosen item travels in the intent under Keys.VIDEO_ITEM, and the context
                    // must be a MainActivity or the cast below throws.
                    intent.putExtra(Keys.VIDEO_ITEM,videoItems!![adapterPosition])
                    (context as MainActivity).openActivity(intent)
                }
            }
        }
    }
}
