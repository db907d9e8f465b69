package com.privorix.agent.seldeRen

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.privorix.agent.Database
import kotlin.reflect.KClass

/**
 * Both extensions only forward to DatabaseImpl, and neither reads its KClass receiver.
 */
public fun KClass<Database>.getSchema(): SqlSchema<QueryResult.Value<Unit>> = DatabaseImpl.Schema

public fun KClass<Database>.newInstance(
	driver: SqlDriver,
): Database = DatabaseImpl(driver)
