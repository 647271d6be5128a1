package de.garlenex.roomex.storage.model.relation

/**
 * Bit flags: each combined entry is the sum of its parts, so InsertDelete (9) has both the Insert
 * and Delete flags.
 */
enum class Cascade(val value: Int) {
    Insert(1),
    Read(2),
    Update(4),
    Delete(8),
    InsertRead(1 + 2),
    InsertUpdate(1 + 4),
    InsertDelete(1 + 8),
    InsertReadUpdate(1 + 2 + 4),
    InsertReadDelete(1 + 2 + 8),
    InsertUpdateDelete(1 + 4 + 8),
    ReadUpdate(2 + 4),
    ReadDelete(2 + 8),
    ReadUpdateDelete(2 + 4 + 8),
    UpdateDelete(4 + 8),
    All(1 + 2 + 4 + 8),
    None(0);

    // True if every bit of the given cascade is set in this one
    fun hasFlag(cascade: Cascade): Boolean = value and cascade.value == cascade.value
}
