/*
 * Builds and restores a zip backup of the mistake book. export reads people, labels and mistakes
 * from MistakeDao and writes them as one JSON entry, then adds each distinct image file that still
 * exists under IMAGE_DIR. If anything fails, export deletes the partial zip. restore copies the
 * picked Uri to a cache file so ZipFile can open it. restoreZip then checks the entries with
 * inspectZip, parses the JSON, maps image paths into the local images folder, copies in images
 * that are not there yet and hands the rows to dao.importBackup. Every validation failure is
 * raised as MistakeBackupException through invalidBackup.
 */
package com.torritec.assistant.feature.mistakebook.service

import android.content.Context
import android.net.Uri
import com.torritec.assistant.feature.mistakebook.data.local.dao.MistakeDao
import com.torritec.assistant.feature.mistakebook.data.local.entity.MistakeLabelEntity
import com.torritec.assistant.feature.mistakebook.data.repository.labelFromJson
import com.torritec.assistant.feature.mistakebook.data.repository.labelToJson
import com.torritec.assistant.feature.mistakebook.data.repository.mistakeFromJson
import com.torritec.assistant.feature.mistakebook.data.repository.mistakeToJson
import com.torritec.assistant.feature.mistakebook.data.repository.personFromJson
import com.torritec.assistant.feature.mistakebook.data.repository.personToJson
import com.torritec.assistant.feature.mistakebook.data.repository.toDomain
import com.torritec.assistant.feature.mistakebook.data.repository.toEntity
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeLabel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The backup's data file: people, labels and mistakes as JSON (MistakeJson). */
internal const val DATA_ENTRY = "mistakebook.json"

/** Folder of the image files inside the zip, each under its own file name. */
internal const val IMAGE_DIR = "images/"

/**
 * 错题本备份：人员、标签、错题和题图打成一个 zip（filesDir/mistakebook/backups 下），可分享，
 * 也可从选中的 zip 恢复。恢复按 id 写入（同 id 的行被备份替换），题图写回 filesDir/mistakebook/images，
 * 已有的同名文件不覆盖。
 */
@Singleton
class MistakeBackupService @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val dao: MistakeDao
) {
    /**
     * first() takes one snapshot of each observed flow, so the backup holds the data as it was
     * when the call ran.
     */
    suspend fun export(): File = withContext(Dispatchers.IO) {
        val people = dao.observePeople().first().map { it.toDomain() }
        val labels = dao.observeLabels().first().map { MistakeLabel(it.id, it.name, it.color) }
        val mistakes = dao.getAllMistakes().map { it.toDomain() }
        val data = JSONObject().apply {
            put("people", JSONArray(people.map(::personToJson)))
            put("labels", JSONArray(labels.map(::labelToJson)))
            put("mistakes", JSONArray(mistakes.map(::mistakeToJson)))
        }
        val directory = File(context.filesDir, "mistakebook/backups").apply { mkdirs() }
        // Locale.US keeps the stamp's digits ASCII whatever the device locale is.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val output = File(directory, "错题本备份_$stamp.zip")
        try {
            ZipOutputStream(output.outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry(DATA_ENTRY))
                // Kotlin's toByteArray defaults to UTF-8, which matches the default charset of
                // bufferedReader when restoreZip reads the entry back.
                zip.write(data.toString().toByteArray())
                zip.closeEntry()
                // Image files that are gone from disk are left out; their records still restore.
                mistakes.flatMap { it.images }.flatMap { listOf(it.originPath, it.cleanPath) }
                    .distinct().map(::File).filter { it.isFile }.forEach { file ->
                        zip.putNextEntry(ZipEntry(IMAGE_DIR + file.name))
                        file.inputStream().use { it.copyTo(zip) }
                        zip.closeEntry()
                    }
            }
        } catch (throwable: Throwable) {
            // A failed export leaves no half-written zip in the backups folder, and the original
            // error is rethrown.
            output.delete()
            throw throwable
        }
        output
    }

    /**
     * Uses the same FileProvider share sheet as the PDF export.
     */
    fun share(file: File) = shareFile(context, file, "application/zip", "分享错题本备份")

    /** 从选中的 zip 恢复，返回恢复的错题数；不是有效备份时抛出 [MistakeBackupException]。 */
    suspend fun restore(uri: Uri): Int = withContext(Dispatchers.IO) {
        // ZipFile needs a real file, so the picked document is copied to the cache first.
        val copy = File(context.cacheDir, "mistakebook_restore.zip")
        // The finally deletes the cache copy in every case: on success, when openInputStream
        // returns null, when the backup is invalid and when the DAO fails.
        try {
            (context.contentResolver.openInputStream(uri) ?: invalidBackup("备份文件无法读取")).use { input ->
                copy.outputStream().use { input.copyTo(it) }
            }
            // ZipFile reports a non-zip or corrupt file as an IOException (ZipException is a
            // subclass). Converting it here means callers only need to handle
            // MistakeBackupException for bad input.
            val zip = try {
                ZipFile(copy)
            } catch (e: IOException) {
                invalidBackup("所选文件不是错题本备份")
            }
            // use closes the ZipFile before the finally deletes the file under it.
            zip.use { restoreZip(it) }
        } finally {
            copy.delete()
        }
    }

    private suspend fun restoreZip(zip: ZipFile): Int {
        // inspectZip guarantees that entries.first() is DATA_ENTRY and that the rest are flat
        // names under IMAGE_DIR. The parsing and copying below rely on that order.
        val entries = inspectZip(zip)
        // local() keeps only the file name, so a stored /old/device/path/a1.jpg becomes
        // filesDir/mistakebook/images/a1.jpg.
        val imageDir = File(context.filesDir, "mistakebook/images").apply { mkdirs() }
        // Stored paths belong to the device that made the backup; each image is found again by
        // its file name.
        fun local(path: String) = File(imageDir, File(path).name).path
        // All parsing finishes before any file is written, so JSON that fails to parse aborts the
        // restore with nothing changed on disk or in the database.
        val (people, labels, mistakes) = try {
            val data = JSONObject(zip.getInputStream(entries.first()).bufferedReader().use { it.readText() })
            Triple(
                data.objects("people").map(::personFromJson),
                data.objects("labels").map(::labelFromJson),
                data.objects("mistakes").map(::mistakeFromJson).map { mistake ->
                    mistake.copy(images = mistake.images.map { MistakeImage(local(it.originPath), local(it.cleanPath)) })
                }
            )
        } catch (e: JSONException) {
            invalidBackup("备份数据已损坏")
        }
        // Holds only the files this call creates, so the rollback below can remove them without
        // touching older images.
        val written = mutableListOf<File>()
        try {
            entries.drop(1).forEach { entry ->
                val target = File(imageDir, entry.name.removePrefix(IMAGE_DIR))
                // An existing file with the same name is kept as it is and never enters written.
                if (!target.exists()) {
                    // The file is recorded before the copy starts, so a copy that fails halfway is
                    // removed too.
                    written += target
                    zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
            // Runs only after every image has been copied. If it throws, the catch below removes
            // the images copied in.
            dao.importBackup(
                people.map { it.toEntity() },
                labels.map { MistakeLabelEntity(it.id, it.name, it.color) },
                mistakes.map { it.toEntity() }
            )
        } catch (throwable: Throwable) {
            // Only files this restore wrote are removed; images that were already there stay.
            written.forEach(File::delete)
            throw throwable
        }
        // Returns the number of mistakes read from the backup, not the number of database rows
        // that changed.
        return mistakes.size
    }

    /**
     * 检查 zip：必须有 [DATA_ENTRY]，其余条目只能是 [IMAGE_DIR] 下的单层文件名（拒绝 ../ 这类路径）。
     * 返回排好序的条目：数据文件在前，题图随后。
     */
    private fun inspectZip(zip: ZipFile): List<ZipEntry> {
        // Directory entries are dropped. MistakeBackupEntryComparator puts DATA_ENTRY first and
        // sorts the remaining entries by name.
        val entries = zip.entries().toList().filterNot { it.isDirectory }
            .sortedWith(MistakeBackupEntryComparator())
        // The data file always sorts first when it is present, so checking only the head is enough
        // to detect a missing one, including in an empty zip.
        if (entries.firstOrNull()?.name != DATA_ENTRY) invalidBackup("备份中没有错题数据")
        entries.drop(1).forEach { entry ->
            val name = entry.name.removePrefix(IMAGE_DIR)
            // name == entry.name means the IMAGE_DIR prefix was absent. The other tests reject an
            // empty name, nested folders, backslashes and "..". For example, images/../x.db fails
            // on '/', while images/a.jpg passes as a.jpg.
            if (name == entry.name || name.isEmpty() || '/' in name || '\\' in name || name == "..") {
                invalidBackup("备份中有无法识别的文件：${entry.name}")
            }
        }
        return entries
    }

    /**
     * optJSONArray gives null for a missing or non-array key, which yields an empty list. A
     * non-object element makes getJSONObject throw JSONException, which restoreZip reports as
     * corrupt data.
     */
    private fun JSONObject.objects(name: String): List<JSONObject> {
        val array = optJSONArray(name) ?: return emptyList()
        return List(array.length()) { array.getJSONObject(it) }
    }
}

/**
 * Returns Nothing, so callers can use it as an expression after ?: and inside catch branches.
 */
private fun invalidBackup(message: String): Nothing {
    throw MistakeBackupException(message)
}
