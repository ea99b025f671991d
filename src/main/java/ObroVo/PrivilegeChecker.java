/*
 * Decides whether a user may run a given statement kind. Two static tables map each statement kind
 * to a scope and to the privilege it requires. Kinds with system scope are checked against the
 * user record from the user store; kinds with table scope are checked against the table ACL. A
 * missing user or a missing ACL means access is denied. Instances are built only through create,
 * which sets the ACL right after construction.
 */
package ObroVo;

import java.util.HashMap;

class PrivilegeChecker
    {
        /**
         * scopeOf treats any kind absent from this map as system scope.
         */
        private static final HashMap<StatementKind, PrivilegeScope>
            scopeByType =
                new HashMap<StatementKind, PrivilegeScope>();

        /**
         * Privilege required for each kind; a kind absent here passes a null privilege to the
         * check.
         */
        private static final HashMap<StatementKind, Privilege>
            privilegeByType =
                new HashMap<StatementKind, Privilege>();

        private final UserStore store;
        /**
         * Set by create; while it is null, every table-scope check returns false.
         */
        private TableAcl tableAcl;

        /**
         * Table scope covers COM_FIELD_LIST, DELETE, INSERT, SHOW_COLUMNS, SHOW_TABLES, SELECT,
         * UPSERT, UPDATE, EXEC and DESCRIBE; every other kind listed here has system scope.
         */
        static
        {
            scopeByType.put(StatementKind.ALTER,
                PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.COM_FIELD_LIST,
                PrivilegeScope.TABLE);

            scopeByType.put(
                StatementKind.CREATE_DATABASE,
                PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.CREATE_USER,
               PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.CREATE_TABLE,
              PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.DROP,
              PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.DELETE,
              PrivilegeScope.TABLE);

            scopeByType.put(StatementKind.GRANT,
              PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.INSERT,
               PrivilegeScope.TABLE);

            scopeByType.put(StatementKind.REVOKE,
               PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.SHOW_COLUMNS,
               PrivilegeScope.TABLE);

            scopeByType.put(StatementKind.SHOW_TABLES,
               PrivilegeScope.TABLE);

            scopeByType.put(StatementKind.SHOW_OTHERS,
               PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.SELECT,
               PrivilegeScope.TABLE);

            scopeByType.put(StatementKind.SELECT_VARIABLE,
               PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.SET,
               PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.UPSERT,
               PrivilegeScope.TABLE);

            scopeByType.put(StatementKind.UPDATE,
               PrivilegeScope.TABLE);

            scopeByType.put(StatementKind.USE,
               PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.EXEC,
               PrivilegeScope.TABLE);

            scopeByType.put(StatementKind.OTHERS,
               PrivilegeScope.SYSTEM);

            scopeByType.put(StatementKind.DESCRIBE,
               PrivilegeScope.TABLE);

            // Several kinds share a privilege. GRANT and REVOKE need Grant_priv. UPSERT and UPDATE
            // need Update_priv. CREATE_DATABASE and CREATE_TABLE need Create_priv. COM_FIELD_LIST,
            // SHOW_COLUMNS, SHOW_TABLES, SELECT, SELECT_VARIABLE and DESCRIBE need Select_priv.
            privilegeByType.put(StatementKind.ALTER,
                Privilege.Alter_priv);

            privilegeByType.put(
                StatementKind.COM_FIELD_LIST,
                Privilege.Select_priv);

            privilegeByType.put(
                StatementKind.CREATE_DATABASE,
                Privilege.Create_priv);

            privilegeByType.put(
                StatementKind.CREATE_USER,
                Privilege.Create_user_priv);

            privilegeByType.put(
                StatementKind.CREATE_TABLE,
                Privilege.Create_priv);

            privilegeByType.put(StatementKind.DROP,
                Privilege.Drop_priv);

            privilegeByType.put(StatementKind.DELETE,
                Privilege.Delete_priv);

            privilegeByType.put(StatementKind.GRANT,
                Privilege.Grant_priv);

            privilegeByType.put(StatementKind.INSERT,
                Privilege.Insert_priv);

            privilegeByType.put(StatementKind.REVOKE,
                Privilege.Grant_priv);

            privilegeByType.put(
                StatementKind.SHOW_COLUMNS,
                Privilege.Select_priv);

            privilegeByType.put(
                StatementKind.SHOW_TABLES,
                Privilege.Select_priv);

            privilegeByType.put(
                 StatementKind.SHOW_OTHERS,
                 Privilege.Show_db_priv);

            privilegeByType.put(StatementKind.SELECT,
                 Privilege.Select_priv);

            privilegeByType.put(
                StatementKind.SELECT_VARIABLE,
                Privilege.Select_priv);

            // SET needs Super_priv, and SHOW_OTHERS, USE and OTHERS all need Show_db_priv.
            privilegeByType.put(StatementKind.SET,
                 Privilege.Super_priv);

            privilegeByType.put(StatementKind.UPSERT,
                 Privilege.Update_priv);

            privilegeByType.put(StatementKind.UPDATE,
                 Privilege.Update_priv);

            privilegeByType.put(StatementKind.USE,
                 Privilege.Show_db_priv);

            privilegeByType.put(StatementKind.EXEC,
                 Privilege.Execute_priv);

            privilegeByType.put(StatementKind.OTHERS,
                 Privilege.Show_db_priv);

            privilegeByType.put(
                StatementKind.DESCRIBE,
                Privilege.Select_priv);
        }

        /**
         * Private, so callers go through create, which also sets the ACL.
         */
        private PrivilegeChecker(UserStore storage)
        {
            store = storage;
        }

        protected Privilege getPrivilege(
            StatementKind type)
        {
            return privilegeByType.get(type);
        }

        private void setTableAcl(TableAcl acl)
        {
            tableAcl = acl;
        }

        public boolean hasPrivilege(
             String userName,  StatementKind type) throws Exception
        {
            // Example: SELECT has table scope, so the ACL is asked whether the user has
            // Select_priv, while GRANT has system scope, so the user record must match Grant_priv.
            // SELECT_VARIABLE has system scope yet is checked for Select_priv on the user record.
            if (scopeOf(type)
                == PrivilegeScope.SYSTEM)
            {
                AbstractNamedNode userNode = store.findUser(userName);

                // An unknown user is denied with false rather than an exception.
                if (null == userNode)
                {
                    return false;
                }

                return userNode.matches(
                    getPrivilege(type));
            }
            else
            {
                // Without an ACL, every table-scope kind is denied.
                if (null == tableAcl)
                {
                    return false;
                }

                return tableAcl.hasPrivilege(
                    userName, getPrivilege(type));
            }
        }

        public static PrivilegeChecker create(
            UserStore store, TableAcl tableAcl)
            throws Exception
        {
            PrivilegeChecker checker = new PrivilegeChecker(store);
            checker.setTableAcl(tableAcl);
            return checker;
        }

        private static PrivilegeScope scopeOf(
            StatementKind type)
        {
            // Any kind missing from the scope map, null included, defaults to SYSTEM.
            if (scopeByType.containsKey(type))
            {
                return scopeByType.get(type);
            }

            return PrivilegeScope.SYSTEM;
        }

        /**
         * SYSTEM sends the check to the user store, TABLE to the table ACL.
         */
        enum PrivilegeScope
        {
            SYSTEM,
            TABLE;
        }

    }
