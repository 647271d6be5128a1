package de.garlenex.roomex.storage

import de.garlenex.roomex.storage.model.RoomExEntity
import kotlin.reflect.KClass

/**
 * Data class providing information about a DaoDelegate (delegation from a [de.garlenex.roomex.storage.model.RoomExEntity] to the according dao extension)
 *
 * @property entityClass The class type from the entity about which is the class informed with this data
 * @property entityTableName The table name of the entity
 * @property relations The list of relation fields, in a relevant order. This means first all references ([de.garlenex.roomex.storage.model.relation.ManyToOne] or [de.garlenex.roomex.storage.model.relation.Reference]), then the collections ([de.garlenex.roomex.storage.model.relation.OneToMany] or [de.garlenex.roomex.storage.model.relation.ChildCollection]). This order will be used for write operations. The first [String] is the declared name of the field which represents the relation. The second value is a [Boolean]. It determines whether the relation can be parsed as single item (if true) or as collection (if false).
 */
data class DaoData(
        val entityClass: KClass<out RoomExEntity>,
        val entityTableName: String,
        val relations: List<Pair<String, Boolean>> = listOf())
