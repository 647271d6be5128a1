package de.garlenex.roomex.storage

import de.garlenex.roomex.storage.model.RoomExEntity
import de.garlenex.roomex.storage.model.relation.Cascade
import kotlin.reflect.KClass

/**
 * Data class which determines property specification for a relation
 */
data class EntityRelPropData(
        val type: KClass<*>,
        val childEntityClass: KClass<out RoomExEntity>,
        val relationTableName: String,
        val mappedWith: String = "",
        val cascade: Cascade = Cascade.None,
        val childEntityTableName: String = "")
