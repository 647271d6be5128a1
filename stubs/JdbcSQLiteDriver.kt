// Stand-in for the SQLite that Android gives Room: a driver over sqlite-jdbc, which does the real SQL
package stubs

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.SQLiteStatement
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.sql.Types

class JdbcSQLiteDriver : SQLiteDriver {
    override fun open(fileName: String): SQLiteConnection = JdbcConnection(DriverManager.getConnection("jdbc:sqlite:$fileName"))
}

class JdbcConnection(val connection: Connection) : SQLiteConnection {
    var transaction = false
    /**
     * Tracks transactions only from BEGIN, COMMIT, END and ROLLBACK seen by step, unlike
     * androidx.sqlite connections, which ask SQLite; a SAVEPOINT leaves it false here.
     */
    override fun inTransaction() = transaction
    override fun prepare(sql: String): SQLiteStatement = JdbcStatement(this, sql)
    override fun close() = connection.close()
}

class JdbcStatement(val owner: JdbcConnection, sql: String) : SQLiteStatement {
    val statement = owner.connection.prepareStatement(sql)
    // sqlite-jdbc gives none once a result set closes, nor without columns
    val columns = runCatching { statement.metaData.run { (1..columnCount).map(::getColumnName) } }.getOrDefault(listOf())
    val command = sql.trim().uppercase()
    var rows: ResultSet? = null
    val row get() = rows!!
    override fun bindBlob(index: Int, value: ByteArray) = statement.setBytes(index, value)
    override fun bindDouble(index: Int, value: Double) = statement.setDouble(index, value)
    override fun bindLong(index: Int, value: Long) = statement.setLong(index, value)
    override fun bindText(index: Int, value: String) = statement.setString(index, value)
    override fun bindNull(index: Int) = statement.setNull(index, Types.NULL)
    override fun getBlob(index: Int): ByteArray = row.getBytes(index + 1)
    override fun getDouble(index: Int) = row.getDouble(index + 1)
    override fun getLong(index: Int) = row.getLong(index + 1)
    override fun getText(index: Int): String = row.getString(index + 1)
    override fun isNull(index: Int) = row.getObject(index + 1) == null
    override fun getColumnCount() = columns.size
    override fun getColumnName(index: Int) = columns[index]
    /**
     * Always throws, whereas androidx.sqlite statements return the column's SQLite type.
     */
    override fun getColumnType(index: Int) = throw UnsupportedOperationException()
    override fun clearBindings() = statement.clearParameters()
    override fun close() = statement.close()

    override fun step(): Boolean {
        if (rows == null) {
            val hasRows = statement.execute()
            when (command.substringBefore(' ')) {
                "BEGIN" -> owner.transaction = true
                "COMMIT", "END", "ROLLBACK" -> owner.transaction = " TO " in command
            }
            if (!hasRows) return false
            rows = statement.resultSet
        }
        return row.next()
    }

    override fun reset() {
        rows?.close()
        rows = null
    }
}
