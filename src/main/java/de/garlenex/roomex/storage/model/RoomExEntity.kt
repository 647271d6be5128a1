package de.garlenex.roomex.storage.model

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

/**
 * An id of 0 marks an unsaved row; Room assigns the key on insert.
 */
abstract class RoomExEntity(
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L
)
