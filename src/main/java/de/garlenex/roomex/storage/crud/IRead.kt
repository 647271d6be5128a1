/*
 * Declares the read operations for one entity type: existence checks, lookup by id or of all rows,
 * and loading of related children, optionally recursively and for named fields.
 */
package de.garlenex.roomex.storage.crud

import de.garlenex.roomex.storage.model.RoomExEntity

/**
 * Read operations
 */
interface IRead<T : RoomExEntity> {

    suspend fun exists(id: Long): Boolean

    suspend fun getById(id: Long): T?

    suspend fun getAll(): MutableList<T>?

    suspend fun getByIdWithChildren(id: Long, recursively: Boolean = false, fields: Array<String>): T?

    suspend fun loadChildren(entity: T, recursively: Boolean = false): T

    suspend fun loadChildren(entity: T, recursively: Boolean = false, fields: Array<String>): T
}
