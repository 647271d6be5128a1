package de.garlenex.roomex.storage

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update
import de.garlenex.roomex.storage.model.RoomExEntity

/**
 * Basic dao interface for communication via [DaoDelegate]
 *
 * @see DaoDelegate
 *
 * @property daoData Requires the [DaoData] instance as delegate
 * @property readPropertySingle Requires a specific single-property reading function as delegate
 * @property readPropertyList Requires a specific multiple-property reading function as delegate
 * @property writePropertySingle Requires a specific single-property writing function as delegate
 * @property writePropertyList Requires a specific multiple-property writing function as delegate
 */
interface IRoomExInternalDao<T : RoomExEntity> {

    /**
     * Inserts entity for restricted database communication
     *
     * @param entity The entity to be inserted
     *
     * @return The inserted row id
     */
    @Insert
    suspend fun rinsert(entity: T): Long

    /**
     * Updates entity for restricted database communication
     *
     * @param entity The entity to be updated
     *
     * @return The count of affected rows
     */
    @Update
    suspend fun rupdate(entity: T): Int

    /**
     * Deletes entity for restricted database communication
     *
     * @param entity The entity to be deleted
     *
     * @return The count of affected rows
     */
    @Delete
    suspend fun rdelete(entity: T): Int

    /**
     * Reads entity for restricted database communication
     *
     * @param id The entity id
     *
     * @return The requested entity, if it exists.
     */
    suspend fun rread(id: Long): T?

    /**
     * Reads all available entities of a type without relation support for restricted database communication
     *
     * @return A [MutableList] of the requested entities
     */
    suspend fun rreadAll(): MutableList<T>

    /**
     *  Checks if an entity with specified key exists without loading it
     *
     *  @return [Boolean] whether the entity exists
     */
    suspend fun rexists(id: Long): Boolean

    /**
     * Retrieves the [DaoData] instance
     *
     * @return The [DaoData] instance
     *
     * @see DaoData
     */
    val daoData: DaoData

    /**
     * Dispatches the single-property reading to the specific delegate
     *
     * @param entity the [RoomExEntity] which is the owner of the [name] property
     * @param name The name of the property in the scope of the owning object
     *
     * @return The property value, as [RoomExEntity] if the property actually exists
     *
     * @see DaoDelegate
     */
    fun readPropertySingle(entity: T, name: String): RoomExEntity?

    /**
     * Dispatches the multiple-property reading to the specific delegate
     *
     * @param entity the [RoomExEntity] which is the owner of the [name] property
     * @param name The name of the property in the scope of the owning object
     *
     * @return The property value, as [RoomExEntity] if the property actually exists
     *
     * @see DaoDelegate
     */
    fun readPropertyList(entity: T, name: String): List<RoomExEntity>?

    /**
     * Dispatches the single-property writing to the specific delegate
     *
     * @param entity the [RoomExEntity] which is the owner of the [name] property
     * @param name The name of the property in the scope of the owning object
     * @param value The value for writing the property, as [RoomExEntity] if the property actually exists. If null, it will be cleared
     *
     * @see DaoDelegate
     */
    fun writePropertySingle(entity: T, name: String, value: RoomExEntity?)

    /**
     * Dispatches the multiple-property writing to the specific delegate
     *
     * @param entity the [RoomExEntity] which is the owner of the [name] property
     * @param name The name of the property in the scope of the owning object
     * @param value The items which represent the property value, as [RoomExEntity] if the property actually exists
     *
     * @see DaoDelegate
     */
    fun writePropertyList(entity: T, name: String, value: List<RoomExEntity>?)
}
