package de.garlenex.roomex.storage.model.relation

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

open class RoomExRelationEntity(
    @ColumnInfo(name = PARENTFIELDNAME)
    var parentId: Long,

    @ColumnInfo(name = CHILDFIELDNAME)
    var childId: Long
) {
    /**
     * Zero marks a row not yet inserted, so Room generates the key on insert.
     */
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L

    companion object {
        const val PARENTFIELDNAME = "parentId"
        const val CHILDFIELDNAME = "childId"
    }
}
