/*
 * Exposes DatabaseImpl's schema and a driver-based constructor as extensions on Database::class.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass
import za.Database

public val KClass<Database>.schema: SqlDriver.Schema
  get() = DatabaseImpl.Schema

public fun KClass<Database>.newInstance(driver: SqlDriver): Database = DatabaseImpl(driver)
