/*
 * Loads an image from a path or URL with Glide, decoded as a bitmap, into one of two targets. An
 * ImageView falls back to a fixed sunrise drawable on error. A notification target falls back to a
 * drawable the caller chooses.
 */
package com.elrenia.weatheralerts.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.NotificationTarget
import com.elrenia.weatheralerts.R

class ImageUtils {
    companion object {

        public fun loadImageFromUrl(context: Context, path: String, imageView: ImageView) {
            Glide.with(context)
                .asBitmap()
                .load(path)
                .error(R.drawable.sunrise_icon)
                .into(imageView)
        }

        /**
         * The load is asynchronous, so this returns before the image arrives. The
         * NotificationTarget then places the bitmap into the notification's view.
         */
        public fun downloadImageForNotification(context: Context, notificationTarget: NotificationTarget, path: String, errorImageResource: Int) {
            Glide.with(context)
                .asBitmap()
                .load(path)
                .error(errorImageResource)
                .into(notificationTarget)
        }

    }
}
