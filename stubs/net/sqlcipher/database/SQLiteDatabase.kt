// Stand-in for SQLCipher (net.zetetic), whose native library no JVM host can load: the members the
// app calls. No encryption on this host; the database opens through androidx.sqlite's framework helper.
package net.sqlcipher.database

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

object SQLiteDatabase {
    /** The passphrase's characters as UTF-8 bytes. */
    @JvmStatic
    fun getBytes(chars: CharArray): ByteArray = String(chars).toByteArray(Charsets.UTF_8)
}

class SupportFactory(private val passphrase: ByteArray) : SupportSQLiteOpenHelper.Factory {
    /**
     * The passphrase is unused here; SQLCipher's factory keys the database with it.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelperFactory().create(configuration)
}
