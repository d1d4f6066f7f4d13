package tv.dalneno.data

import java.io.File
import java.security.MessageDigest

/**
 * Response bodies on disk, one file per key, named by the key's SHA-256. A file's age is its
 * modification time; the oldest files are removed once more than [MAX_FILES] are kept.
 */
class DiskContentCache(private val dir: File) {

    private fun fileFor(key: String): File {
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
        return File(dir, digest.joinToString("") { "%02x".format(it) } + SUFFIX)
    }

    /** Writes through a temporary file, so a reader never sees half a body. */
    @Synchronized
    fun write(key: String, body: String) {
        dir.mkdirs()
        val target = fileFor(key)
        val temp = File(dir, target.name + ".tmp")
        temp.writeText(body)
        if (!temp.renameTo(target)) {
            temp.delete()
            return
        }
        val files = dir.listFiles(CacheFileFilter()) ?: return
        if (files.size > MAX_FILES) {
            files.sortedBy { it.lastModified() }.take(files.size - MAX_FILES).forEach { it.delete() }
        }
    }

    /** The body stored under [key] if it is at most [maxAgeMs] old, else null. */
    @Synchronized
    fun read(key: String, maxAgeMs: Long): String? {
        val file = fileFor(key)
        if (!file.isFile || System.currentTimeMillis() - file.lastModified() > maxAgeMs) return null
        return file.readText()
    }

    companion object {
        private const val SUFFIX = ".body"
        private const val MAX_FILES = 200

        @JvmStatic
        fun isCacheFile(file: File): Boolean = file.isFile && file.name.endsWith(SUFFIX)
    }
}
