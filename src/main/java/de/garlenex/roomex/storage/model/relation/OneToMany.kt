/*
 * One-to-many marker; cascade picks the default fields for each operation.
 */
package de.garlenex.roomex.storage.model.relation

annotation class OneToMany(val relationTableName: String, val mappedWith: String = "", val cascade: Cascade = Cascade.None)
