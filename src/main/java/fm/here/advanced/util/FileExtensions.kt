package fm.here.advanced.util

import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// Writes every regular file below this directory into zipFile, named by its path relative to this directory.
@Throws(FileNotFoundException::class)
fun File.zipTo(zipFile: File) {
  // use closes the zip even when copying throws.
  ZipOutputStream(zipFile.outputStream()).use { out ->
    walkTopDown().forEach { file ->
      if (file.isFile) {
        // Relative names, for example "logs/a.txt"; empty directories get no entry.
        val zipEntry = ZipEntry(file.toRelativeString(this))
        out.putNextEntry(zipEntry)
        file.inputStream().use { it.copyTo(out) }
        out.closeEntry()
      }
    }
  }
}
