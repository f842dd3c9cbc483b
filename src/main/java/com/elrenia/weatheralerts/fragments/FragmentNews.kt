/*
 * Searches YouTube for weather news about the stored place name and shows the videos in a
 * pull-to-refresh list, or a message text when there is no network or no result. onViewCreated
 * builds the search connector, wires a tap on the message text and a swipe on the list to start a
 * search, and registers a receiver for the "updateLocationname" broadcast. A search starts only
 * from that broadcast, a tap or a swipe, and then runs in YouTubeAsyncTask off the main thread.
 * Its result goes to setupRecyclerView, which fills the list and picks between the list and the
 * message. isReceiverRegistered pairs each registration with at most one unregistration.
 */
package com.elrenia.weatheralerts.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.YoutubeSearch.YoutubeConnector
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.adapters.YoutubeVideosListAdapter
import com.elrenia.weatheralerts.models.VideoItem
import com.elrenia.weatheralerts.utils.DateTimeUtils
import com.elrenia.weatheralerts.utils.Keys
import com.elrenia.weatheralerts.utils.NetworkUtils

/**
 * Implements OnClickListener so that a tap on the message text can start a new search.
 */
class FragmentNews : Fragment(), View.OnClickListener {

    private lateinit var broadcastReceiver: BroadcastReceiver
    /**
     * Set in onCreateView and used from onViewCreated on, and it is cast to MainActivity for the
     * receiver calls, so the fragment must be hosted by that activity or a ClassCastException is
     * thrown.
     */
    private lateinit var mContext: Context
    private lateinit var youtubeConnector: YoutubeConnector
    private lateinit var youtubeVideosListAdapter: YoutubeVideosListAdapter
    /**
     * Cleared on unregistration so that the receiver callback and onDestroyView never both
     * unregister, which would make Context.unregisterReceiver throw IllegalArgumentException.
     */
    private var isReceiverRegistered = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_news, container, false)
        // Taken here because onViewCreated, which runs next, already needs the context for the
        // connector.
        mContext = inflater.context
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any search can start, because doInBackground calls
        // youtubeConnector.search.
        initYoutubeConnector()
        setupListeners()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.setColorScheme(R.color.dark_blue_color)
        setupBroadCastReceiver()
    }


    /**
     * Builds the query from the stored place name and the current date, for example "Weather news
     * Oslo " followed by the date in Constants.DATE_FORMAT_NEW; without a network it only shows
     * the message text.
     */
    private fun getYoutubeVideos() {
        if (NetworkUtils.isNetworkEnabled(mContext)) {
            // Turns the spinner on and passes an empty list first, so the message text is shown
            // until the task delivers its results.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.post {
                setupRefreshing(true)
                setupRecyclerView(ArrayList())
                YouTubeAsyncTask().execute("Weather news ${SharedPreferenceUtils(mContext).readValue(Keys.PLACE_NAME, "")} ${DateTimeUtils.getCurrentDateByFormat(Constants.DATE_FORMAT_NEW)}")
            }
        } else {
            setupVisibility(false)
        }
    }


    private fun setupBroadCastReceiver() {
        // Reloads the videos once, when the location name has been updated
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(mContext: Context, intent: Intent) {
                // Unregistered before the load so that later broadcasts start no further searches.
                unregisterReceiver()
                getYoutubeVideos()
            }
        }
        (mContext as MainActivity).registerReceiver(broadcastReceiver, IntentFilter("updateLocationname"))
        isReceiverRegistered = true
    }


    private fun setupRefreshing(boolean: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = boolean
    }


    private fun setupListeners() {
        requireView().findViewById<TextView>(R.id.tvSearchingResults).setOnClickListener(this)
        // The spinner is already shown by the swipe itself; this query has the place name but no
        // date, unlike getYoutubeVideos.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.setOnRefreshListener {
            requireView().findViewById<TextView>(R.id.tvSearchingResults)!!.text = resources.getText(R.string.text_searching_results)
            YouTubeAsyncTask().execute("Weather news ${SharedPreferenceUtils(mContext).readValue(Keys.PLACE_NAME, "")}")
        }
    }


    private fun unregisterReceiver() {
        // isInitialized avoids an UninitializedPropertyAccessException if this runs before
        // setupBroadCastReceiver.
        if (::broadcastReceiver.isInitialized && isReceiverRegistered) {
            (mContext as MainActivity).unregisterReceiver(broadcastReceiver)
            isReceiverRegistered = false
        }
    }


    override fun onDestroyView() {
        unregisterReceiver()
        super.onDestroyView()
    }


    /**
     * The first call creates the adapter and layout manager. Every later call goes through
     * addItems, so a refresh replaces the shown videos.
     */
    private fun setupRecyclerView(arrayList: ArrayList<VideoItem>) {
        // An adapter that is still null marks the first call, since an adapter is only ever set
        // here.
        if (requireView().findViewById<RecyclerView>(R.id.rvYoutubeVideos) != null && requireView().findViewById<RecyclerView>(R.id.rvYoutubeVideos)!!.adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.rvYoutubeVideos)!!.layoutManager = LinearLayoutManager(mContext)
            youtubeVideosListAdapter = YoutubeVideosListAdapter(arrayList, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvYoutubeVideos)!!.adapter = youtubeVideosListAdapter
        } else {
            youtubeVideosListAdapter.addItems(arrayList)
        }

        // Any empty result, including the empty list passed while a search starts, replaces the
        // message with the no-results text.
        if (arrayList.isNotEmpty()) {
            setupVisibility(true)
        } else {
            requireView().findViewById<TextView>(R.id.tvSearchingResults).text = resources.getString(R.string.text_no_results_reload_data)
            setupVisibility(false)
        }
    }


    private fun setupVisibility(isShown: Boolean) {
        if (isShown) {
            requireView().findViewById<TextView>(R.id.tvSearchingResults)!!.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvYoutubeVideos)!!.visibility = View.VISIBLE
        } else {

            requireView().findViewById<TextView>(R.id.tvSearchingResults).text = resources.getString(R.string.text_no_results_reload_data)
            requireView().findViewById<TextView>(R.id.tvSearchingResults)!!.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvYoutubeVideos)!!.visibility = View.GONE
        }
    }


    /**
     * Inner, so it reaches the fragment's connector and views; onPostExecute checks the view
     * because the task can finish after the view is gone.
     */
    inner class YouTubeAsyncTask : AsyncTask<String, String, ArrayList<VideoItem>>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs on the main thread, so the spinner and the views can be updated here, unless the
         * screen has gone meanwhile.
         */
        override fun onPostExecute(videoItems: ArrayList<VideoItem>) {
            super.onPostExecute(videoItems)
            if (view == null) return
            setupRefreshing(false)
            setupRecyclerView(videoItems)
        }

        override fun onCancelled(videoItems: ArrayList<VideoItem>) {
            super.onCancelled(videoItems)
        }

        override fun onCancelled() {
            super.onCancelled()
        }

        override fun doInBackground(vararg params: String?): ArrayList<VideoItem> {
            // params[0] is the single query string given to execute.
            return youtubeConnector.search(params[0])
        }

    }

    private fun initYoutubeConnector() {
        youtubeConnector = YoutubeConnector(mContext)
    }


    override fun onClick(v: View) {
        when (v.id) {
            // Only the message text has this listener, so other ids are ignored.
            R.id.tvSearchingResults -> getYoutubeVideos()
        }
    }


    companion object {
        /**
         * Attaches an empty arguments bundle; no arguments are read anywhere in this class.
         */
        fun newInstance(): FragmentNews {
            val fragment = FragmentNews()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
