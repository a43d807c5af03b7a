/*
 * Imports, loads, writes and deletes the JPEG file pairs behind each mistake image. Importing
 * decodes the picture downsampled and then calls savePair. savePair writes the origin file, then
 * the clean file, under one fresh id, and deletes both if either write fails. write also
 * overwrites existing files in place. decode opens its source twice, first to read the bounds and
 * then to read the pixels.
 */
package com.torritec.assistant.feature.mistakebook.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage
import com.torritec.assistant.feature.mistakebook.domain.model.newId
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.InputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 错题题图的文件存储。每张题图是一对 JPEG（原图与清理后的题图），都在 filesDir/mistakebook/images 下，
 * 该目录由 FileProvider 覆盖。
 */
@Singleton
class MistakeImageStore @Inject constructor(
    @param:ApplicationContext private val context: Context
) {
    /**
     * mkdirs runs on every access, so the folder exists before each write even if it was removed.
     */
    private val imageDir: File
        get() = File(context.filesDir, "mistakebook/images").apply { mkdirs() }

    /** 相机拍照写入的临时文件；导入后由调用方删除。 */
    fun createCameraFile(): File =
        File(File(context.filesDir, "mistakebook/camera").apply { mkdirs() }, "${newId("camera")}.jpg")

    /** 把选取或拍摄的图片（长边不超过 [IMPORT_SIDE]）存为一对新题图；读不出图片时返回 null。 */
    suspend fun importImage(uri: Uri): MistakeImage? = withContext(Dispatchers.IO) {
        // The opener is called once for bounds and once for pixels, so the uri is read twice.
        val bitmap = decode(IMPORT_SIDE) { context.contentResolver.openInputStream(uri) }
            ?: return@withContext null
        try {
            // The same bitmap is passed for both files, so a fresh import's origin and clean files
            // start identical.
            savePair(bitmap, bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    /** 按长边不超过 [maxSide] 解码题图；文件缺失或不是图片时返回 null。 */
    fun loadBitmap(path: String, maxSide: Int): Bitmap? =
        decode(maxSide) { File(path).takeIf { it.isFile }?.inputStream() }

    /** 把原图与清理图各写成一个新文件，返回这一对路径。 */
    suspend fun savePair(origin: Bitmap, clean: Bitmap): MistakeImage = withContext(Dispatchers.IO) {
        // Both files share this id. For example, id X gives X_origin.jpg and X_clean.jpg.
        val id = newId("image")
        val image = MistakeImage(
            originPath = File(imageDir, "${id}_origin.jpg").path,
            cleanPath = File(imageDir, "${id}_clean.jpg").path
        )
        // Origin is written first; a failure on either write removes both files before rethrowing.
        try {
            write(image.originPath, origin)
            write(image.cleanPath, clean)
        } catch (throwable: Throwable) {
            deleteImages(listOf(image))
            throw throwable
        }
        image
    }

    /** 用编辑后的位图覆盖已有题图文件（图片编辑器的提交）。 */
    suspend fun write(path: String, bitmap: Bitmap) = withContext(Dispatchers.IO) {
        // Quality is 92. A false return from compress makes check throw IllegalStateException with
        // the given text, and outputStream truncates any existing file first.
        File(path).outputStream().use { check(bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it)) { "题图保存失败" } }
    }

    /** 删除每张题图的两个文件；不存在的文件跳过。 */
    fun deleteImages(images: List<MistakeImage>) {
        // The results of delete are ignored, so missing files are skipped silently.
        images.forEach { image ->
            File(image.originPath).delete()
            File(image.cleanPath).delete()
        }
    }

    /** 先读尺寸，再按 2 的幂降采样解码，避免超大图占满内存。 */
    private fun decode(maxSide: Int, open: () -> InputStream?): Bitmap? {
        // inJustDecodeBounds fills only outWidth and outHeight and allocates no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (open() ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
        // A stream that is not an image leaves the bounds at zero or below, so null is returned.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // For example, 5000×3000 with maxSide 2048 stops at sample 2, since 5000 / 4 = 1250 is
        // below 2048, and decodes at about 2500×1500.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        // The first stream has already been read, so a new one is opened. If that open fails, the
        // result is null.
        return open()?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    private companion object {
        /**
         * The long-side limit used when importing gallery and camera pictures.
         */
        const val IMPORT_SIDE = 2048
    }
}
