package de.garlenex.roomex.storage.crud

import de.garlenex.roomex.storage.model.RoomExEntity

/**
 * All crud operations in one interface
 *
 * @see [ICreate]
 * @see [IRead]
 * @see [IUpdate]
 * @see [IDelete]
 * @see [IJoins]
 */
interface ICrud<T : RoomExEntity> : ICreate<T>, IRead<T>, IUpdate<T>, IDelete<T>, IJoins<T>
