/*
 * Receives each download the WebView starts and queues it with the system DownloadManager, which
 * fetches it into the public Downloads folder and keeps a notification up while it runs and after
 * it completes.
 */
package vikas.guru.web2app.webview

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.DownloadListener
import android.webkit.URLUtil

/** Hands a WebView download to DownloadManager: saved into Downloads, with a visible notification. */
class DownloadHandler(private val activity: Activity) : DownloadListener {

    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // URLUtil.guessFileName takes the name from the Content-Disposition header when it
            // gives one, else from the URL path, using the MIME type to pick an extension.
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType))
            mimeType?.let { setMimeType(it) }
            userAgent?.let { addRequestHeader("User-Agent", it) }
        }
        (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
