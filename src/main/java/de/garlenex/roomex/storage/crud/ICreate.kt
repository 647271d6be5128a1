package de.garlenex.roomex.storage.crud

import androidx.room.Insert
import de.garlenex.roomex.storage.model.RoomExEntity

/**
 * Create operations
 *
 * @property insert Inserts the entity with only its own properties (using [Insert] for not overriding the base method)
 * @property insertWithChildren This method is used to insert an entity with all its children recursively or not if the recursively parameter is false
 */
interface ICreate<T : RoomExEntity> {

    /**
     * Writes only the entity's own columns and returns the new row id.
     */
    @Insert
    suspend fun insert(entity: T): Long

    suspend fun insertWithChildren(entity: T, recursively: Boolean = false): Long

    /**
     * fields follows a defaulted flag, so pass it by name to keep recursively false.
     */
    suspend fun insertWithChildren(entity: T, recursively: Boolean = false, fields: Array<String>): Long
}
