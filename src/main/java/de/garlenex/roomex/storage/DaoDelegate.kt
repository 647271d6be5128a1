/*
 * Carries out relation-aware CRUD by combining the subclass's row calls (rinsert, rread, rupdate,
 * rdelete, rexists) with reflection on the entity's relation properties. Each public method walks
 * the relation fields that appear both in daoData.relations and in its fields array. For each
 * field it resolves a join table, a direction and the child's dao, then reads, links or unlinks
 * child rows through raw SQL on Room's writer connection. Overloads without a fields array use the
 * fields whose annotation cascade has the matching flag. Recursion goes through the child dao's
 * own methods, so below the first level the child's cascades pick the fields. An id of 0 marks an
 * entity not yet inserted.
 */
package de.garlenex.roomex.storage

import androidx.room.RoomDatabase
import androidx.room.useWriterConnection
import de.garlenex.roomex.storage.crud.ICrud
import de.garlenex.roomex.storage.model.RoomExEntity
import de.garlenex.roomex.storage.model.relation.Cascade
import de.garlenex.roomex.storage.model.relation.RoomExRelationEntity
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.memberProperties

/** Relation-aware crud for an app's dao, which supplies [daoData] and the queries of [rread], [rreadAll] and [rexists] */
@Suppress("UNCHECKED_CAST")
abstract class DaoDelegate<T : RoomExEntity>(private val db: RoomDatabase) : ICrud<T>, IRoomExInternalDao<T> {

    override suspend fun exists(id: Long) = rexists(id)

    override suspend fun getById(id: Long) = rread(id)

    override suspend fun getAll() = rreadAll()

    /**
     * An unknown id gives null before any relation is read; otherwise only the named fields are
     * filled.
     */
    override suspend fun getByIdWithChildren(id: Long, recursively: Boolean, fields: Array<String>) =
        getById(id)?.let { loadChildren(it, recursively, fields) }

    /**
     * Reads the row first, so an unknown id does nothing; this method removes no join rows itself.
     */
    override suspend fun delete(id: Long) {
        getById(id)?.let { rdelete(it) }
    }

    /**
     * Defaults to the fields whose cascade has Insert; for the test's Person that is home and kids
     * but not clubs.
     */
    override suspend fun insertWithChildren(entity: T, recursively: Boolean) =
        insertWithChildren(entity, recursively, cascaded(Cascade.Insert))

    override suspend fun insertWithChildren(entity: T, recursively: Boolean, fields: Array<String>): Long {
        // The parent is inserted first and its new id stored back, because every join row below
        // needs it.
        entity.id = rinsert(entity)
        relations(fields) { name, single, relation, dao ->
            for (child in read(entity, name, single).orEmpty()) {
                // A child with a nonzero id counts as stored and is only linked. A new one is
                // inserted, and with recursively set the child dao also inserts its own
                // Insert-cascade fields; the id written back is the child's.
                if (child.id == 0L) child.id = if (recursively) dao.insertWithChildren(child, true) else dao.rinsert(child)
                join(relation, entity.id, child.id)
            }
        }
        return entity.id
    }

    override suspend fun loadChildren(entity: T, recursively: Boolean) = loadChildren(entity, recursively, cascaded(Cascade.Read))

    /**
     * Each selected property is replaced by what the join table holds now. Ids whose row is gone
     * are dropped, and a single property gets the first child or null. A recursive load uses the
     * child dao's Read cascade, not fields.
     */
    override suspend fun loadChildren(entity: T, recursively: Boolean, fields: Array<String>): T {
        relations(fields) { name, single, relation, dao ->
            write(entity, name, single, childIds(relation, entity.id).mapNotNull { id ->
                dao.rread(id)?.let { if (recursively) dao.loadChildren(it, true) else it }
            })
        }
        return entity
    }

    override suspend fun updateWithChildren(entity: T, removeIfNull: Boolean, removeFromList: Boolean, recursively: Boolean) =
        updateWithChildren(entity, removeIfNull, removeFromList, recursively, cascaded(Cascade.Update))

    override suspend fun updateWithChildren(entity: T, removeIfNull: Boolean, removeFromList: Boolean, recursively: Boolean, fields: Array<String>) {
        // An entity never inserted goes through insertWithChildren with the same fields and
        // recursion; the two removal flags have no effect then.
        if (entity.id == 0L) {
            insertWithChildren(entity, recursively, fields)
            return
        }
        rupdate(entity)
        relations(fields) { name, single, relation, dao ->
            val children = read(entity, name, single)
            val related = childIds(relation, entity.id)
            children?.forEach { child ->
                when {
                    recursively -> dao.updateWithChildren(child, removeIfNull, removeFromList, true)
                    child.id == 0L -> child.id = dao.rinsert(child)
                    else -> dao.rupdate(child)
                }
                // Links only missing pairs, so running the same update twice adds no duplicate
                // join rows.
                if (child.id !in related) join(relation, entity.id, child.id)
            }
            // A null property unlinks everything only with removeIfNull. A non-null one always
            // unlinks stale links for a single property, and for a list only with removeFromList.
            // Example: linked ids {1, 2} and children {2, 3} unlink 1 and leave {2, 3}. Only links
            // go; child rows stay.
            if (if (children == null) removeIfNull else single || removeFromList)
                (related - children.orEmpty().map { it.id }.toSet()).forEach { unjoin(relation, entity.id, it) }
        }
    }

    override suspend fun deleteWithChildren(entity: T, recursively: Boolean, fields: Array<String>): Int {
        // Children go before the parent row, and the count returned is rdelete's.
        deleteChildren(entity, recursively, false, fields)
        return rdelete(entity)
    }

    /**
     * For each selected relation, every linked child row is deleted (recursively with the child
     * dao's Delete cascade), then all of the entity's links in that table are removed.
     * clearFromEntity empties a list and sets a single property to null.
     */
    override suspend fun deleteChildren(entity: T, recursively: Boolean, clearFromEntity: Boolean, fields: Array<String>) {
        relations(fields) { name, single, relation, dao ->
            for (id in childIds(relation, entity.id)) dao.rread(id)?.let {
                if (recursively) dao.deleteWithChildren(it, true, dao.cascaded(Cascade.Delete)) else dao.rdelete(it)
            }
            unjoin(relation, entity.id)
            if (clearFromEntity) write(entity, name, single, listOf())
        }
    }

    override suspend fun addJoin(entity: T, child: RoomExEntity, fieldName: String) = addJoins(entity, listOf(child), fieldName)

    override suspend fun addJoins(entity: T, children: List<RoomExEntity>, fieldName: String) {
        // Both the join table and the in-memory list change; children need stored ids, and the
        // property is read and written as a list.
        children.forEach { join(relPropData(fieldName), entity.id, it.id) }
        writePropertyList(entity, fieldName, readPropertyList(entity, fieldName).orEmpty() + children)
    }

    override suspend fun removeJoin(entity: T, child: RoomExEntity, fieldName: String) = removeJoins(entity, listOf(child), fieldName)

    override suspend fun removeJoins(entity: T, children: List<RoomExEntity>, fieldName: String) {
        children.forEach { unjoin(relPropData(fieldName), entity.id, it.id) }
        // Children are matched by id, so another instance of the same row is removed too; a null
        // list stays null.
        writePropertyList(entity, fieldName, readPropertyList(entity, fieldName)?.filter { kept -> children.none { it.id == kept.id } })
    }

    /**
     * Unlinks all rows of a selected relation only where its property is null; set properties,
     * even empty lists, keep their links.
     */
    override suspend fun removeJoinsIfNull(entity: T, fields: Array<String>) = relations(fields) { name, single, relation, _ ->
        if (read(entity, name, single) == null) unjoin(relation, entity.id)
    }

    override fun readPropertySingle(entity: T, name: String) = property(name).get(entity) as RoomExEntity?

    override fun readPropertyList(entity: T, name: String) = property(name).get(entity) as List<RoomExEntity>?

    override fun writePropertySingle(entity: T, name: String, value: RoomExEntity?) = property(name).set(entity, value)

    override fun writePropertyList(entity: T, name: String, value: List<RoomExEntity>?) = property(name).set(entity, value)

    /**
     * Finds the property by name on the entity class or on the class given; an unknown name throws
     * from first.
     */
    private fun property(name: String, entityClass: KClass<*> = daoData.entityClass) =
        entityClass.memberProperties.first { it.name == name } as KMutableProperty1<Any, Any?>

    /**
     * Gives single and list properties one shape: a set single becomes a one-element list, and
     * null stays null in both cases, so callers can tell unset from empty.
     */
    private fun read(entity: T, name: String, single: Boolean) =
        if (single) readPropertySingle(entity, name)?.let(::listOf) else readPropertyList(entity, name)

    private fun write(entity: T, name: String, single: Boolean, value: List<RoomExEntity>) =
        if (single) writePropertySingle(entity, name, value.firstOrNull()) else writePropertyList(entity, name, value)

    private suspend fun relations(fields: Array<String>, block: suspend (String, Boolean, EntityRelPropData, DaoDelegate<RoomExEntity>) -> Unit) {
        // Runs in the order of daoData.relations and skips names not in fields; relation data and
        // the child dao are looked up anew on every call.
        for ((name, single) in daoData.relations) if (name in fields) relPropData(name).let { block(name, single, it, daoOf(it.childEntityClass)) }
    }

    /**
     * Example for Read on Person: home, kids and clubs all qualify, in daoData order.
     */
    private fun cascaded(flag: Cascade) = daoData.relations.map { it.first }.filter { relPropData(it).cascade.hasFlag(flag) }.toTypedArray()

    private fun relPropData(name: String): EntityRelPropData {
        val (property, annotation) = relation(daoData.entityClass, name)
        // The child type is a list's type argument, or the property's own type for a single
        // relation.
        val child = (property.returnType.arguments.firstOrNull()?.type ?: property.returnType).classifier as KClass<out RoomExEntity>
        val mappedWith: String = annotation["mappedWith"]
        // An inverse side takes its table from the owning property that mappedWith names on the
        // child class, so Club.members reads PersonClub from Person.clubs. The cascade still comes
        // from this side's own annotation.
        val table: String = (if (mappedWith == "") annotation else relation(child, mappedWith).second)["relationTableName"]
        return EntityRelPropData(annotation.annotationClass, child, table, mappedWith, annotation["cascade"])
    }

    private fun relation(entityClass: KClass<*>, name: String) = property(name, entityClass).let { property ->
        property to property.annotations.first { it.annotationClass.java.`package` == Cascade::class.java.`package` }
    }

    /**
     * Reads an annotation attribute by calling its accessor, cast unchecked to the type the call
     * site expects.
     */
    private operator fun <V> Annotation.get(key: String) = annotationClass.java.getMethod(key).invoke(this) as V

    /**
     * Calls every no-argument database method that returns a DaoDelegate and keeps the first whose
     * entity class matches; with none, first throws.
     */
    private fun daoOf(entityClass: KClass<*>) = db.javaClass.methods
        .filter { it.parameterCount == 0 && DaoDelegate::class.java.isAssignableFrom(it.returnType) }
        .map { it.invoke(db) as DaoDelegate<RoomExEntity> }.first { it.daoData.entityClass == entityClass }

    /**
     * The owning side (no mappedWith) matches its id in the parent column and reads the child
     * column; the inverse side swaps them. So Club.members selects parent ids from PersonClub
     * where the child column holds the club's id.
     */
    private val EntityRelPropData.own get() = if (mappedWith == "") RoomExRelationEntity.PARENTFIELDNAME else RoomExRelationEntity.CHILDFIELDNAME

    private val EntityRelPropData.other get() = if (mappedWith == "") RoomExRelationEntity.CHILDFIELDNAME else RoomExRelationEntity.PARENTFIELDNAME

    private suspend fun childIds(relation: EntityRelPropData, id: Long) =
        rows("SELECT ${relation.other} FROM ${relation.relationTableName} WHERE ${relation.own} = ?", id)

    private suspend fun join(relation: EntityRelPropData, id: Long, childId: Long) =
        rows("INSERT INTO ${relation.relationTableName} (${relation.own}, ${relation.other}) VALUES (?, ?)", id, childId)

    /**
     * With no childId, every link of the entity in that table goes; with one, only that pair.
     */
    private suspend fun unjoin(relation: EntityRelPropData, id: Long, vararg childId: Long) = rows(
        "DELETE FROM ${relation.relationTableName} WHERE ${relation.own} = ?" + if (childId.isEmpty()) "" else " AND ${relation.other} = ?",
        id, *childId)

    /**
     * Binds values in order from index 1 and collects the first column of each result row; for
     * INSERT and DELETE the list is empty.
     */
    private suspend fun rows(sql: String, vararg values: Long) = db.useWriterConnection { connection ->
        connection.usePrepared(sql) { statement ->
            values.forEachIndexed { index, value -> statement.bindLong(index + 1, value) }
            buildList { while (statement.step()) add(statement.getLong(0)) }
        }
    }
}
