/*
 * Defines the model the tests run on. Person owns a single, a one-to-many and a many-to-many
 * relation, Club holds the inverse side of Person.clubs, and each join table is a
 * RoomExRelationEntity subclass. The daos supply daoData and the row queries, and the database
 * runs in memory over the JDBC driver.
 */
package de.garlenex.roomex.storage

import androidx.room.*
import de.garlenex.roomex.storage.model.RoomExEntity
import de.garlenex.roomex.storage.model.relation.*
import kotlinx.coroutines.runBlocking
import stubs.JdbcSQLiteDriver

@Entity
class Person(var name: String = "") : RoomExEntity() {
    @Ignore @ManyToOne("PersonHome", cascade = Cascade.All) var home: Club? = null
    @Ignore @OneToMany("PersonKid", cascade = Cascade.InsertReadDelete) var kids: List<Person>? = null
    @Ignore @ManyToMany("PersonClub", cascade = Cascade.Read) var clubs: List<Club>? = null
    override fun toString() = name
}

@Entity
class Club(var name: String) : RoomExEntity() {
    /**
     * The empty table name goes unused, since mappedWith makes DaoDelegate read PersonClub from
     * Person.clubs and store the person as parent.
     */
    @Ignore @ManyToMany("", mappedWith = "clubs") var members: List<Person>? = null
    override fun toString() = name
}

@Entity class PersonHome : RoomExRelationEntity(0, 0)
@Entity class PersonKid : RoomExRelationEntity(0, 0)
@Entity class PersonClub : RoomExRelationEntity(0, 0)

@Dao
abstract class PersonDao(db: RoomDatabase) : DaoDelegate<Person>(db) {
    /**
     * Names must match property names, the order sets the processing order, and true marks a
     * single-valued property.
     */
    override val daoData = DaoData(Person::class, "Person", listOf("home" to true, "kids" to false, "clubs" to false))
    @Query("SELECT * FROM Person WHERE id = :id") abstract override suspend fun rread(id: Long): Person?
    @Query("SELECT * FROM Person") abstract override suspend fun rreadAll(): MutableList<Person>
    @Query("SELECT COUNT(*) FROM Person WHERE id = :id") abstract override suspend fun rexists(id: Long): Boolean
}

@Dao
abstract class ClubDao(db: RoomDatabase) : DaoDelegate<Club>(db) {
    override val daoData = DaoData(Club::class, "Club", listOf("members" to false))
    @Query("SELECT * FROM Club WHERE id = :id") abstract override suspend fun rread(id: Long): Club?
    @Query("SELECT * FROM Club") abstract override suspend fun rreadAll(): MutableList<Club>
    @Query("SELECT COUNT(*) FROM Club WHERE id = :id") abstract override suspend fun rexists(id: Long): Boolean
}

/**
 * The join entities are listed so Room creates their tables.
 */
@Database(entities = [Person::class, Club::class, PersonHome::class, PersonKid::class, PersonClub::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    /**
     * DaoDelegate finds a child's dao by calling these no-argument methods, so each entity with
     * relations needs one here.
     */
    abstract fun personDao(): PersonDao
    abstract fun clubDao(): ClubDao
}

fun database() = Room.inMemoryDatabaseBuilder<AppDatabase>().setDriver(JdbcSQLiteDriver()).build()

fun main() = runBlocking {
    val persons = database().personDao()
    val ann = Person("Ann").apply { home = Club("Chess"); kids = listOf(Person("Kid")) }
    // Inserts with the Insert cascade, then reads home and kids back.
    val read = persons.getByIdWithChildren(persons.insertWithChildren(ann), fields = arrayOf("home", "kids"))!!
    println("$read: home ${read.home}, kids ${read.kids}")
}
