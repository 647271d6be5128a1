/*
 * Runs DaoDelegate against the in-memory Person and Club model. It covers plain calls and unknown
 * ids, default cascades against explicit fields, the flags of updateWithChildren, deletes, and
 * links set from both sides of Person.clubs. JUnit makes a new instance per test, so each test
 * gets a fresh database from the field initializers. The helper load reads a person back from the
 * database, so assertions on it see stored links rather than in-memory properties.
 */
package de.garlenex.roomex.storage

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class DaoDelegateTest {
    private val db = database()
    private val persons = db.personDao()
    private val clubs = db.clubDao()

    /**
     * Builds an unsaved graph with every id 0: home Chess, one kid whose home is Judo, and club
     * Go.
     */
    private fun ann() = Person("Ann").apply {
        home = Club("Chess")
        kids = listOf(Person("Kid").apply { home = Club("Judo") })
        clubs = listOf(Club("Go"))
    }

    private suspend fun load(person: Person, field: String, recursively: Boolean = false) =
        persons.getByIdWithChildren(person.id, recursively, arrayOf(field))!!

    @Test
    fun plainCrudAndUnknownIds() = runBlocking {
        val ann = Person("Ann").apply { id = persons.insert(this) }
        ann.name = "Anna"
        persons.update(ann)
        persons.delete(ann.id + 1)
        assertEquals("[Anna]", "${persons.getAll()}")
        persons.delete(ann.id)
        // After the delete, exists is false and getByIdWithChildren returns null without reading
        // kids.
        assertEquals("false null", "${persons.exists(ann.id)} ${persons.getByIdWithChildren(ann.id, fields = arrayOf("kids"))}")
    }

    @Test
    fun insertWithChildrenFollowsInsertCascadeOrFields() = runBlocking {
        val (ann, bob) = ann() to ann()
        assertEquals(persons.insertWithChildren(ann), ann.id)
        persons.insertWithChildren(bob, recursively = true, fields = arrayOf("kids"))
        // Ann's default Insert cascade stores home and kids but not Go, and her kid goes in
        // non-recursively, so Judo stays at 0; bob's fields name only kids, so his Chess stays at
        // 0.
        assertEquals("0 0 0", "${ann.clubs!![0].id} ${ann.kids!![0].home!!.id} ${bob.home!!.id}")
        // Bob's kid was inserted recursively, so its own Insert cascade stored Judo.
        assertEquals("Chess Judo", "${load(ann, "home").home} ${load(bob.kids!![0], "home").home}")
    }

    @Test
    fun loadChildrenFollowsReadCascadeOrFields() = runBlocking {
        val ann = ann()
        persons.insertWithChildren(ann, true, arrayOf("home", "kids", "clubs"))
        val all = persons.loadChildren(Person().apply { id = ann.id })
        // The default Read cascade fills home, clubs and kids, but not recursively, so the kid's
        // home is null.
        assertEquals("Chess [Go] null", "${all.home} ${all.clubs} ${all.kids!![0].home}")
        val kids = load(ann, "kids", true)
        // Loading only kids leaves ann's home unread, while the recursive load gives each kid its
        // Read cascade fields.
        assertEquals("null Judo", "${kids.home} ${kids.kids!![0].home}")
    }

    @Test
    fun updateWithChildrenChangesRowsAsItsFlagsSay() = runBlocking {
        val ann = ann()
        // The id is 0, so this update inserts.
        persons.updateWithChildren(ann, recursively = true, fields = arrayOf("home", "kids"))
        val kid = ann.kids!![0]
        kid.home!!.name = "Karate"
        ann.home = Club("Tennis")
        ann.kids = listOf(kid, Person("Bo"))
        // Home is single, so Tennis replaces the Chess link despite removeFromList being false;
        // the recursive update also saves the kid's renamed club.
        persons.updateWithChildren(ann, removeFromList = false, recursively = true, fields = arrayOf("home", "kids"))
        assertEquals("Karate Tennis", "${clubs.getById(kid.home!!.id)} ${load(ann, "home").home}")
        suspend fun kids(removeIfNull: Boolean, removeFromList: Boolean) =
            persons.updateWithChildren(ann, removeIfNull, removeFromList, fields = arrayOf("kids")).let { "${load(ann, "kids").kids}" }
        ann.kids = listOf(Person("Cy"))
        // Without removeFromList, Cy is added to Kid and Bo; with it, the links to Kid and Bo go.
        assertEquals("[Kid, Bo, Cy] [Cy]", "${kids(false, false)} ${kids(false, true)}")
        ann.kids = null
        // A null list keeps its links unless removeIfNull is set.
        assertEquals("[Cy] []", "${kids(false, true)} ${kids(true, true)}")
    }

    @Test
    fun deleteChildrenAndDeleteWithChildren() = runBlocking {
        val ann = ann()
        persons.insertWithChildren(ann, true)
        val kid = ann.kids!![0]
        persons.deleteChildren(ann, clearFromEntity = true, fields = arrayOf("home"))
        // Chess, the first club inserted, is deleted as a child, and clearFromEntity sets home to
        // null.
        assertEquals("null false", "${ann.home} ${clubs.exists(1)}")
        // Kids are deleted recursively with Person's Delete cascade, which also removes the kid's
        // club.
        assertEquals(1, persons.deleteWithChildren(ann, recursively = true, fields = arrayOf("kids")))
        assertEquals("false false false", "${persons.exists(ann.id)} ${persons.exists(kid.id)} ${clubs.exists(kid.home!!.id)}")
    }

    @Test
    fun joinsFromBothSides() = runBlocking {
        val ann = Person("Ann").apply { id = persons.insert(this) }
        val (chess, go) = listOf(Club("Chess"), Club("Go")).onEach { it.id = clubs.insert(it) }
        persons.addJoins(ann, listOf(chess, go), "clubs")
        persons.removeJoin(ann, chess, "clubs")
        clubs.addJoin(chess, ann, "members")
        persons.removeJoinsIfNull(ann, arrayOf("clubs"))
        val members = clubs.loadChildren(chess, fields = arrayOf("members")).members
        // The in-memory list lost Chess, yet the stored links include it again, because ClubDao
        // linked ann from the inverse side into PersonClub; removeJoinsIfNull left the non-null
        // list alone.
        assertEquals("[Go] [Go, Chess] [Ann]", "${ann.clubs} ${load(ann, "clubs").clubs} $members")
        ann.clubs = null
        persons.removeJoinsIfNull(ann, arrayOf("clubs"))
        // Nulling the list then unlinks every club of ann, as seen from the club side.
        assertEquals("[]", "${clubs.loadChildren(chess, fields = arrayOf("members")).members}")
    }
}
