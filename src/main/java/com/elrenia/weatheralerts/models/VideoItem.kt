/*
 * Holds one YouTube search result and carries it between Android components as a Parcelable.
 */
package com.elrenia.weatheralerts.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One video of a YouTube search.
 */
class VideoItem(
    var id: String, var title: String, var description: String, var thumbnailURL: String
) : Parcelable {

    /**
     * The four strings are written in a fixed order, and createFromParcel reads them back in that
     * same order, so the two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(thumbnailURL)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(parcel: Parcel): VideoItem {
            // The !! turns a null string in the parcel into an exception, in line with the
            // non-null constructor parameters.
            return VideoItem(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VideoItem?> {
            return arrayOfNulls(size)
        }
    }
}
