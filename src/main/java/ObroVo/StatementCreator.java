/*
 * Turns query text into an executable statement object. createDescriptor handles command-level
 * parsing: type 1 is parsed into one or more statements, type 4 into a stored-procedure call, and
 * any other type fails. Each parsed expression then goes to createStatement, which picks a
 * statement class from the expression's shape, attaches connection and query, and prepares it. A
 * factory registered in the provider settings gets the first chance at both steps, and a non-null
 * result from it is returned directly.
 */
package ObroVo;

public class StatementCreator implements ColumnDescriptorFactory {
    @Override
    public CrmBaseStatement createDescriptor(CoreConnection conn, int preparedType, String queryString) throws Exception {
        CrmBaseStatement stmt = null;
        // A registered factory's statement is returned untouched, skipping the escaping,
        // parse-error check and setup below; a null result falls through to the built-in logic.
        ColumnDescriptorFactory factory = (ColumnDescriptorFactory)DynamicsCrmRegistry.settings.get(ProviderOption.StatementFactory, (Object)null);
        if (factory != null) {
            stmt = factory.createDescriptor(conn, preparedType, queryString);
            if (stmt != null) {
                return stmt;
            }
        }

        // Analyze-only mode is read before any parsing and later turns off the parse-error check.
        boolean analyze = conn.isAnalyzeOnly();
        // Without escaped SQL, backslashes are doubled so they reach the parser literally.
        if (!conn.getBoolean("EscapedSQL", true) && queryString != null) {
            StringBuilder buff = new StringBuilder();

            for(int i = 0; i < queryString.length(); ++i) {
                char c = queryString.charAt(i);
                if (c == '\\') {
                    buff.append('\\');
                }

                buff.append(c);
            }

            queryString = buff.toString();
        }

        QueryExpression exp = null;
        ValueResolver resolver = conn.getResolver();
        if (preparedType == 1) {
            QueryExpression[] expr = null;
            // Text is parsed unless the connection is in passthrough mode with ParseSql turned
            // off, in which case the whole string becomes one unparsed expression.
            if (!conn.isQueryPassthrough() || conn.getBool(ProviderOption.ParseSql, true)) {
                expr = QueryExpression.parseStatements(queryString, resolver);
            } else {
                expr = new QueryExpression[]{new QueryExpression(queryString, null, StatementType.UNPARSED)};
            }

            // No parsed statements leave stmt null, which ends in the invalid-statement error
            // below.
            if (expr.length == 1) {
                exp = expr[0];
                stmt = this.createDescriptorFor(conn, expr[0]);
            } else if (expr.length > 1) {
                // Several statements under passthrough with the multistatements feature go out as
                // one unparsed text; otherwise each gets its own statement, wrapped in a
                // StatementSequence whose query is the first expression.
                if (conn.isFeatureEnabled("multistatements") && conn.isQueryPassthrough()) {
                    exp = new QueryExpression(queryString, null, StatementType.UNPARSED);
                    stmt = this.createDescriptorFor(conn, exp);
                } else {
                    exp = expr[0];
                    CrmBaseStatement[] stmts = new CrmBaseStatement[expr.length];

                    for(int i = 0; i < stmts.length; ++i) {
                        stmts[i] = this.createDescriptorFor(conn, expr[i]);
                    }

                    stmt = new StatementSequence(conn, stmts);
                }
            }
        } else if (preparedType == 4) {
            stmt = new StoredProcedureStatement();
            // A braced call such as {call p(?)} is trimmed and unwrapped to call p(?) before
            // parsing; text without the braces becomes a raw stored-procedure expression, and
            // either way the statement is a StoredProcedureStatement.
            if (queryString != null && queryString.length() > 2 && queryString.trim().startsWith("{") && queryString.endsWith("}")) {
                queryString = queryString.trim();
                queryString = queryString.substring(1, queryString.length() - 1).trim();
                exp = QueryExpression.parseProcedureCall(queryString, resolver);
            } else {
                exp = new QueryExpression(queryString, null, StatementType.SP);
            }
        }

        if (stmt == null) {
            throw Messages.create("CDataStatement", "Invalid statement for the command type specified. " + queryString, new Object[0]);
        } else {
            // Parse errors surface only for full processing of parsed, non-procedure text;
            // analyze-only, passthrough and unparsed statements go ahead with whatever was parsed.
            if (!analyze && !conn.isQueryPassthrough() && !(exp.getStatement() instanceof UnparsedStatementNode)) {
                if (exp != null && exp.getParseError() != null && exp.getType() != StatementType.SP) {
                    throw exp.getParseError();
                }
            }

            // Connection, query and command type are set on the outer statement, which for several
            // statements is the sequence.
            stmt.setConnection(conn);
            stmt.setQuery(exp);
            stmt.commandType = preparedType;
            return stmt;
        }
    }

    @Override
    public CrmBaseStatement createDescriptorFor(CoreConnection conn, QueryExpression exp) throws Exception {
        // Delegates with standalone false, so ordinary SQL gets its specific statement class.
        return this.createStatement(conn, exp, false);
    }

    /**
     * When standalone is true, ordinary SQL that passes the earlier special forms and transaction
     * commands gets a generic CrmStatement, as session commands do.
     */
    public CrmBaseStatement createStatement(CoreConnection conn, QueryExpression exp, boolean standalone) throws Exception {
        boolean analyze = conn.isAnalyzeOnly();
        boolean allowUpdateGrams = conn.getBoolean("allowupdategrams", false);
        int statementKind = 0;
        CrmBaseStatement stmt = null;
        ColumnDescriptorFactory factory = (ColumnDescriptorFactory)DynamicsCrmRegistry.settings.get(ProviderOption.StatementFactory, (Object)null);
        if (factory != null) {
            stmt = factory.createDescriptorFor(conn, exp);
            if (stmt != null) {
                stmt.setMode(1);
                // A statement is prepared now unless bit 2 of its flags is set and PrepareAlways
                // is off.
                if (conn.isPrepareAlways() || (stmt.getFlags() & 2) == 0) {
                    stmt.prepare();
                }

                return stmt;
            }
        }

        // Checks run in a fixed order and the first hit wins: updategrams when allowed, then
        // transaction blocks, the replicate, session-init, cache and get-deleted forms, system
        // functions, analyze-only mode, and finally ordinary SQL.
        if (allowUpdateGrams && exp.getUpdategram() != null) {
            stmt = new UpdategramExecutor();
        } else if (exp.getTransactionBlock() == null || conn.getBool(ProviderOption.SupportTransaction, false)) {
            if (exp.getReplicate() != null) {
                stmt = new ReplicateStatement();
            } else if (exp.getSessionInit() != null) {
                stmt = new SessionInitTask();
            } else if (exp.getCheckCache() != null) {
                stmt = new CheckCacheStatement();
            } else if (exp.getGetDeleted() != null) {
                stmt = new GetDeletedStatement();
            } else if (exp.getLoadMemory() != null) {
                stmt = new LoadMemoryStatement();
            } else if (exp.getDropCache() != null) {
                stmt = new DropCacheStatement();
            } else if (hasSystemFunction(conn, exp)) {
                stmt = new MetadataCommand();
            } else if (analyze) {
                stmt = new AnalyzeStatement();
            } else if (statementKind == 0) {
                if (isTransactionCommand(exp)) {
                    stmt = new TransactionCommandStatement();
                } else if (!isSessionCommand(exp) && !standalone) {
                    // With autocache on, every non-union select is routed to CacheStatement ahead
                    // of the select branches below.
                    if (exp.getCache() != null || (exp.getSelect() != null && !exp.getSelect().isUnion() && conn.getBoolean("autocache", false))) {
                        stmt = new CacheStatement();
                    } else if (exp.getShow() != null) {
                        stmt = new ShowStatement();
                    } else if (exp.getSelect() != null) {
                        if (exp.getSelect().isUnion()) {
                            stmt = new UnionSelectStatement();
                        } else if (isScopeIdentityCall(exp, exp.getSelect().getTableName())) {
                            stmt = new IdentityFetchStatement();
                        } else if (conn.getBoolean("IncludeDualTable", false) && SystemCatalog.isDualTable((String)null, (String)null, exp.getSelect().getTableName())) {
                            stmt = new DualTableSource();
                        } else {
                            stmt = new SelectStatement();
                        }
                    } else if (exp.getUpdate() != null) {
                        stmt = new UpdateStatement();
                    } else if (exp.getInsertValues() != null) {
                        stmt = new InsertCommand();
                    } else if (exp.getDelete() != null) {
                        stmt = new DeleteCommand();
                    } else if (exp.getUpsert() != null) {
                        stmt = new BulkUpsertStatement();
                    } else if (exp.getMerge() != null) {
                        stmt = new MergeStatement();
                    } else if (exp.getCreateTable() != null) {
                        stmt = new CreateTableStatement();
                    } else if (exp.getDropTable() != null) {
                        stmt = new DropTableStatement();
                    } else if (exp.getAlterTable() != null) {
                        stmt = new AlterTableStatement();
                    } else if (exp.getCreateView() != null) {
                        // A LOCAL VIEW creation shares UpdateViewExecutor with update-view and
                        // refresh-view statements.
                        if (StringUtils.equalsIgnoreCase(exp.getCreateView().getViewType(), "LOCAL VIEW")) {
                            stmt = new UpdateViewExecutor();
                        } else {
                            stmt = new CreateViewStatement();
                        }
                    } else if (exp.getDropView() != null) {
                        stmt = new DropViewStatement();
                    } else if (exp.isProcedureCall()) {
                        stmt = new StoredProcedureStatement();
                    } else if (exp.getUpdateView() == null && exp.getRefreshView() == null) {
                        // With no view statement left, passthrough or unparsed text runs through
                        // SingleRowProcessor, any other parsed statement through
                        // ExpressionStatement, and no statement at all leaves stmt null.
                        if (conn.isQueryPassthrough() || exp.getStatement() instanceof UnparsedStatementNode) {
                            stmt = new SingleRowProcessor();
                        } else if (exp.getStatement() != null) {
                            stmt = new ExpressionStatement();
                        }
                    } else {
                        stmt = new UpdateViewExecutor();
                    }
                } else {
                    stmt = new CrmStatement();
                }
            }
        } else {
            stmt = new TransactionBlockStatement();
        }

        if (stmt == null) {
            // A stored parse error is thrown in preference to the generic message.
            if (exp.error != null) {
                throw exp.error;
            } else {
                throw Messages.create("CDataStatement", "Invalid statement for the command type specified. " + exp.getText(), new Object[0]);
            }
        } else {
            stmt.setConnection(conn);
            stmt.setQuery(exp);
            stmt.setMode(1);
            // Same preparation rule as for factory-built statements.
            if (conn.isPrepareAlways() || (stmt.getFlags() & 2) == 0) {
                stmt.prepare();
            }

            return stmt;
        }
    }

    /**
     * True only for a select whose qualified table name SystemCatalog lists as a system function;
     * a missing select, table or name gives false.
     */
    private static boolean hasSystemFunction(CoreConnection conn, QueryExpression exp) {
        if (exp.getSelect() == null) {
            return false;
        } else {
            TableName tableName = exp.getSelect().getTable();
            if (tableName == null) {
                return false;
            } else {
                TableName name = tableName.getQualified();
                String funcName = name.getName();
                if (!StringUtils.isNullOrEmpty(funcName) && SystemCatalog.isSystemFunction(name.getCatalog(), name.getSchema(), funcName)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Matches a select with an empty table name and exactly one function column named
     * SCOPE_IDENTITY in any case, as in SELECT SCOPE_IDENTITY().
     */
    private static boolean isScopeIdentityCall(QueryExpression exp, String tableName) {
        return tableName != null && tableName.equals("") && exp.getSelect() != null && exp.getSelect().getColumns().size() == 1 && exp.getSelect().getColumns().get(0) instanceof FunctionExpression && exp.getSelect().getColumns().get(0).getName().toUpperCase().equals("SCOPE_IDENTITY");
    }

    private static boolean isTransactionCommand(QueryExpression exp) {
        if (exp.getStatement() == null) {
            return false;
        } else {
            // a transaction command has no table: it is known by its command word
            String tableName = exp.getStatement() instanceof SqlCommand ? ((SqlCommand) exp.getStatement()).getCommand() : null;
            if (tableName != null) {
                return CommandNames.isTransactionCommand(tableName);
            } else {
                return false;
            }
        }
    }

    /**
     * Looks up the statement's table name in CommandNames; a missing statement or table name gives
     * false.
     */
    private static boolean isSessionCommand(QueryExpression exp) {
        if (exp.getStatement() == null) {
            return false;
        } else {
            String tableName = exp.getStatement().getTableName();
            if (tableName != null) {
                return CommandNames.isSessionCommand(tableName);
            } else {
                return false;
            }
        }
    }
}
