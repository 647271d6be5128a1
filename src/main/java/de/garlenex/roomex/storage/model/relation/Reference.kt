/*
 * Reference marker; a non-empty mappedWith takes the table from the owning property.
 */
package de.garlenex.roomex.storage.model.relation

annotation class Reference(val relationTableName: String, val mappedWith: String = "", val cascade: Cascade = Cascade.None)
