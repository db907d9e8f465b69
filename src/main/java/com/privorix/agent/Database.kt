/*
 * Declares the public entry point to the app's SQLDelight database. It is a Transacter, so callers
 * can group work into transactions, and it exposes one generated query holder per table family. A
 * caller reads Schema to create or migrate a SQLite file, calls Database(driver), and then reaches
 * every table through the query properties. Both companion members forward to extension functions
 * on KClass<Database> that sit beside DatabaseImpl, which lets that class stay internal while this
 * interface stays public.
 */
package com.privorix.agent

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.privorix.agent.seldeRen.getSchema
import com.privorix.agent.seldeRen.newInstance
import za.AccountProductAssociation_1_Queries
import za.Account_1_Queries
import za.Agent_1_Queries
import za.Balance_1_Queries
import za.CachedFile_1_Queries
import za.Client_1_Queries
import za.GroupFlexibleProductAssociation_1_Queries
import za.GroupProductAssociation_1_Queries
import za.Group_1_Queries
import za.Job_4_Queries
import za.KeycodeReservation_1_Queries
import za.Note_1_Queries
import za.Organization_2_Queries
import za.PersistenceQueries
import za.ProductVariant_1_Queries
import za.Product_1_Queries
import za.Prospect_1_Queries
import za.RecentAgent_1_Queries
import za.RegistrationInputGroupAssociation_1_Queries
import za.RegistrationInput_1_Queries
import za.SalesRestriction_1_Queries
import za.StockUnitStatus_1_Queries
import za.TaskUpdate_1_Queries
import za.Task_1_Queries
import za.TimeCache_1_Queries
import za.Transaction_1_Queries
import za.UnitConditionOption_1_Queries
import za.Unit_1_Queries
import za.Upgrade_1_Queries
import za.UserAccountAssociation_1_Queries
import za.User_4_Queries

/**
 * In DatabaseImpl every property below is read-only and is built once over the driver given to
 * Database(driver). Because all holders share that one driver, a transaction opened through this
 * Transacter also covers statements issued through any of them.
 */
public interface Database : Transacter {
    public val accountProductAssociation_1_Queries: AccountProductAssociation_1_Queries

    public val account_1_Queries: Account_1_Queries

    public val agent_1_Queries: Agent_1_Queries

    public val balance_1_Queries: Balance_1_Queries

    public val cachedFile_1_Queries: CachedFile_1_Queries

    public val client_1_Queries: Client_1_Queries

    public val groupFlexibleProductAssociation_1_Queries: GroupFlexibleProductAssociation_1_Queries

    public val groupProductAssociation_1_Queries: GroupProductAssociation_1_Queries

    public val group_1_Queries: Group_1_Queries

    public val job_4_Queries: Job_4_Queries

    public val keycodeReservation_1_Queries: KeycodeReservation_1_Queries

    public val note_1_Queries: Note_1_Queries

    public val organization_2_Queries: Organization_2_Queries

    public val persistenceQueries: PersistenceQueries

    public val productVariant_1_Queries: ProductVariant_1_Queries

    public val product_1_Queries: Product_1_Queries

    public val prospect_1_Queries: Prospect_1_Queries

    public val recentAgent_1_Queries: RecentAgent_1_Queries

    public val registrationInputGroupAssociation_1_Queries: RegistrationInputGroupAssociation_1_Queries

    public val registrationInput_1_Queries: RegistrationInput_1_Queries

    public val salesRestriction_1_Queries: SalesRestriction_1_Queries

    public val stockUnitStatus_1_Queries: StockUnitStatus_1_Queries

    public val taskUpdate_1_Queries: TaskUpdate_1_Queries

    public val task_1_Queries: Task_1_Queries

    public val timeCache_1_Queries: TimeCache_1_Queries

    public val transaction_1_Queries: Transaction_1_Queries

    public val unitConditionOption_1_Queries: UnitConditionOption_1_Queries

    public val unit_1_Queries: Unit_1_Queries

    public val upgrade_1_Queries: Upgrade_1_Queries

    public val userAccountAssociation_1_Queries: UserAccountAssociation_1_Queries

    public val user_4_Queries: User_4_Queries

    /**
     * Code outside the seldeRen package reaches the implementation only through this companion,
     * and only through the two extension functions it calls.
     */
    public companion object {
        /**
         * Database(driver) forwards to the seldeRen newInstance extension, so this file never
         * names the implementation class. Each call builds a new instance over the given driver.
         */
        public operator fun invoke(driver: SqlDriver): Database =
                Database::class.newInstance(driver)

        /**
         * This is a getter rather than a stored value, yet every read returns the same
         * DatabaseImpl.Schema object. Its version number and its create and migrate steps are
         * defined there.
         */
        public val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = Database::class.getSchema()
    }
}
