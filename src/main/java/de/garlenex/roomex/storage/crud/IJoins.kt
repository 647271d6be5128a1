package de.garlenex.roomex.storage.crud

import de.garlenex.roomex.storage.model.RoomExEntity

/**
 * Join operations (add and remove objects to collections for below [ManyToMany] relations)
 */
interface IJoins<T : RoomExEntity> {

    /**
     * fieldName is the declared name of the collection field on entity that holds the join.
     */
    suspend fun addJoin(entity: T, child: RoomExEntity, fieldName: String)

    suspend fun addJoins(entity: T, children: List<RoomExEntity>, fieldName: String)

    suspend fun removeJoin(entity: T, child: RoomExEntity, fieldName: String)

    suspend fun removeJoins(entity: T, children: List<RoomExEntity>, fieldName: String)

    suspend fun removeJoinsIfNull(entity: T, fields: Array<String>)
}
