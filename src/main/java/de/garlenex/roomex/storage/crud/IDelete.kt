/*
 * Declares the delete operations for one entity type: by entity, by id, or together with related
 * children.
 */
package de.garlenex.roomex.storage.crud

import androidx.room.Delete
import de.garlenex.roomex.storage.model.RoomExEntity

/**
 * Delete operations
 */
interface IDelete<T : RoomExEntity> {

    /**
     * Room generates this delete, and the returned Int is the number of rows removed.
     */
    @Delete
    suspend fun delete(entity: T): Int

    suspend fun delete(id: Long)

    suspend fun deleteWithChildren(entity: T, recursively: Boolean = false, fields: Array<String>): Int

    suspend fun deleteChildren(entity: T, recursively: Boolean = false, clearFromEntity: Boolean = false, fields: Array<String>)
}
