package com.torritec.assistant.feature.mistakebook.service

import java.util.zip.ZipEntry

/** Orders a backup's entries for inspectZip: the data file first, then the images by name. */
internal class MistakeBackupEntryComparator : Comparator<ZipEntry> {
    override fun compare(a: ZipEntry, b: ZipEntry): Int =
        compareValuesBy(a, b, { it.name != DATA_ENTRY }, { it.name })
}
