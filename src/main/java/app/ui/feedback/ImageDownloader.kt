/*
 * Fetches an image URL on a background thread with Anko's doAsync, decodes it into a Bitmap, and
 * reports the result on the UI thread.
 */
package app.ui.feedback

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.net.URL

object ImageDownloader {
    fun downloadBitmap(fileUrl:String, onFileDownloaded:(bitmap:Bitmap?,isFileDownloaded:Boolean)-> Unit){
        // An empty URL returns without ever invoking the callback.
        if(fileUrl.isEmpty()) return
        doAsync{
            try{
                val bitmap = URL(fileUrl).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                uiThread {
                    onFileDownloaded(bitmap,true)
                }
            } catch (e: Exception) {
                uiThread {
                    onFileDownloaded(null,false)
                }
            }

        }
    }
}
