package de.garlenex.roomex.storage.crud

import androidx.room.Update
import de.garlenex.roomex.storage.model.RoomExEntity

/**
 * Update operations
 *
 * @property update Updates the entity with only its own properties (using [Update] for not overriding the base method)
 * @property updateWithChildren This method is used for updating all child properties for non-id fields, for id fields it serves as insertWithChildren
 */
interface IUpdate<T : RoomExEntity> {

    /**
     * Unlike rupdate, the affected row count is not returned.
     */
    @Update
    suspend fun update(entity: T)

    suspend fun updateWithChildren(entity: T, removeIfNull: Boolean = false, removeFromList: Boolean = true, recursively: Boolean = false)

    /**
     * removeFromList defaults to true while the other flags default to false; pass fields by name.
     */
    suspend fun updateWithChildren(entity: T, removeIfNull: Boolean = false, removeFromList: Boolean = true, recursively: Boolean = false, fields: Array<String>)
}
