/*
 * Copies media files into the shared gallery and bundles small helpers for status bar styling,
 * links, sharing, toasts, view corners, drawable tints and day labels. addToGallery chooses a
 * collection and folder from the file's MIME type. On Android Q and later it inserts a pending
 * MediaStore row; before Q it inserts a row that points at a path under the public Pictures
 * directory. It then streams the source bytes into that entry and deletes the source. getMimeType
 * and getFileExtension feed the routing in both addToGallery and scanMediaFile, and
 * addToGalleryRunBackground runs the same work off the main thread.
 */
package vn.galnodex.longan.app

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewOutlineProvider
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import vn.galnodex.longan.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtil {

    /**
     * Callback for scanFile; it only logs the scanned path and ignores the returned uri.
     */
    private fun onMediaScanned(path: String?, uri: Uri?) {
        Logger.log("TAG", "Finished scanning $path")
    }

    /**
     * Returns without a result: success shows only in the log and in the source file being gone,
     * and failures during the copy are printed and swallowed.
     */
    fun addToGallery(context: Context, filePath: String, subFolder: String?) {
        val file = File(filePath)
        if (!file.exists()) {
            return
        }

        Logger.log("addToGallery_path", filePath)
        Logger.log("addToGallery_name", file.name)
        Logger.log("addToGallery_mimeType", getMimeType(file))
        Logger.log("addToGallery_length", file.length().toString())
        val resolver = context.contentResolver
        val newFile: Uri?
        val values = ContentValues()
        val mimeType = getMimeType(file)
        // The folder is the app name with surrounding blanks and inner spaces removed, plus the
        // optional sub folder; for example, app name " My App " with subFolder "Shots" gives
        // "MyApp/Shots", and an image then lands in "Pictures/MyApp/Shots".
        var folder = context.getString(R.string.app_name).trim().replace(" ", "")
        if (!subFolder.isNullOrEmpty()) {
            folder = "$folder/$subFolder"
        }
        // An unknown extension yields an empty type, which is neither video nor audio, so such
        // files follow the Pictures and Images path.
        val isVideoOrAudio = mimeType!!.startsWith("video", ignoreCase = true) || mimeType.startsWith("audio", ignoreCase = true)
        val mediaDirectory = if (isVideoOrAudio) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        val childFolder = "$mediaDirectory/$folder"
        Logger.log("addToGallery_path", "childFolder = $childFolder")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.TITLE, file.name)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            values.put(MediaStore.MediaColumns.SIZE, file.length())
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            // Audio is kept under Music, the audio collection's folder; Movies is refused there.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, if (mimeType.startsWith("audio", ignoreCase = true)) "${Environment.DIRECTORY_MUSIC}/$folder" else childFolder)
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
            // The row stays pending while bytes are written, and the pending flag is cleared after
            // the copy succeeds.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            // Audio is tested first because isVideoOrAudio is also true for audio types, so this
            // order keeps audio out of the Video collection.
            val collection = if (mimeType.startsWith("audio", ignoreCase = true)) {
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else if (isVideoOrAudio) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            }
            newFile = resolver.insert(collection, values)
        } else {
            // Before Q the destination is built by hand under the public Pictures directory, and
            // its folders are created if missing.
            val folderPath = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath}/$childFolder"
            val folderFile = File(folderPath)
            if (!folderFile.exists()) {
                folderFile.mkdirs()
            }
            val fileDestination = File(folderPath, file.name)
            // The scanner is asked about the destination path here, before the copy below has
            // written anything to it.
            scanFile(context, fileDestination.absolutePath)
            values.put(MediaStore.Images.Media.TITLE, file.name)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.Images.ImageColumns.DATA, fileDestination.absolutePath)
            // On this branch every type, video and audio included, is inserted into the Images
            // collection with its absolute path in DATA.
            newFile = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
        // A null insert result skips the copy and the scan, so the source file is left in place.
        if (newFile != null) {
            try {
                // Copy the source file into the new media entry, then delete the source
                val parcelFileDescriptor = resolver.openFileDescriptor(newFile, "w")
                val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
                val fos = FileOutputStream(fileDescriptor)
                val inputStream = FileInputStream(file)
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // read returns -1 at end of stream, so the loop stops there; each pass writes only
                // the bytesRead bytes actually filled, not the whole 8192-byte buffer.
                while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                    fos.write(buffer, 0, bytesRead)
                }
                fos.close()
                inputStream.close()
                parcelFileDescriptor.close()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.clear()
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    resolver.update(newFile, values, null, null)
                }
                // The source is removed only after the copy and the pending update finish; an
                // exception above jumps past this line and keeps the source.
                file.delete()
                Logger.log("addToGallery_path", "Done: $newFile")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Before Q the scanner is told of the original path; from Q the row inserted above is
            // the file's only entry.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) scanMediaFile(context, filePath)
        }
    }

    fun addToGalleryRunBackground(context: Context, filePath: String, subFolder: String?) {
        // Fire-and-forget on the IO dispatcher: the call returns at once, the work is not tied to
        // any lifecycle, and the context is held until the copy ends.
        GlobalScope.launch(Dispatchers.IO) {
            addToGallery(context, filePath, subFolder)
        }
    }

    fun saveBitmap(context: Context, bitmap: Bitmap?): String? {
        // A null bitmap writes nothing and returns null instead of a path.
        if (bitmap == null) {
            return null
        }
        val path = createImageFilePath(context)
        val file = File(path)
        // If the timestamped path already exists, createNewFile leaves it in place and the stream
        // below truncates and overwrites it.
        file.createNewFile()
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        }
        return path
    }

    fun createImageFilePath(context: Context): String {
        // Uses the app-specific external files directory, so the image stays private to the app
        // until addToGallery copies it out.
        val folder = File(context.getExternalFilesDir("")!!.absolutePath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // The name has one-second resolution, so two calls within the same second return the same
        // path.
        val imageFileName = "IMG_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())}"
        return "${folder.absolutePath}/$imageFileName.jpg"
    }

    fun getFileExtension(fileName: String): String {
        val lastIndex = fileName.toCharArray().lastIndex
        var ext = ""
        // Scans backwards for the last dot but stops before index 0: "a.tar.gz" gives "gz",
        // "photo.JPG" gives "JPG", while ".nomedia", "name." and "noext" all give "".
        for (i in lastIndex downTo 1) {
            if (fileName.toCharArray()[i] == '.') {
                ext = fileName.substring(i + 1, fileName.length)
                break
            }
        }
        return ext
    }

    fun getMimeType(file: File): String? {
        val extension = getFileExtension(file.name)
        // Starts as an empty string, so an unrecognised extension returns "" rather than null.
        var type: String? = ""
        if (MimeTypeMap.getSingleton().hasExtension(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    fun getStatusBarHeight(activity: FragmentActivity): Int {
        var result = 0
        // Reads the platform's own status bar height resource; a zero id means it was not found
        // and the result stays 0.
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId != 0) {
            result = activity.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun setStatusBar(activity: FragmentActivity, fontColorDark: Boolean, bgColor: String?) {
        val window = activity.window
        // A null colour keeps the bar's current colour; only the icon shade changes then.
        if (bgColor != null) {
            window.statusBarColor = Color.parseColor(bgColor)
        }
        val flags = window.decorView.systemUiVisibility
        // Setting the light-status-bar flag makes the icons dark; clearing it with and-inv
        // restores light icons, and all other visibility flags are kept.
        window.decorView.systemUiVisibility = if (fontColorDark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    fun openLink(context: Context, link: String?) {
        if (link.isNullOrEmpty()) {
            return
        }
        // Any link that parses to a Uri is sent as a VIEW intent; with no app to handle it,
        // startActivity throws and both catch branches show the same toast.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        }
    }

    fun scanMediaFile(context: Context, filePath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues(2)
            // Unknown extensions give "" rather than null, so they fall through to the Images
            // branch below.
            val mimeType = getMimeType(File(filePath)) ?: return
            // contains matches "video" or "audio" anywhere in the type, and everything else goes
            // to the Images collection.
            if (mimeType.contains("video")) {
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType)
                values.put(MediaStore.Video.Media.DATA, filePath)
                context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            } else if (mimeType.contains("audio")) {
                values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType)
                values.put(MediaStore.Audio.Media.DATA, filePath)
                context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                values.put(MediaStore.Images.Media.DATA, filePath)
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        } else {
            // Before Q the legacy scan-file broadcast is sent for the file's Uri.
            val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scanFileIntent.data = Uri.fromFile(File(filePath))
            context.sendBroadcast(scanFileIntent)
        }
    }

    fun scanFile(context: Context, path: String) {
        // A null MIME array lets the scanner infer the type from the file itself, and the
        // completion callback is passed on to onMediaScanned.
        MediaScannerConnection.scanFile(context, arrayOf(path), null
        ) { scannedPath, uri ->
            onMediaScanned(scannedPath, uri)
        }
    }

    fun setRoundedCorners(context: Context, view: View, dimen: Int?) {
        // With no dimen given, R.dimen.dimen_7 supplies the radius, converted to whole pixels.
        val radius = context.resources.getDimensionPixelSize(dimen ?: R.dimen.dimen_7)
        val viewOutlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // getOutline reads the view's current size each time it is called, so the rounded
                // rect follows later layout changes.
                outline.setRoundRect(0, 0, view.width, view.height, 1f * radius)
            }
        }
        view.outlineProvider = viewOutlineProvider
        view.clipToOutline = true
    }

    fun tintCompoundDrawablesByResource(context: Context, textView: TextView, colorRes: Int) {
        // The array holds left, top, right and bottom drawables, any of which may be null and is
        // then skipped; SRC_IN replaces each drawable's colours while keeping its alpha.
        for (drawable in textView.compoundDrawables) {
            drawable?.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, colorRes),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    fun tintCompoundDrawablesByColor(textView: TextView, color: String) {
        for (drawable in textView.compoundDrawables) {
            // Color.parseColor throws on a malformed colour string, before any drawable is tinted.
            drawable?.colorFilter = PorterDuffColorFilter(
                Color.parseColor(color),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    fun shareText(context: Context, content: String) {
        // Always opens the system chooser with plain text, even when only one app can receive it.
        ShareCompat.IntentBuilder(context)
            .setType("text/plain")
            .setText(content)
            .setChooserTitle("Chọn ứng dụng để chia sẻ")
            .startChooser()
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Numbering follows java.util.Calendar, where SUNDAY is 1 and SATURDAY is 7; 1 maps to "CN", 2
     * through 7 to numbered labels, and any other value to "".
     */
    fun getDayOfWeekLabel(day: Int): String {
        return when (day) {
            1 -> "CN"
            2 -> "Thứ 2"
            3 -> "Thứ 3"
            4 -> "Thứ 4"
            5 -> "Thứ 5"
            6 -> "Thứ 6"
            7 -> "Thứ 7"
            else -> ""
        }
    }
}
