/*
 * Reads and writes rows of the job_4_ table through a SQLDelight SqlDriver, and every query and
 * statement is scoped to one requestAuthor value. Each read returns a Query built from a private
 * inner class that registers listeners under the "job_4_" key and rebuilds its SQL each time it
 * runs. Each write runs a statement and then calls notifyQueries with that same key, so live
 * queries re-run. SQL treats "= NULL" as never true, so every nullable filter switches between IS
 * and = and a null author matches only rows whose author is null. Row-reading methods come in
 * pairs: a typed mapper form, and a convenience form that builds Job_4_.
 */
package za

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, which gives the write methods notifyQueries and lets callers group
 * several of these calls in one transaction.
 */
public class Job_4_Queries(
    driver: SqlDriver,
) : TransacterImpl(driver) {
    /**
     * Counts the rows whose groupRequest and requestAuthor match, with null matching null; the
     * single count(*) row is read from column 0, so the result is 0 rather than absent when
     * nothing matches.
     */
    public fun getTypeByGroupRequest(groupRequest: String?, requestAuthor: String?): Query<Long> =
            GetTypeByGroupRequestQuery(groupRequest, requestAuthor) { cursor ->
        cursor.getLong(0)!!
    }

    /**
     * Passes each of the twelve columns straight into a Job_4_, in the same order the mapper
     * receives them.
     */
    public fun getInTypeList(types: Collection<String>, requestAuthor: String?): Query<Job_4_> =
            getInTypeList(types, requestAuthor) { errorCount, errorElapsedTime, groupRequest, id, isMutation, json, type, userStub, requestAuthor, priority, running, deduplicationKey ->
        Job_4_(
            errorCount, errorElapsedTime, groupRequest, id, isMutation, json, type, userStub,
            requestAuthor, priority, running, deduplicationKey
        )
    }

    /**
     * Cursor indexes follow the SELECT list in GetInTypeListQuery. groupRequest, userStub,
     * requestAuthor and deduplicationKey are read without !! because they may be null; the other
     * eight are asserted non-null and throw if the row holds NULL there. getNextBatch and
     * getNextPriorityJobByType repeat the same index-to-field mapping, so a change to any SELECT
     * list must be mirrored in all three mappers.
     */
    public fun <T : Any> getInTypeList(
        types: Collection<String>,
        requestAuthor: String?,
        mapper: (
            errorCount: Long,
            errorElapsedTime: Long,
            groupRequest: String?,
            id: Long,
            isMutation: Boolean,
            json: String,
            type: String,
            userStub: String?,
            requestAuthor: String?,
            priority: Long,
            running: Boolean,
            deduplicationKey: String?,
        ) -> T,
    ): Query<T> = GetInTypeListQuery(types, requestAuthor) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getString(2),
            cursor.getLong(3)!!,
            cursor.getBoolean(4)!!,
            cursor.getString(5)!!,
            cursor.getString(6)!!,
            cursor.getString(7),
            cursor.getString(8),
            cursor.getLong(9)!!,
            cursor.getBoolean(10)!!,
            cursor.getString(11)
        )
    }

    /**
     * Builds Job_4_ values from one page of non-priority jobs; GetNextBatchQuery sets the ordering
     * and page size.
     */
    public fun getNextBatch(requestAuthor: String?, offset: Long): Query<Job_4_> =
            getNextBatch(requestAuthor, offset) { errorCount, errorElapsedTime, groupRequest, id, isMutation, json, type, userStub, requestAuthor, priority, running, deduplicationKey ->
        Job_4_(
            errorCount, errorElapsedTime, groupRequest, id, isMutation, json, type, userStub,
            requestAuthor, priority, running, deduplicationKey
        )
    }

    /**
     * The SQL fixes each page at ten rows, so callers advance offset in steps of ten; offset 0
     * reads rows 1 to 10 of the ordering and offset 10 reads rows 11 to 20.
     */
    public fun <T : Any> getNextBatch(
        requestAuthor: String?,
        offset: Long,
        mapper: (
            errorCount: Long,
            errorElapsedTime: Long,
            groupRequest: String?,
            id: Long,
            isMutation: Boolean,
            json: String,
            type: String,
            userStub: String?,
            requestAuthor: String?,
            priority: Long,
            running: Boolean,
            deduplicationKey: String?,
        ) -> T,
    ): Query<T> = GetNextBatchQuery(requestAuthor, offset) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getString(2),
            cursor.getLong(3)!!,
            cursor.getBoolean(4)!!,
            cursor.getString(5)!!,
            cursor.getString(6)!!,
            cursor.getString(7),
            cursor.getString(8),
            cursor.getLong(9)!!,
            cursor.getBoolean(10)!!,
            cursor.getString(11)
        )
    }

    /**
     * Returns the Job_4_ for the oldest priority row of one type, or no row.
     */
    public fun getNextPriorityJobByType(requestAuthor: String?, jobType: String): Query<Job_4_> =
            getNextPriorityJobByType(requestAuthor, jobType) { errorCount, errorElapsedTime, groupRequest, id, isMutation, json, type, userStub, requestAuthor, priority, running, deduplicationKey ->
        Job_4_(
            errorCount, errorElapsedTime, groupRequest, id, isMutation, json, type, userStub,
            requestAuthor, priority, running, deduplicationKey
        )
    }

    /**
     * LIMIT 1 means at most one row comes back, so executeAsOneOrNull fits this query; the mapper
     * decodes the row exactly as in getInTypeList.
     */
    public fun <T : Any> getNextPriorityJobByType(
        requestAuthor: String?,
        jobType: String,
        mapper: (
            errorCount: Long,
            errorElapsedTime: Long,
            groupRequest: String?,
            id: Long,
            isMutation: Boolean,
            json: String,
            type: String,
            userStub: String?,
            requestAuthor: String?,
            priority: Long,
            running: Boolean,
            deduplicationKey: String?,
        ) -> T,
    ): Query<T> = GetNextPriorityJobByTypeQuery(requestAuthor, jobType) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getString(2),
            cursor.getLong(3)!!,
            cursor.getBoolean(4)!!,
            cursor.getString(5)!!,
            cursor.getString(6)!!,
            cursor.getString(7),
            cursor.getString(8),
            cursor.getLong(9)!!,
            cursor.getBoolean(10)!!,
            cursor.getString(11)
        )
    }

    /**
     * Yields the constant 1 when the author has at least one row with errorCount above zero, and
     * no row at all otherwise, so a null from executeAsOneOrNull means no errors rather than a
     * count of 0.
     */
    public fun getAnyJobsHaveErrors(requestAuthor: String?): Query<Long> =
            GetAnyJobsHaveErrorsQuery(requestAuthor) { cursor ->
        cursor.getLong(0)!!
    }

    /**
     * Returns the running flag of every row with that author and type, one Boolean per row, so
     * several rows of the same type give several values.
     */
    public fun isRunning(requestAuthor: String?, jobType: String): Query<Boolean> =
            IsRunningQuery(requestAuthor, jobType) { cursor ->
        cursor.getBoolean(0)!!
    }

    /**
     * Returns the number of rows modified by the most recent statement.
     */
    public fun changes(): ExecutableQuery<Long> = Query(591821333, driver, "Job_4_.sq", "changes",
            "SELECT changes()") { cursor ->
        cursor.getLong(0)!!
    }

    /**
     * Sets running on every row of that author and type that is not already running and whose
     * priority equals the given value. Rows already running are left alone, so a second identical
     * call changes nothing. The method returns nothing; a caller who needs to know whether any row
     * was claimed can read changes() right after, on the same connection.
     */
    public fun claimJobByType(
        requestAuthor: String?,
        jobType: String,
        priority: Long,
    ) {
        // The null identifier gives the driver no key to cache a prepared statement under, because
        // the SQL text changes between IS and = with requestAuthor.
        driver.execute(null, """
        |UPDATE job_4_
        |SET running = 1
        |WHERE requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
        |  AND type = ?
        |  AND running = 0
        |  AND priority = ?
        """.trimMargin(), 3) {
          // Parameter indexes are zero-based and follow the order of the ? marks: author, then
          // type, then priority.
          bindString(0, requestAuthor)
          bindString(1, jobType)
          bindLong(2, priority)
        }
        // Emitting "job_4_" re-runs every live Query in this class, because all of them register
        // their listeners under that key.
        notifyQueries(-1762036256) { emit ->
          emit("job_4_")
        }
    }

    /**
     * Deletes the row with that id only if it also belongs to the given author; an id owned by
     * another author is left in place, and the call still does not fail.
     */
    public fun remove(id: Long, requestAuthor: String?) {
        driver.execute(null, """
        |DELETE FROM job_4_
        |WHERE id = ?
        |AND requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
        """.trimMargin(), 2) {
          bindLong(0, id)
          // bindString accepts null, and the IS form chosen above is what lets that null actually
          // match.
          bindString(1, requestAuthor)
        }
        notifyQueries(-662262030) { emit ->
          emit("job_4_")
        }
    }

    /**
     * Overwrites both error fields of one row with the caller's values. Nothing here increments
     * errorCount, so the caller passes the new total, for example 3 after a third failure. Any
     * value above zero makes getAnyJobsHaveErrors report an error for that author.
     */
    public fun recordError(
        errorElapsedTime: Long,
        errorCount: Long,
        id: Long,
        requestAuthor: String?,
    ) {
        driver.execute(null, """
        |UPDATE job_4_
        |SET errorElapsedTime = ?, errorCount = ?
        |WHERE id = ?
        |AND requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
        """.trimMargin(), 4) {
          // Binding order follows the SET list first and then the WHERE clause: errorElapsedTime,
          // errorCount, id, author.
          bindLong(0, errorElapsedTime)
          bindLong(1, errorCount)
          bindLong(2, id)
          bindString(3, requestAuthor)
        }
        notifyQueries(2004000393) { emit ->
          emit("job_4_")
        }
    }

    /**
     * Clears the error state of all the author's rows at once, setting errorElapsedTime to -1 and
     * errorCount to 0; afterwards getAnyJobsHaveErrors finds no row for that author.
     */
    public fun resetAllBackOff(requestAuthor: String?) {
        driver.execute(null, """
        |UPDATE job_4_
        |SET errorElapsedTime = -1, errorCount = 0
        |WHERE requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
          bindString(0, requestAuthor)
        }
        notifyQueries(-1426951640) { emit ->
          emit("job_4_")
        }
    }

    /**
     * Sets every row that is running or has priority 1 back to priority 0 and not running, which
     * puts those rows back in reach of getNextBatch. Rows already at priority 0 and not running
     * are excluded by the WHERE clause, so changes() does not count them.
     */
    public fun resetAllJobs(requestAuthor: String?) {
        driver.execute(null, """
        |UPDATE job_4_
        |SET priority = 0, running = 0
        |WHERE requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ? AND (running = 1 OR priority = 1)
        """.trimMargin(), 1) {
          bindString(0, requestAuthor)
        }
        notifyQueries(-952471242) { emit ->
          emit("job_4_")
        }
    }

    /**
     * Unlike resetAllJobs, this touches only running rows of one type, and it also drops their
     * priority to 0; a priority-1 row of that type that is not running keeps its priority.
     */
    public fun resetJobByType(requestAuthor: String?, jobType: String) {
        driver.execute(null, """
        |UPDATE job_4_
        |SET priority = 0,
        |    running = 0
        |WHERE requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
        |  AND type = ?
        |  AND running = 1
        """.trimMargin(), 2) {
          bindString(0, requestAuthor)
          bindString(1, jobType)
        }
        notifyQueries(844105261) { emit ->
          emit("job_4_")
        }
    }

    /**
     * Inserts a job, ignoring it when it conflicts with an existing row.
     */
    public fun save(
        errorCount: Long,
        errorElapsedTime: Long,
        groupRequest: String?,
        isMutation: Boolean,
        json: String,
        type: String,
        userStub: String?,
        requestAuthor: String?,
        priority: Long,
        running: Boolean,
        deduplicationKey: String?,
    ) {
        // The column list omits id, so the table assigns it. The SQL text never changes, which
        // lets the fixed identifier 52968299 key a reusable prepared statement.
        driver.execute(52968299, """INSERT OR IGNORE INTO job_4_(errorCount, errorElapsedTime, groupRequest, isMutation, json, type, userStub, requestAuthor, priority, running, deduplicationKey)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""".trimMargin(), 11) {
          bindLong(0, errorCount)
          bindLong(1, errorElapsedTime)
          bindString(2, groupRequest)
          bindBoolean(3, isMutation)
          bindString(4, json)
          bindString(5, type)
          bindString(6, userStub)
          bindString(7, requestAuthor)
          bindLong(8, priority)
          bindBoolean(9, running)
          bindString(10, deduplicationKey)
        }
        // Listeners are notified even when the insert was ignored, so they may re-run without any
        // row having changed.
        notifyQueries(52968299) { emit ->
          emit("job_4_")
        }
    }

    /**
     * Rewrites every column except id and running on the idle rows that match author and
     * deduplicationKey; rows with running = 1 are never changed. When deduplicationKey is null,
     * the IS test matches every idle keyless row of that author, and all of them receive the same
     * values.
     */
    public fun update(
        errorCount: Long,
        errorElapsedTime: Long,
        groupRequest: String?,
        isMutation: Boolean,
        json: String,
        type: String,
        userStub: String?,
        requestAuthor: String?,
        priority: Long,
        deduplicationKey: String?,
    ) {
        // Twelve parameters: the ten SET values, then author and deduplicationKey again for the
        // WHERE clause.
        driver.execute(null, """
        |UPDATE job_4_
        |SET
        |    errorCount = ?,
        |    errorElapsedTime = ?,
        |    groupRequest = ?,
        |    isMutation = ?,
        |    json = ?,
        |    type = ?,
        |    userStub = ?,
        |    requestAuthor = ?,
        |    priority = ?,
        |    deduplicationKey = ?
        |WHERE requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
        |  AND deduplicationKey ${ if (deduplicationKey == null) "IS" else "=" } ?
        |  AND running = 0
        """.trimMargin(), 12) {
          bindLong(0, errorCount)
          bindLong(1, errorElapsedTime)
          bindString(2, groupRequest)
          bindBoolean(3, isMutation)
          bindString(4, json)
          bindString(5, type)
          bindString(6, userStub)
          bindString(7, requestAuthor)
          bindLong(8, priority)
          bindString(9, deduplicationKey)
          // Indexes 10 and 11 repeat the values bound at 7 and 9, because the SET and WHERE
          // clauses each need their own copy; the SET therefore writes back the same author and
          // key it matched on.
          bindString(10, requestAuthor)
          bindString(11, deduplicationKey)
        }
        notifyQueries(-566497481) { emit ->
          emit("job_4_")
        }
    }

    /**
     * Writes a whole row, including id and running. With SQLite REPLACE, an existing row that
     * clashes with the new one on a unique constraint is deleted before the new row is inserted,
     * so the job is replaced in full rather than merged.
     */
    public fun replace(
        id: Long?,
        errorCount: Long,
        errorElapsedTime: Long,
        groupRequest: String?,
        isMutation: Boolean,
        json: String,
        type: String,
        userStub: String?,
        requestAuthor: String?,
        priority: Long,
        running: Boolean,
        deduplicationKey: String?,
    ) {
        driver.execute(947374598, """REPLACE INTO job_4_(
        |    id,
        |    errorCount,
        |    errorElapsedTime,
        |    groupRequest,
        |    isMutation,
        |    json,
        |    type,
        |    userStub,
        |    requestAuthor,
        |    priority,
        |    running,
        |    deduplicationKey
        |)
        |VALUES (
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?
        |)""".trimMargin(), 12) {
          // bindLong takes the nullable id directly, and a null id is bound as SQL NULL.
          bindLong(0, id)
          bindLong(1, errorCount)
          bindLong(2, errorElapsedTime)
          bindString(3, groupRequest)
          bindBoolean(4, isMutation)
          bindString(5, json)
          bindString(6, type)
          bindString(7, userStub)
          bindString(8, requestAuthor)
          bindLong(9, priority)
          bindBoolean(10, running)
          bindString(11, deduplicationKey)
        }
        // The notify key is the same number as the execute identifier above, as it is in save.
        notifyQueries(947374598) { emit ->
          emit("job_4_")
        }
    }

    /**
     * Holds its filters as fields so that execute can choose IS or = from them on each run;
     * listeners attach to the driver under "job_4_", the key every write method emits.
     */
    private inner class GetTypeByGroupRequestQuery<out T : Any>(
        public val groupRequest: String?,
        public val requestAuthor: String?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("job_4_", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("job_4_", listener = listener)
        }

        /**
         * Both filters may be null, so each clause switches form on its own; for example,
         * groupRequest "g" with a null author produces "groupRequest = ?" and "requestAuthor IS
         * ?".
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(null, """
        |SELECT count(*) FROM job_4_
        |WHERE groupRequest ${ if (groupRequest == null) "IS" else "=" } ?
        |AND requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
        """.trimMargin(), mapper, 2) {
          bindString(0, groupRequest)
          bindString(1, requestAuthor)
        }

        /**
         * This label names the source file and the query whenever the query is printed.
         */
        override fun toString(): String = "Job_4_.sq:getTypeByGroupRequest"
    }

    private inner class GetInTypeListQuery<out T : Any>(
        public val types: Collection<String>,
        public val requestAuthor: String?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("job_4_", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("job_4_", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
            // createArguments yields one ? per element in a parenthesised list, so types ["a",
            // "b"] produce "type IN (?, ?)" and the driver expects 1 + 2 = 3 parameters.
            val typesIndexes = createArguments(count = types.size)
            return driver.executeQuery(null, """
          |SELECT job_4_.errorCount, job_4_.errorElapsedTime, job_4_.groupRequest, job_4_.id, job_4_.isMutation, job_4_.json, job_4_.type, job_4_.userStub, job_4_.requestAuthor, job_4_.priority, job_4_.running, job_4_.deduplicationKey FROM job_4_
          |WHERE type IN $typesIndexes
          |AND requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
          """.trimMargin(), mapper, 1 + types.size) {
            // Types take indexes 0 to size-1 in the collection's iteration order; the author
            // always takes the last index, equal to types.size, so in the example above it binds
            // at 2.
            var index = 0
            types.forEach { type ->
              bindString(index, type)
              index++
            }
            bindString(types.size, requestAuthor)
          }
        }

        override fun toString(): String = "Job_4_.sq:getInTypeList"
    }

    private inner class GetNextBatchQuery<out T : Any>(
        public val requestAuthor: String?,
        public val offset: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("job_4_", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("job_4_", listener = listener)
        }

        /**
         * Only rows with priority 0 qualify, whatever their running flag. Mutations come first,
         * because isMutation DESC puts true before false, then lower ids; LIMIT 10 OFFSET ? cuts
         * out the page.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(null, """
        |SELECT job_4_.errorCount, job_4_.errorElapsedTime, job_4_.groupRequest, job_4_.id, job_4_.isMutation, job_4_.json, job_4_.type, job_4_.userStub, job_4_.requestAuthor, job_4_.priority, job_4_.running, job_4_.deduplicationKey FROM job_4_
        |WHERE requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ? AND priority = 0
        |ORDER BY isMutation DESC, id ASC
        |LIMIT 10 OFFSET ?
        """.trimMargin(), mapper, 2) {
          bindString(0, requestAuthor)
          bindLong(1, offset)
        }

        override fun toString(): String = "Job_4_.sq:getNextBatch"
    }

    private inner class GetNextPriorityJobByTypeQuery<out T : Any>(
        public val requestAuthor: String?,
        public val jobType: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("job_4_", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("job_4_", listener = listener)
        }

        /**
         * Picks the lowest-id row with priority 1 of the given type for the author; rows with
         * priority 0 are never returned here.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(null, """
        |SELECT job_4_.errorCount, job_4_.errorElapsedTime, job_4_.groupRequest, job_4_.id, job_4_.isMutation, job_4_.json, job_4_.type, job_4_.userStub, job_4_.requestAuthor, job_4_.priority, job_4_.running, job_4_.deduplicationKey
        |FROM job_4_
        |WHERE requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
        |  AND priority = 1
        |  AND type = ?
        |ORDER BY id ASC
        |LIMIT 1
        """.trimMargin(), mapper, 2) {
          bindString(0, requestAuthor)
          bindString(1, jobType)
        }

        override fun toString(): String = "Job_4_.sq:getNextPriorityJobByType"
    }

    private inner class GetAnyJobsHaveErrorsQuery<out T : Any>(
        public val requestAuthor: String?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("job_4_", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("job_4_", listener = listener)
        }

        /**
         * SELECT 1 with LIMIT 1 stops at the first matching row instead of counting them all.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(null, """
        |SELECT 1
        |FROM job_4_
        |WHERE errorCount > 0
        |AND requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ?
        |LIMIT 1
        """.trimMargin(), mapper, 1) {
          bindString(0, requestAuthor)
        }

        override fun toString(): String = "Job_4_.sq:getAnyJobsHaveErrors"
    }

    private inner class IsRunningQuery<out T : Any>(
        public val requestAuthor: String?,
        public val jobType: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("job_4_", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("job_4_", listener = listener)
        }

        /**
         * There is no LIMIT, so the result has one row for each of the author's jobs of that type,
         * and it is empty when there are none.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(null, """
        |SELECT running FROM job_4_
        |WHERE requestAuthor ${ if (requestAuthor == null) "IS" else "=" } ? AND type = ?
        """.trimMargin(), mapper, 2) {
          bindString(0, requestAuthor)
          bindString(1, jobType)
        }

        override fun toString(): String = "Job_4_.sq:isRunning"
    }
}
