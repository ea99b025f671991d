/*
 * Converts a parsed query (table, joins, select columns, WHERE, ORDER BY and GROUP BY) into a
 * fetch XML document string. toFetchXml writes the fetch root, marking it aggregate when the query
 * groups or selects an aggregate function, and buildEntity writes the root entity. buildEntityBody
 * fills that entity with attributes, a filter, orders and link-entities, and each link-entity
 * recurses into buildEntityBody for its joined table. Column metadata comes from the columnFilters
 * table, read under lower-cased table names, and supplies source column names, data types and
 * extra properties. The inner JoinIndex groups joins by the table they start from and reads link
 * columns out of their equality conditions, while mapName passes entity names through the optional
 * resolver.
 */
package ObroVo;

import java.util.Hashtable;

/**
 *
 * This class is designed to convert a query expression to an equivalent fetch
 * XML body.
 */
public class FetchXmlBuilder
{

	/**
	 * Connection settings; in the code shown they are read only by appendComparison, for the
	 * supportenhancedsql option.
	 */
	CoreConnection settings = null;
	/**
	 * Optional resolver for entity names; when it is null, mapName returns names unchanged.
	 */
	LogicalNameResolver nameMapper = null;

	/**
	 * Both references are stored as given and are the builder's only fields, so one instance can
	 * serve several toFetchXml calls.
	 */
	public FetchXmlBuilder(CoreConnection settings, LogicalNameResolver nameMapper)
	{
		this.settings = settings;
		this.nameMapper = nameMapper;
	}

	/**
	 * Produces the full document: the fetch root, one entity element, then the closing tag, with
	 * CRLF line breaks. The distinct flag is written as Java boolean text, so a DISTINCT query
	 * yields distinct="true" and any other query distinct="false". columnFilters is always read
	 * with lower-cased table names below.
	 */
	public String toFetchXml(QueryExpression2 query, Hashtable<String, ColumnFilter> columnFilters, QueryHandler aggregateFunctionHandler, boolean restrictColumnType) throws ConnectorException2
	{
		StringBuilder fetch = new StringBuilder();
		fetch.append("<fetch version=\"1.0\" output-format=\"xml-platform\" mapping=\"logical\" distinct=\"").append(query.isDistinct()).append("\"");
		// aggregate="true" is set when the query has a GROUP BY or any select column holds an
		// aggregate function at any depth of function nesting; buildAttributes repeats the same
		// test to choose groupby markup, so both stay consistent.
		if (hasAggregate(query, aggregateFunctionHandler))
		{
			fetch.append(" aggregate=\"true\"");
		}

		fetch.append(">").append("\r\n");

		// buildEntity returns the entity element without a trailing break, so the break added here
		// keeps the closing fetch tag on its own line.
		fetch.append(buildEntity(query, columnFilters, aggregateFunctionHandler, restrictColumnType)).append("\r\n");

		fetch.append("</fetch>");

		return fetch.toString();
	}

	/**
	 * Build the root entity element of the fetch XML.
	 */
	private String buildEntity(QueryExpression2 queryExpression, Hashtable<String, ColumnFilter> columnFilters, QueryHandler aggregateFunctionHandler, boolean restrictColumnType) throws ConnectorException2
	{
		StringBuilder entity = new StringBuilder();

		// One JoinIndex serves the whole recursion: it is handed down through buildEntityBody,
		// buildLinks and buildLinkEntity, so every nesting level sees the same grouping of joins
		// by the table they start from.
		JoinIndex joinIndex = new JoinIndex(queryExpression.getTable(), queryExpression.getJoins());
		// The constructor only groups joins, which needs no resolver; the resolver must be set
		// here before buildLinks runs, because resolveJoinTarget maps joined table names and
		// aliases through it.
		joinIndex.setNameMapper(nameMapper);
		// Entity Name
		String entityName = mapName(nameMapper, queryExpression.getTable().getName().toLowerCase());
		// The name was lower-cased before mapping, so without a resolver the element carries the
		// table name in lower case.
		entity.append("<entity name=\"").append(entityName).append("\">").append("\r\n");

		// Build the entity body
		entity.append(buildEntityBody(queryExpression.getTable(), joinIndex, queryExpression, columnFilters, aggregateFunctionHandler, restrictColumnType, false));

		entity.append("</entity>");

		return entity.toString();
	}

	/**
	 * Construct the XML of entity model.
	 */
	private String buildEntityBody(TableName currentEntity, JoinIndex joinIndex, QueryExpression2 queryExpression, Hashtable<String, ColumnFilter> columnFilters, QueryHandler aggregateFunctionHandler, boolean restrictColumnType, boolean isJoin) throws ConnectorException2
	{
		// Shared by the root entity and every link-entity: attributes first, then the filter, the
		// orders and finally nested link-entities, each part appended only when non-empty.
		StringBuilder entityBody = new StringBuilder();

		// Build entity attributes.
		String attributes = buildAttributes(queryExpression, columnFilters, aggregateFunctionHandler, currentEntity);
		if (!StringUtils.isNullOrEmpty(attributes))
		{
			entityBody.append(attributes);
		}

		AbstractTask filter = null;
		// isJoin is false only for the root call from buildEntity; buildLinkEntity passes true.
		if (isJoin)
		{
			// For a link-entity the ON condition of its join becomes the filter, found among the
			// joins indexed under the query's main table name by the joined table's qualified
			// name; null when none matches, which yields no filter.
			filter = joinIndex.findJoinCondition(queryExpression.getTableName(), currentEntity.getQualifiedName());
		}
		else
		{
			// The WHERE clause is placed only on the root entity, so its conditions on joined
			// tables appear there with entityname attributes rather than inside the link-entities.
			filter = queryExpression.getWhere();
		}

		// Conditions.
		String conditions = buildFilter(currentEntity, filter, columnFilters, restrictColumnType);
		if (!StringUtils.isNullOrEmpty(conditions))
		{
			entityBody.append(conditions).append("\r\n");
		}

		// Order
		String orders = buildOrders(queryExpression, currentEntity, columnFilters);
		// buildOrders emits only orders whose column belongs to currentEntity, so each order lands
		// inside the entity or link-entity that owns its column.
		if (!StringUtils.isNullOrEmpty(orders))
		{
			entityBody.append(orders).append("\r\n");
		}

		// link
		String links = buildLinks(currentEntity, joinIndex, queryExpression, columnFilters, aggregateFunctionHandler, restrictColumnType);
		// Recursion point: each join that starts from currentEntity becomes a link-entity whose
		// body is built by this same method.
		if (!StringUtils.isNullOrEmpty(links))
		{
			entityBody.append(links).append("\r\n");
		}

		return entityBody.toString();
	}

	/**
	 * Build the attribute elements of the current entity.
	 */
	private String buildAttributes(QueryExpression2 queryExpression, Hashtable<String, ColumnFilter> columnFilters, QueryHandler aggregateFunctionHandler, TableName currentEntity) throws ConnectorException2
	{
		// Is aggregate.
		boolean isMixed = FetchXmlBuilder.hasAggregate(queryExpression, aggregateFunctionHandler);

		// Collects attribute elements; in the star pass they are joined by CRLF without a trailing
		// break, in the per-column pass each one is followed by CRLF.
		StringBuilder attriubutes = new StringBuilder();
		// Set by any star in the select list before the table check below, so a star qualified
		// with another table also turns off the per-column pass for this entity.
		boolean allColumn = false;
		for (ColumnExpression aliasColumn : queryExpression.getColumns())
		{
			// Only star columns are handled in this first pass; named columns and functions wait
			// for the second.
			if (!(aliasColumn instanceof AllColumnsExpression))
			{
				continue;
			}
			allColumn = true;
			TableName table = aliasColumn.getTable();
			// An unqualified star applies to every entity; a qualified one only to the entity
			// whose alias or name matches, case-insensitively. Example: SELECT c.* adds columns
			// only under the entity aliased or named c.
			if (table != null && !StringUtils.equalsIgnoreCase(table.getAliasOrName(), currentEntity.getAliasOrName()))
			{
				continue;
			}

			// Every metadata column of the entity is offered to buildColumnAttribute, which
			// returns an empty string for columns it leaves out, such as reference columns other
			// than id or ids.
			ColumnFilter columnFilter = columnFilters.get(currentEntity.getName().toLowerCase());
			for (int i = 0; i < columnFilter.size(); i++)
			{
				ColumnMetadata column = columnFilter.getColumn(i);
				String columnAttribute = buildColumnAttribute(queryExpression, currentEntity, aliasColumn, column, columnFilter, isMixed);
				if (!StringUtils.isNullOrEmpty(columnAttribute))
				{
					// Joins non-empty results with CRLF so the block has no leading or trailing
					// break.
					if (attriubutes.length() > 0)
					{
						attriubutes.append("\r\n").append(columnAttribute);
					}
					else
					{
						attriubutes.append(columnAttribute);
					}
				}
			}
		}
		// Per-column pass, reached only when no star was selected: each select column is assigned
		// to a table and built when that table is currentEntity.
		if (!allColumn)
		{
			// Tracks lookup, customer and owner source columns already emitted for this entity, so
			// two logical columns that share one source column yield a single attribute.
			Hashtable<String, String> doneLookups = new Hashtable<String, String>();

			for (ColumnExpression column : queryExpression.getColumns())
			{
				TableName columnTable = column.getTable();
				if (columnTable != null)
				{
					// A qualified column is resolved to the query's own TableName object, which
					// carries the alias and name used below.
					columnTable = queryExpression.findTable(columnTable.getQualifiedName());
				}
				else
				{
					// An unqualified function takes the table of its first argument when that
					// argument is a column reference, so SUM(o.amount) is built under the table of
					// o.
					if (column instanceof FunctionExpression)
					{
						FunctionExpression function = (FunctionExpression) column;
						ValueExpression functionValue = function.getArguments().size() > 0 ? function.getArguments().get(0) : null;
						if (functionValue instanceof ColumnReference)
						{
							columnTable = queryExpression.findTable(((ColumnReference) functionValue).getTableName());
						}
					}

					if (columnTable == null)
					{
						// Anything else unqualified, including a function with no arguments or a
						// non-column first argument, belongs to the main table.
						columnTable = queryExpression.getTable();
					}
				}

				// Matching is by table name, not alias, case-insensitively.
				if (!StringUtils.equalsIgnoreCase(columnTable.getName(), currentEntity.getName()))
				{
					continue;
				}

				// isMixed is passed into the parameter named restrictColumnType, so groupby markup
				// for plain columns follows whether the query aggregates.
				String attribute = buildAggregateAttribute(queryExpression, column, currentEntity, aggregateFunctionHandler, columnFilters, isMixed, doneLookups);
				if (!StringUtils.isNullOrEmpty(attribute))
				{
					attriubutes.append(attribute).append("\r\n");
				}
			}
		}
		return attriubutes.toString();
	}

	/**
	 * Build the extra attributes for combine column.
	 */
	private String buildExtraCombineAttributes(QueryExpression2 queryExpression, ColumnExpression column, TableName currentEntity, String logicalName, ColumnFilter columnFilter) throws ConnectorException2
	{
		// Each key listed in the column's ExtraCombineKey property becomes an extra attribute,
		// preceded by CRLF, carrying the key under an alias built from the ExtraCombineKey_
		// prefix.
		StringBuilder extraCombinKeyAttributes = new StringBuilder();
		// For extracombinekey
		String extraCombineKey = columnFilter.getProperty(logicalName, "ExtraCombineKey");
		// The property is split on commas. Example: a value of "k1,k2" in a single-table query
		// yields aliases ExtraCombineKey_k1 and ExtraCombineKey_k2.
		String[] columns = StringUtils.split(extraCombineKey, ",");
		for (int i = 0; i < columns.length; i++)
		{
			String logicName = columns[i];
			// A single-table query uses the bare prefixed alias and skips empty names; a
			// multi-table query qualifies the alias with a table.
			if (!queryExpression.isMultiTable())
			{
				if (!StringUtils.isNullOrEmpty(logicName))
				{
					String aliasName = "ExtraCombineKey_" + logicName;
					extraCombinKeyAttributes.append("\r\n").append("<attribute name=\"").append(logicName).append("\" alias=\"").append(aliasName).append("\"/>");
				}
			}
			else
			{
				// The qualifier is the column's own table when it has one, otherwise the entity
				// being built; the alias is its qualified name, a dot, then ExtraCombineKey_ and
				// the key.
				TableName actualTable = null;
				if (column.getTable() == null)
				{
					actualTable = currentEntity;
				}
				else
				{
					actualTable = column.getTable();
				}

				String aliasName = StringUtils.format("{0}.ExtraCombineKey_{1}", new String[] { actualTable.getQualifiedName(), logicName });
				extraCombinKeyAttributes.append("\r\n").append("<attribute name=\"").append(logicName).append("\" alias=\"").append(aliasName).append("\"/>");
			}
		}

		return extraCombinKeyAttributes.toString();
	}

	/**
	 * Generate the attribute string for currentColumn under the specified
	 * currentEntity.
	 */
	private String buildColumnAttribute(QueryExpression2 queryExpression, TableName currentEntity, ColumnExpression aliasColumn, ColumnMetadata currentColumn, ColumnFilter columnFilter, boolean isMixed) throws ConnectorException2
	{
		// Builds one column's attributes for the star pass from its metadata; an empty string
		// means the column is left out of the fetch.
		String logicName = currentColumn.getColumnName();

		StringBuilder columnAttribute = new StringBuilder();

		// Source column name and type.
		String sourceColumn = columnFilter.getProperty(logicName, "sourceColumnName");
		// internalcolumnname supplies the alias used for groupby markup when the query aggregates.
		String logicColumnName = columnFilter.getProperty(logicName, "internalcolumnname");
		String sourceType = columnFilter.getProperty(logicName, "DataSourceDataType");
		// Columns without a source column name or a data source type in the metadata are skipped
		// entirely.
		if (sourceColumn == null || sourceType == null)
		{
			return columnAttribute.toString();
		}

		// A non-empty referenceName limits the column to the id forms; see the check below.
		String referenceName = columnFilter.getProperty(logicName, "referenceName");

		String[] attributes = null;
		// MappingAttribute
		String mappingAttribute = currentColumn.getProperty("MappingAttribute");
		// MappingAttribute lists source attributes separated by semicolons; with two or more
		// entries, each is emitted on its own instead of the source column.
		if (!StringUtils.isNullOrEmpty(mappingAttribute))
		{
			attributes = StringUtils.split(mappingAttribute, true, ";");
		}

		// No mapping or a single mapped entry: one attribute named by the source column, so a
		// single mapped name is not itself used.
		if (attributes == null || attributes.length == 1)
		{
			String attributeName = sourceColumn;
			boolean useAlternateKey = false;
			String alternateKey = columnFilter.getProperty(logicName, AttributeNames.ALTERNATE_KEY);
			// With the alternate-key flag set, the attribute reads the alternate column instead of
			// the source column and is aliased as the lower-cased logical name followed by
			// AttributeNames.ALTERNATE_KEY.
			if (StringUtils.toBoolean(alternateKey, false))
			{
				useAlternateKey = true;
				attributeName = columnFilter.getProperty(logicName, AttributeNames.ALTERNATE_COLUMN);
			}

			if (!StringUtils.isNullOrEmpty(referenceName))
			{
				// Only the id and ids reference forms, in any case, produce an attribute; any
				// other reference name drops the column by returning an empty string.
				if (StringUtils.equalsIgnoreCase(referenceName, "id") || StringUtils.equalsIgnoreCase(referenceName, "ids"))
				{
					columnAttribute.append("<attribute name=\"").append(attributeName).append("\"");
				}
				else
				{
					return "";
				}
			}
			else
			{
				columnAttribute.append("<attribute name=\"").append(attributeName).append("\"");
			}
			// Process mixed mode
			if (useAlternateKey)
			{
				String customSourceColumn = logicName.toLowerCase() + AttributeNames.ALTERNATE_KEY;
				columnAttribute.append(" alias=\"").append(customSourceColumn.toLowerCase()).append("\"");
			}

			// In an aggregate query every selected plain column is grouped, so it gets
			// groupby="true" aliased by its internal column name.
			if (isMixed)
			{
				columnAttribute.append(" groupby=\"true\" alias=\"").append(logicColumnName).append("\"");
			}
			columnAttribute.append("/>");
		}
		else
		{
			// Each mapped attribute ends with CRLF and, in an aggregate query, is grouped under an
			// alias equal to its own name. Example: MappingAttribute "a;b" yields two attribute
			// elements, a and b.
			for (int i = 0; i < attributes.length; i++)
			{
				columnAttribute.append("<attribute name=\"").append(attributes[i]).append("\"");
				if (isMixed)
				{
					columnAttribute.append(" groupby=\"true\" alias=\"").append(attributes[i]).append("\"");
				}
				columnAttribute.append("/>\r\n");
			}
		}

		// For extracombinekey
		if (!StringUtils.isNullOrEmpty(columnFilter.getProperty(logicName, "ExtraCombineKey")))
		{
			// Extra combine-key attributes follow the column's own attributes; the star expression
			// is passed as the column, so in a multi-table query the alias is qualified by the
			// star's table or else by the current entity.
			String extraCombineKeyAttribute = buildExtraCombineAttributes(queryExpression, aliasColumn, currentEntity, logicName, columnFilter);
			if (!StringUtils.isNullOrEmpty(extraCombineKeyAttribute))
			{
				columnAttribute.append(extraCombineKeyAttribute);
			}
		}

		// A source column named objectid also pulls in objecttypecode, appended directly after
		// without a line break.
		if (StringUtils.equalsIgnoreCase(sourceColumn, "objectid"))
		{
			columnAttribute.append("<attribute name=\"objecttypecode\"/>");
		}
		return columnAttribute.toString();
	}

	/**
	 * Generate the aggregate columns of schemaTable from his meta data table.
	 */
	private String buildAggregateAttribute(QueryExpression2 queryExpression, ColumnExpression selectColumn, TableName schemaTable, QueryHandler aggregateFunctionHandler, Hashtable<String, ColumnFilter> columnFilters, boolean restrictColumnType,
										   Hashtable<String, String> doneLookups) throws ConnectorException2
	{
		// Builds the attribute elements for one select column, plain or aggregate, under
		// schemaTable; unqualified columns are resolved against the main table held in joinTable.
		TableName joinTable = queryExpression.getTable();

		ColumnExpression column = selectColumn;
		// Stays null for plain columns; for an aggregate it holds the fetch aggregate name chosen
		// below, which decides between the aggregate and the groupby branches.
		String functionName = null;

		if (selectColumn instanceof FunctionExpression)
		{
			FunctionExpression function = (FunctionExpression) selectColumn;
			// Only functions the handler recognises as aggregates are unwrapped; any other
			// function is built from its own name and alias below.
			boolean isAggregateFun = aggregateFunctionHandler.matches(function.getTable(), function);
			if (isAggregateFun)
			{
				// Aggregates take exactly one argument; zero, several or a null list raise an
				// error.
				if (function.getArguments() == null || function.getArguments().size() != 1)
				{
					throw new ConnectorException2("", "The count of the parameters must be 1.");
				}
				ValueExpression parameter = function.getArguments().get(0);
				functionName = function.getName();
				if (StringUtils.equalsIgnoreCase("count_distinct", functionName) && parameter instanceof AllColumnsExpression)
				{
					throw new ConnectorException2("", "* is invalid for the COUNT_DISTINCT function.");
				}
				else if (parameter instanceof AllColumnsExpression)
				{
					// An aggregate over a star is rewritten to the first key column of the main
					// table's metadata, so COUNT(*) counts that column; if no key column exists
					// the function expression itself stays as the column.
					ColumnFilter columnFilter = lookupMetadata(columnFilters, joinTable);
					for (int i = 0; i < columnFilter.size(); i++)
					{
						if (columnFilter.isKeyColumn(i))
						{
							String logicName = columnFilter.getColumnName(i);
							column = new ColumnReference(logicName);
							break;
						}
					}
				}
				else if (parameter instanceof ColumnReference)
				{
					// A column argument is aggregated directly.
					column = (ColumnReference) parameter;
				}
				else
				{
					throw CoreExceptions.newError("", "The parameters of aggregate function is invalid.");
				}
				// FetchXML counts rows (count) or the values of a column (countcolumn)
				if (StringUtils.equalsIgnoreCase("count", functionName) && !(parameter instanceof AllColumnsExpression))
				{
					// Example: COUNT(DISTINCT name) becomes count_distinct and COUNT(name) becomes
					// countcolumn, while COUNT(*) keeps count.
					functionName = function.getOptions() != null && function.getOptions().isDistinct() ? "count_distinct" : "countcolumn";
				}

			}
		}

		TableName table = column.getTable();
		// The column's alias is looked up among the select columns, so a name that is really a
		// select alias resolves to the column it stands for.
		ColumnExpression resolvedColumn = queryExpression.findColumn(table == null ? null : table.getAliasOrName(), column.getAlias());

		// The resolved column replaces the original only when it is a column reference naming a
		// different table or column; otherwise the original expression is kept with its own alias.
		if (resolvedColumn instanceof ColumnReference
			&& (!StringUtils.equalsIgnoreCase(column.getTableName(), resolvedColumn.getTableName()) || !StringUtils.equalsIgnoreCase(column.getName(), resolvedColumn.getName())))
		{
			column = resolvedColumn;
		}

		StringBuilder columnAttribute = new StringBuilder();
		if (column instanceof ColumnExpression)
		{
			// Unqualified columns belong to the main table; qualified ones are resolved through
			// findTable by alias or name.
			table = column.getTable();
			if (table == null)
			{
				table = joinTable;
			}
			else
			{
				table = queryExpression.findTable(table.getAliasOrName());
			}

			ColumnFilter columnFilter = lookupMetadata(columnFilters, table);
			String logicName = column.getName();
			// A column missing from the metadata, or a table without metadata, produces an empty
			// string.
			if (columnFilter != null && columnFilter.hasColumn(logicName))
			{
				String sourceColumn = columnFilter.getProperty(logicName, "sourcecolumnname");
				String mappingAttribute = columnFilter.getProperty(logicName, "MappingAttribute");
				String logicColumnName = columnFilter.getProperty(logicName, "internalcolumnname");
				String sourceType = columnFilter.getProperty(logicName, "DataSourceDataType");

				// Lookup, customer and owner columns are emitted once per source column for this
				// entity; later select columns mapping to the same source column return an empty
				// string. The source column name also becomes the groupby alias fallback.
				if (StringUtils.equalsIgnoreCase(sourceType, "lookup")
					|| StringUtils.equalsIgnoreCase(sourceType, "customer")
					|| StringUtils.equalsIgnoreCase(sourceType, "owner"))
				{
					if (doneLookups.containsKey(sourceColumn))
					{
						return "";
					}
					doneLookups.put(sourceColumn, sourceColumn);
					logicColumnName = sourceColumn;
				}

				boolean useAlternateKey = false;
				String[] attributes = null;
				// MappingAttribute
				if (!StringUtils.isNullOrEmpty(mappingAttribute))
				{
					attributes = StringUtils.split(mappingAttribute, true, ";");
				}

				// No mapping, or a single mapped entry, yields one attribute named by the source
				// column; two or more entries take the per-attribute branch at the end.
				if (StringUtils.isNullOrEmpty(mappingAttribute) || attributes.length == 1)
				{
					// Without a source column name and type nothing is written for this column.
					if (sourceColumn != null && sourceType != null)
					{
						String attributeName = sourceColumn;
						String alternateKey = columnFilter.getProperty(logicName, AttributeNames.ALTERNATE_KEY);
						// The alternate-key flag swaps the attribute name for the alternate column
						// and marks the alias with AttributeNames.ALTERNATE_KEY below.
						if (StringUtils.toBoolean(alternateKey, false))
						{
							useAlternateKey = true;
							attributeName = columnFilter.getProperty(logicName, AttributeNames.ALTERNATE_COLUMN);
						}
						columnAttribute = columnAttribute.append("<attribute name=\"").append(attributeName).append("\"");

						// Aggregate branch: the alias is the select column's label in lower case.
						// Example: MAX(x) labelled m writes alias="m" aggregate="max";
						// COUNT(DISTINCT e) labelled total writes alias="total"
						// aggregate="countcolumn" distinct="true".
						if (functionName != null)
						{
							String aliasName = selectColumn.getLabel();
							columnAttribute.append(" alias=\"").append(aliasName.toLowerCase()).append("\"");

							if (StringUtils.equalsIgnoreCase("count_distinct", functionName))
							{
								columnAttribute.append(" aggregate=\"countcolumn\" distinct=\"true\"");
							}
							else
							{
								columnAttribute.append(" aggregate=\"").append(functionName.toLowerCase()).append("\"");
							}
							columnAttribute.append("/>");
						}
						else
						{
							// Alias name.
							String aliasName = null;
							// Plain branch: the alias is the column's own alias, else the
							// lower-cased logical name when a single MappingAttribute is set, else
							// table.logicalname in multi-table queries; a single-table column
							// without alias gets none.
							if (column.hasAlias())
							{
								aliasName = column.getAlias();
							}

							// Example: alias n on an alternate-key column becomes n followed by
							// AttributeNames.ALTERNATE_KEY; without an alias the lower-cased
							// logical name takes its place.
							if (useAlternateKey)
							{
								if (!StringUtils.isNullOrEmpty(aliasName))
								{
									aliasName = aliasName + AttributeNames.ALTERNATE_KEY;
								}
								else
								{
									aliasName = logicName.toLowerCase() + AttributeNames.ALTERNATE_KEY;
								}
							}

							if (!StringUtils.isNullOrEmpty(aliasName))
							{
								columnAttribute.append(" alias=\"").append(aliasName.toLowerCase()).append("\"");
							}
							else if (!StringUtils.isNullOrEmpty(mappingAttribute))
							{
								columnAttribute.append(" alias=\"").append(logicName.toLowerCase()).append("\"");
							}
							else
							{
								// Example: column name of the table aliased c in a join query gets
								// alias c.name, lower-cased.
								if (queryExpression.isMultiTable())
								{
									aliasName = StringUtils.format("{0}.{1}", new String[] { table.getAliasOrName().toLowerCase(), logicName });
									columnAttribute.append(" alias=\"").append(aliasName.toLowerCase()).append("\"");
								}
							}

							// In an aggregate query plain columns are grouped; datetime columns
							// are grouped by fiscal period, and a column still without alias is
							// aliased by its internal column name, or by its source column for
							// lookup types.
							if (restrictColumnType)
							{
								columnAttribute.append(" groupby=\"true\"");
								if (StringUtils.equalsIgnoreCase(sourceType, "datetime"))
								{
									columnAttribute.append(" dategrouping=\"fiscal-period\"");
								}
								if (StringUtils.isNullOrEmpty(aliasName))
								{
									columnAttribute.append(" alias=\"").append(logicColumnName.toLowerCase()).append("\"");
								}
							}
							columnAttribute.append("/>");
						}

						// For extracombinekey (an aggregated column counts the records: it has no key to combine)
						if (functionName == null && !StringUtils.isNullOrEmpty(columnFilter.getProperty(logicName, "ExtraCombineKey")))
						{
							// Passes the original select column, not the resolved one, and
							// schemaTable, to qualify the extra keys' aliases.
							String extraCombineKeyAttribute = buildExtraCombineAttributes(queryExpression, selectColumn, schemaTable, logicName, columnFilter);
							if (!StringUtils.isNullOrEmpty(extraCombineKeyAttribute))
							{
								columnAttribute.append(extraCombineKeyAttribute);
							}
						}

						// objectid again pulls in objecttypecode.
						if (StringUtils.equalsIgnoreCase(sourceColumn, "objectid"))
						{
							columnAttribute.append("<attribute name=\"objecttypecode\"/>");
						}
					}
				}
				else
				{
					// Per-attribute branch for two or more mapped attributes; the alternate-key
					// handling of the single-attribute branch does not apply here.
					for (int i = 0; i < attributes.length; i++)
					{
						String attribute = attributes[i];
						columnAttribute.append("<attribute name=\"").append(attributes[i]).append("\"");

						String aliasName = null;
						// In a multi-table query each mapped attribute is aliased table.attribute
						// in lower case.
						if (queryExpression.isMultiTable())
						{
							aliasName = StringUtils.format("{0}.{1}", new String[] { table.getAliasOrName().toLowerCase(), attribute });
							columnAttribute.append(" alias=\"").append(aliasName.toLowerCase()).append("\"");
						}

						// Aggregates write the aggregate attribute without a trailing break; plain
						// attributes end with CRLF.
						if (functionName != null)
						{
							columnAttribute.append(" alias=\"").append(attribute).append("\"");
							if (StringUtils.equalsIgnoreCase("count_distinct", functionName))
							{
								columnAttribute.append(" aggregate=\"countcolumn\" distinct=\"true\"");
							}
							else
							{
								columnAttribute.append(" aggregate=\"").append(functionName.toLowerCase()).append("\"");
							}
							columnAttribute.append("/>");
						}
						else
						{
							if (restrictColumnType)
							{
								columnAttribute.append(" groupby=\"true\"");
								if (StringUtils.equalsIgnoreCase(sourceType, "datetime"))
								{
									columnAttribute.append(" dategrouping=\"fiscal-period\"");
								}
								if (StringUtils.isNullOrEmpty(aliasName))
								{
									columnAttribute.append(" alias=\"").append(attribute.toLowerCase()).append("\"");
								}
							}
							columnAttribute.append("/>\r\n");
						}
						// The objectid check here looks at each mapped attribute name.
						if (StringUtils.equalsIgnoreCase(attribute, "objectid"))
						{
							columnAttribute.append("<attribute name=\"objecttypecode\"/>");
						}
					}
				}
			}
		}
		return columnAttribute.toString();
	}

	/**
	 * Build the order string
	 *
	 * @param queryExpression
	 *            The query schema table.
	 * @param currentEntity
	 *            The current entity model.
	 * @param columnFilters
	 *            The column filters of the query in CRM.
	 * @throws ConnectorException2
	 * @return The order string.
	 */
	private String buildOrders(QueryExpression2 queryExpression, TableName currentEntity, Hashtable<String, ColumnFilter> columnFilters) throws ConnectorException2
	{
		// Produces one order element per ORDER BY column reference that belongs to currentEntity;
		// expressions other than column references are ignored.
		StringBuilder orders = new StringBuilder();
		// Order by.
		if (queryExpression.getOrderBy().size() > 0)
		{
			for (int i = 0; i < queryExpression.getOrderBy().size(); i++)
			{
				OrderItem order = queryExpression.getOrderBy().get(i);
				ValueExpression column = order.getExpression();
				if (column instanceof ColumnReference)
				{
					ColumnReference orderColumn = (ColumnReference) column;
					// An unqualified order column is taken as belonging to the main table.
					TableName columnPrefix = orderColumn.getTable();
					if (columnPrefix == null)
					{
						columnPrefix = queryExpression.getTable();
					}

					ColumnFilter columnFilter = null;
					columnFilter = lookupMetadata(columnFilters, currentEntity);

					// With the main table known, columnPrefix is not null here, so the test
					// reduces to: metadata exists for currentEntity and the order column's
					// alias-or-name equals the entity's alias-or-name, case-insensitively.
					if (columnFilter != null && (columnPrefix == null && StringUtils.equalsIgnoreCase(currentEntity.getName(), queryExpression.getTable().getName()) || StringUtils.equalsIgnoreCase(columnPrefix.getAliasOrName(), currentEntity.getAliasOrName())))
					{
						if (queryExpression.getGroupBy().size() > 0) // Added the order when the order column is a alias name.
						{
							// With grouping, ordering uses an alias: an order name that is a
							// group-by column, or that findColumn resolves to a function, is
							// written as order alias; other order columns are dropped. Example:
							// ORDER BY total DESC with total = COUNT(*) gives alias="total"
							// descending="true".
							if (containsOrderAlias(queryExpression.getGroupBy(), order) || queryExpression.findColumn(null, orderColumn.getName()) instanceof FunctionExpression)
							{
								orders.append("<order alias=\"").append(orderColumn.getName().toLowerCase()).append("\" descending=\"").append(order.getSortOrder() == SortOrder.Asc ? "false\"" : "true\"").append("/>").append("\r\n");
							}
						}
						else
						{
							// Without grouping, the order name is resolved to a logical column,
							// directly or through a select alias, and written as its source
							// column. Example: SELECT name AS n ... ORDER BY n orders by the
							// SourceColumnName of name.
							String alias = findSourceAlias(queryExpression, orderColumn, columnFilter);
							String sourceColumn = columnFilter.getProperty(alias, "SourceColumnName");

							// Only SortOrder.Asc writes descending="false"; every other sort order
							// writes true.
							orders.append("<order attribute=\"").append(sourceColumn).append("\" descending=\"").append(order.getSortOrder() == SortOrder.Asc ? "false\"" : "true\"").append("/>").append("\r\n");
						}
					}
				}
			}
		}
		return orders.toString();
	}

	private String buildFilter(TableName currentEntity, AbstractTask filterExpression, Hashtable<String, ColumnFilter> columnFilters, boolean restrictColumnType) throws ConnectorException2
	{
		// Wraps the condition tree in one outer filter element; no filter is written when there is
		// no expression or it yields no conditions.
		StringBuilder filter = new StringBuilder();
		// Where
		if (filterExpression != null)
		{
			String conditions = buildCondition(filterExpression, columnFilters, currentEntity, restrictColumnType);
			if (!StringUtils.isNullOrEmpty(conditions))
			{
				filter.append("<filter>").append("\r\n");
				filter.append(conditions);
				filter.append("</filter>");
			}
		}
		return filter.toString();
	}

	/**
	 * Build the conditions of to fetch xml string from criteria.
	 *
	 * @param criteria
	 *            The criteria of the table.
	 * @param columnFilters
	 *            The column filters of the query in CRM.
	 * @param table
	 *            The source table of the criteria.
	 * @param restrictColumnType
	 *            Restrict the column type or not.
	 * @return The conditions of the query.
	 * @throws ConnectorException2
	 *             Thrown when current version does not support the expression
	 *             types
	 */
	private String buildCondition(ValueExpression criteria, Hashtable<String, ColumnFilter> columnFilters, TableName table, boolean restrictColumnType) throws ConnectorException2
	{
		// Walks the expression tree recursively: logical nodes become nested filter elements,
		// comparisons become condition elements through appendComparison, and any other node type
		// contributes nothing.
		StringBuilder conditions = new StringBuilder();
		// Logical expression filter.
		if (criteria instanceof LogicalFilter)
		{
			LogicalFilter logicalCondition = (LogicalFilter) criteria;
			// Only And and Or are mapped; any other operator leaves the filter type empty.
			String operator = "";
			switch (logicalCondition.getOperator())
			{
			case And:
				operator = "and";
				break;
			case Or:
				operator = "or";
				break;
			default:
				break;
			}
			// Condition is a logical expression
			boolean isFilterGroup = true;
			// isFilterGroup is fixed at true, so every logical node gets its own filter element,
			// even when a child yields nothing. Example: a = 1 AND (b = 2 OR c = 3) gives an
			// and-filter holding one condition and an or-filter.
			if (isFilterGroup)
			{
				conditions.append("<filter type=\"" + operator + "\">\r\n");
			}
			// Left is built before right, keeping the source order of the conditions.
			if (logicalCondition.getLeft() != null)
			{
				String leftConditions = buildCondition(logicalCondition.getLeft(), columnFilters, table, restrictColumnType);
				if (!StringUtils.isNullOrEmpty(leftConditions))
				{
					conditions.append(leftConditions);
				}
			}
			if (logicalCondition.getRight() != null)
			{
				String rightConditions = buildCondition(logicalCondition.getRight(), columnFilters, table, restrictColumnType);
				if (!StringUtils.isNullOrEmpty(rightConditions))
				{
					conditions.append(rightConditions);
				}
			}

			if (isFilterGroup)
			{
				conditions.append("</filter>\r\n");
			}
		}
		// Comparison expression filter.
		else if (criteria instanceof ComparisonCondition)
		{
			ComparisonCondition comparison = (ComparisonCondition) criteria;
			// The operator text is upper-cased, so like and Like match LIKE; an operator not
			// listed leaves the fetch operator empty.
			String sqlOperator = comparison.getOperatorText().toUpperCase();
			String operator = "";

			if (sqlOperator.equals("="))
			{
				operator = "eq";
			}
			else if (sqlOperator.equals(">="))
			{
				operator = "ge";
			}
			else if (sqlOperator.equals("<>") || sqlOperator.equals("!="))
			{
				operator = "ne";
			}
			else if (sqlOperator.equals("<="))
			{
				operator = "le";
			}
			else if (sqlOperator.equals("<"))
			{
				operator = "lt";
			}
			else if (sqlOperator.equals(">"))
			{
				operator = "gt";
			}
			else if (sqlOperator.equals("LIKE"))
			{
				operator = "like";
			}
			else if (sqlOperator.equals("NOT LIKE"))
			{
				operator = "not-like";
			}
			else if (sqlOperator.equals("IN"))
			{
				operator = "in";
			}
			else if (sqlOperator.equals("NOT IN"))
			{
				operator = "not-in";
			}
			else if (sqlOperator.equals("BETWEEN"))
			{
				operator = "between";
			}
			else if (sqlOperator.equals("NOT BETWEEN"))
			{
				operator = "not-between";
			}
			else if (sqlOperator.equals("BEGINSWITH"))
			{
				operator = "begins-with";
			}
			else if (sqlOperator.equals("NOT BEGINSWITH"))
			{
				operator = "not-begin-with";
			}
			else if (sqlOperator.equals("ENDSWITH"))
			{
				operator = "ends-with";
			}
			else if (sqlOperator.equals("NOT ENDSWITH"))
			{
				operator = "not-end-with";
			}
			else if (sqlOperator.equals("IS"))
			{
				operator = "null";
			}
			else if (sqlOperator.equals("IS NOT"))
			{
				operator = "not-null";
			}
			appendComparison(conditions, comparison, table, operator, columnFilters, restrictColumnType);
		}
		// Negated comparison condition.
		else if (criteria instanceof NegatedComparison)
		{
			// A negated comparison maps each SQL operator to its complement: = to ne, >= to lt, <=
			// to gt, LIKE to not-like, IN to not-in, IS to not-null, and so on. The inner
			// condition is cast to ComparisonCondition, so any other type fails with a
			// ClassCastException.
			ComparisonCondition comparison = (ComparisonCondition) ((NegatedComparison) criteria).getCondition();
			String sqlOperator = comparison.getOperatorText().toUpperCase();
			String operator = "";

			if (sqlOperator.equals("="))
			{
				operator = "ne";
			}
			else if (sqlOperator.equals(">="))
			{
				operator = "lt";
			}
			else if (sqlOperator.equals("<>") || sqlOperator.equals("!="))
			{
				operator = "eq";
			}
			else if (sqlOperator.equals("<="))
			{
				operator = "gt";
			}
			else if (sqlOperator.equals("<"))
			{
				operator = "ge";
			}
			else if (sqlOperator.equals(">"))
			{
				operator = "le";
			}
			else if (sqlOperator.equals("LIKE"))
			{
				operator = "not-like";
			}
			else if (sqlOperator.equals("NOT LIKE"))
			{
				operator = "like";
			}
			else if (sqlOperator.equals("IN"))
			{
				operator = "not-in";
			}
			else if (sqlOperator.equals("NOT IN"))
			{
				operator = "in";
			}
			else if (sqlOperator.equals("BETWEEN"))
			{
				operator = "not-between";
			}
			else if (sqlOperator.equals("NOT BETWEEN"))
			{
				operator = "between";
			}
			else if (sqlOperator.equals("BEGINSWITH"))
			{
				operator = "not-begin-with";
			}
			else if (sqlOperator.equals("NOT BEGINSWITH"))
			{
				operator = "begins-with";
			}
			else if (sqlOperator.equals("ENDSWITH"))
			{
				operator = "not-end-with";
			}
			else if (sqlOperator.equals("NOT ENDSWITH"))
			{
				operator = "ends-with";
			}
			else if (sqlOperator.equals("IS"))
			{
				operator = "not-null";
			}
			else if (sqlOperator.equals("IS NOT"))
			{
				operator = "null";
			}
			appendComparison(conditions, comparison, table, operator, columnFilters, restrictColumnType);
		}

		return conditions.toString();
	}

	private void appendComparison(StringBuilder conditions, ComparisonCondition comparison, TableName table, String operator, Hashtable<String, ColumnFilter> columnFilters,
			boolean restrictColumnType) throws ConnectorException2
	{
		// The SQL operator is re-read from the comparison; for a negated comparison it is the
		// inner, un-negated text, which the LIKE handling in the condition builders relies on.
		String sqlOperator = comparison.getOperatorText().toUpperCase();

		ColumnReference column = null;
		// Just make sure that there's only one column reference.
		if (comparison.getLeft() instanceof ColumnReference && !(comparison.getRight() instanceof ColumnReference))
		{
			// Exactly one side must be a column reference; a comparison of two columns, or of two
			// values, is dropped without output.
			column = (ColumnReference) comparison.getLeft();
		}
		else if (comparison.getRight() instanceof ColumnReference && !(comparison.getLeft() instanceof ColumnReference))
		{
			column = (ColumnReference) comparison.getRight();
		}
		else
		{
			return;
		}

		// text is the data type used when the metadata has none.
		String valueType = "text";
		String valuePlaceholder = "";
		ColumnFilter columnFilter = null;
		// a column of the table (named by its alias or its name) or of a linked entity
		TableName columnTable = column.getTable() == null || StringUtils.equalsIgnoreCase(column.getTable().getName(), table.getAliasOrName()) ? table : column.getTable();
		// columnTable stays the same object as table for the entity's own columns; that identity
		// later selects the plain condition form over the entityname form.
		columnFilter = lookupMetadata(columnFilters, columnTable);

		String logicName = column.getName();
		// Columns missing from this table's metadata produce no condition.
		if (columnFilter.hasColumn(logicName))
		{
			String sourceColumn = columnFilter.getProperty(logicName, "sourcecolumnname");
			String referenceName = columnFilter.getProperty(logicName, "ReferenceName");
			String sourceType = columnFilter.getProperty(logicName, "DataSourceDataType");

			// Only plain columns and id references can be filtered. Other reference columns are
			// skipped when supportenhancedsql is true; otherwise they raise an error naming the
			// source column.
			if (StringUtils.isNullOrEmpty(referenceName) || StringUtils.equalsIgnoreCase(referenceName, "id"))
			{
			}
			else
			{
				String configOption = settings.getSetting("supportenhancedsql");
				if (StringUtils.toBoolean(configOption, false))
				{
					return;
				}
				else
				{
					throw CoreExceptions.newError("CoreException", "The EntityReference column '{0}' must specified as '{0}_id' column. ", sourceColumn);
				}
			}

			// Combine-key columns support only equality and null tests; any other operator is
			// forced to eq.
			String extracombinekey = columnFilter.getProperty(logicName, "ExtraCombineKey");
			if (!StringUtils.isNullOrEmpty(extracombinekey))
			{
				if (!operator.equals("not-null") && !operator.equals("null") && !operator.equals("ne") && !operator.equals("eq"))
				{
					operator = "eq";
				}
			}
			// The values property is passed through to CrmCommandBase.mapPicklistValue for
			// picklist, status and state columns.
			String values = columnFilter.getProperty(logicName, "values");

			// The data type is lower-cased for the builders' comparisons; an empty or missing type
			// keeps text.
			if (!(sourceType == null || sourceType.length() <= 0))
			{
				valueType = sourceType.toLowerCase();
			}
			// Example: 5 < age is rewritten as age gt 5; equality and the other operators read the
			// same from both sides.
			if (column == comparison.getRight())
			{
				// the value is on the left: the comparison is read from the column's side
				operator = "lt".equals(operator) ? "gt" : "gt".equals(operator) ? "lt" : "le".equals(operator) ? "ge" : "ge".equals(operator) ? "le" : operator;
			}
			try
			{
				// The value is the parameter of the non-column side read as a string, defaulting
				// to null.
				valuePlaceholder = (column == comparison.getRight() ? comparison.getLeft() : comparison.getRight()).getParameter().getString((String) null);
			}
			catch (Exception e)
			{
				throw new ConnectorException2("", ExceptionUtil.getMessage(e), e);
			}

			if (valuePlaceholder != null)
			{
				// Ampersands are escaped here once; escapeMarkup later handles only angle brackets
				// and quotes, so the value is not escaped twice.
				valuePlaceholder = valuePlaceholder.replace("&", "&amp;");
			}
			// A missing value or the literal NULL, in any case, turns eq into null and ne into
			// not-null. Example: x = NULL becomes operator null with no value.
			if (valuePlaceholder == null || StringUtils.equalsIgnoreCase("NULL", valuePlaceholder))
			{
				if ("eq".equals(operator))
				{
					operator = "null";
				}
				else if ("ne".equals(operator))
				{
					operator = "not-null";
				}
			}

			if (!StringUtils.isNullOrEmpty(extracombinekey))
			{
				// A combine-key column needs a value; an empty one drops the condition.
				if (StringUtils.isNullOrEmpty(valuePlaceholder))
				{
					return;
				}
				String extracombinekeyAttributes = columnFilter.getProperty(logicName, "extraCombineKey");
				String extracombinekeyTypes = columnFilter.getProperty(logicName, "extraCombineType");
				String[] extracombinekeyAttribute = StringUtils.split(extracombinekeyAttributes, true, ",");
				String[] extracombinekeyType = StringUtils.split(extracombinekeyTypes, true, ",");
				// The value is split on CrmCommandBase.pipeDelimiter into two parts, matched in
				// order with the comma-separated extraCombineKey attributes and extraCombineType
				// types.
				String[] extracombinekeyValues = StringUtils.split(valuePlaceholder, CrmCommandBase.pipeDelimiter);

				// All three lists must have exactly two entries, otherwise no condition is
				// written.
				if (extracombinekeyValues.length != 2 || extracombinekeyAttribute.length != 2 || extracombinekeyType.length != 2)
				{
					return;
				}
				// The two part-conditions are combined in an and-filter, each built in the
				// entityname or plain form as for any other column.
				conditions.append("<filter type=\"and\" >").append("\r\n");

				String oneCondi = extracombinekeyValues[0];
				String condition = "";
				// Reference identity: columnTable differs from table only for columns of another
				// entity, which then need entityname.
				if (columnTable != table)
				{
					condition = buildEntityCondition(column.getTableName().toLowerCase(), extracombinekeyAttribute[0], extracombinekeyType[0], comparison, operator, sqlOperator, restrictColumnType, values, oneCondi);
				}
				else
				{
					condition = buildSimpleCondition(extracombinekeyAttribute[0], extracombinekeyType[0], comparison, operator, sqlOperator, restrictColumnType, values, oneCondi);
				}
				conditions.append(condition).append("\r\n");

				oneCondi = extracombinekeyValues[1];
				condition = "";
				if (columnTable != table)
				{
					condition = buildEntityCondition(column.getTableName().toLowerCase(), extracombinekeyAttribute[1], extracombinekeyType[1], comparison, operator, sqlOperator, restrictColumnType, values, oneCondi);
				}
				else
				{
					condition = buildSimpleCondition(extracombinekeyAttribute[1], extracombinekeyType[1], comparison, operator, sqlOperator, restrictColumnType, values, oneCondi);
				}
				conditions.append(condition).append("\r\n");
				conditions.append("</filter>\r\n");
			}
			else
			{
				String condition = "";
				if (columnTable != table)
				{
					condition = buildEntityCondition(column.getTableName().toLowerCase(), sourceColumn, valueType, comparison, operator, sqlOperator, restrictColumnType, values, valuePlaceholder);
				}
				else
				{
					condition = buildSimpleCondition(sourceColumn, valueType, comparison, operator, sqlOperator, restrictColumnType, values, valuePlaceholder);
				}
				conditions.append(condition).append("\r\n");
			}
		}
	}

	/**
	 * Builds a single condition element for a column of the current entity; the value arrives with
	 * its ampersands already escaped by appendComparison.
	 */
	private String buildSimpleCondition(String sourceColumn, String dataType, ComparisonCondition comparison, String operator, String sqlOperator, boolean restrictColumnType, String values, String aConditionValue) throws ConnectorException2
	{
		StringBuilder condition = new StringBuilder();
		// null and not-null tests carry no value.
		if (operator.equals("null") || operator.equals("not-null"))
		{
			condition.append(StringUtils.format("<condition attribute=\"{0}\" operator=\"{1}\"/>", new String[] { sourceColumn, operator }));
		}
		else
		{
			// Set operators read their values from the right side of the comparison; only a
			// composite list produces output, one value element per child.
			if (operator.equals("in") || operator.equals("not-in") || operator.equals("between") || operator.equals("not-between"))
			{
				ValueExpression inSet = comparison.getRight();
				if (inSet instanceof CompositeNode)
				{
					condition.append(StringUtils.format("<condition attribute=\"{0}\" operator=\"{1}\">\r\n", new String[] { sourceColumn, operator }));
					for (ValueExpression inSetValue : ((CompositeNode) inSet).getChildren())
					{
						String valuePlaceHolder = "";
						try
						{
							valuePlaceHolder = inSetValue.getParameter().getString(valuePlaceHolder);
						}
						catch (Exception e)
						{
							throw new ConnectorException2("", ExceptionUtil.getMessage(e), e);
						}

						// Picklist, status and state values are mapped only when
						// restrictColumnType is true; otherwise they pass through as written.
						if (StringUtils.equalsIgnoreCase("picklist", dataType) || StringUtils.equalsIgnoreCase("status", dataType) || StringUtils.equalsIgnoreCase("state", dataType))
						{
							if (restrictColumnType)
							{
								valuePlaceHolder = CrmCommandBase.mapPicklistValue(sourceColumn, dataType, valuePlaceHolder, values, null);
							}
						}
						if (valuePlaceHolder != null)
						{
							// Each list value is escaped here in full, ampersands included, since
							// these values do not pass through appendComparison's escaping.
							valuePlaceHolder = escapeMarkup(valuePlaceHolder.replace("&", "&amp;"));
						}
						condition.append(StringUtils.format("<value>{0}</value>", new String[] { valuePlaceHolder })).append("\r\n");
					}
					condition.append("</condition>");
				}
			}
			else
			{
				String value = "";
				value = aConditionValue;
				// Datetime
				if (StringUtils.equalsIgnoreCase("datetime", dataType))
				{
					// Date-time values are parsed, converted to GMT and written in ISO form with a
					// trailing Z.
					String fetchXMLDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
					// Gmt time.
					DateValue datevalue = DateValue.parse(value, false, true);
					datevalue = datevalue.toGmt();

					value = datevalue.format(fetchXMLDateTimeFormat) + "Z";
				}
				else if (StringUtils.equalsIgnoreCase("picklist", dataType) || StringUtils.equalsIgnoreCase("status", dataType) || StringUtils.equalsIgnoreCase("state", dataType))
				{
					if (restrictColumnType)
					{
						value = CrmCommandBase.mapPicklistValue(sourceColumn, dataType, value, values, null);
					}
				}

				// Whenever the SQL text is LIKE, the operator is recomputed from the pattern,
				// replacing whatever the caller passed except not-like. A single leading % gives
				// ends-with and a single trailing % gives begins-with, with the % removed; any
				// other pattern keeps like with its wildcards. Example: %son gives ends-with son,
				// Jo% gives begins-with Jo, %so% stays like %so%.
				if (sqlOperator.equals("LIKE"))
				{
					if (StringUtils.equalsIgnoreCase("not-like", operator))
					{
						// Negated LIKE follows the same rules: %son gives not-end-with son, Jo%
						// gives not-begin-with Jo, anything else not-like.
						if (value.startsWith("%") && value.lastIndexOf("%") == 0)
						{
							operator = "not-end-with";
							value = value.replace("%", "");
						}
						else if (value.endsWith("%") && value.indexOf("%") == value.length() - 1)
						{
							operator = "not-begin-with";
							value = value.replace("%", "");
						}
						else
						{
							operator = "not-like";
						}
					}
					else
					{
						if (value.startsWith("%") && value.lastIndexOf("%") == 0)
						{
							operator = "ends-with";
							value = value.replace("%", "");
						}
						else if (value.endsWith("%") && value.indexOf("%") == value.length() - 1)
						{
							operator = "begins-with";
							value = value.replace("%", "");
						}
						else
						{
							operator = "like";
						}
					}
				}
				else if (sqlOperator.equals("NOT LIKE") && !StringUtils.equalsIgnoreCase("like", operator))
				{
					// NOT LIKE that was not negated back to like applies the same rules with
					// negative operators; a negated NOT LIKE keeps like and its wildcards.
					if (value.startsWith("%") && value.lastIndexOf("%") == 0)
					{
						operator = "not-end-with";
						value = value.replace("%", "");
					}
					else if (value.endsWith("%") && value.indexOf("%") == value.length() - 1)
					{
						operator = "not-begin-with";
						value = value.replace("%", "");
					}
					else
					{
						operator = "not-like";
					}
				}

				// Booleans are written as 1 or 0 from ValueParser.parseBoolean.
				if (dataType.equals("boolean"))
				{
					value = ValueParser.parseBoolean(value) ? "1" : "0";
				}
				// Markup characters are escaped last, after wildcard removal and type conversion.
				value = escapeMarkup(value);
				condition.append(StringUtils.format("<condition attribute=\"{0}\" operator=\"{1}\" value=\"{2}\"/>", new String[] { sourceColumn, operator, value }));
			}
		}
		return condition.toString();
	}

	/**
	 * Same as buildSimpleCondition but adds entityname, so a condition on the root entity can test
	 * a column of a linked entity; entityName is the column's table name in lower case.
	 */
	private String buildEntityCondition(String entityName, String sourceColumn, String dataType, ComparisonCondition comparison, String operator, String sqlOperator, boolean restrictColumnType, String values, String aConditionValue) throws ConnectorException2
	{
		StringBuilder condition = new StringBuilder();
		if (operator.equals("null") || operator.equals("not-null"))
		{
			condition.append(StringUtils.format("<condition entityname=\"{0}\" attribute=\"{1}\" operator=\"{2}\"/>", new String[] { entityName, sourceColumn, operator }));
		}
		else
		{
			if (operator.equals("in") || operator.equals("not-in") || operator.equals("between") || operator.equals("not-between"))
			{
				ValueExpression inSet = comparison.getRight();
				if (inSet instanceof CompositeNode)
				{
					condition.append(StringUtils.format("<condition entityname=\"{0}\" attribute=\"{1}\" operator=\"{2}\">\r\n", new String[] { entityName, sourceColumn, operator }));
					for (ValueExpression inSetValue : ((CompositeNode) inSet).getChildren())
					{
						String valuePlaceHolder = "";
						try
						{
							valuePlaceHolder = inSetValue.getParameter().getString(valuePlaceHolder);
						}
						catch (Exception e)
						{
							throw new ConnectorException2("", ExceptionUtil.getMessage(e), e);
						}

						if (StringUtils.equalsIgnoreCase("picklist", dataType) || StringUtils.equalsIgnoreCase("status", dataType) || StringUtils.equalsIgnoreCase("state", dataType))
						{
							if (restrictColumnType)
							{
								valuePlaceHolder = CrmCommandBase.mapPicklistValue(sourceColumn, dataType, valuePlaceHolder, values, null);
							}
						}
						if (valuePlaceHolder != null)
						{
							valuePlaceHolder = escapeMarkup(valuePlaceHolder.replace("&", "&amp;"));
						}
						condition.append(StringUtils.format("<value>{0}</value>", new String[] { valuePlaceHolder })).append("\r\n");
					}
					condition.append("</condition>");
				}
			}
			else
			{
				String value = "";
				value = aConditionValue;
				// Same date-time, picklist, LIKE and boolean handling as buildSimpleCondition; a
				// change to one builder usually has to be made in both.
				if (StringUtils.equalsIgnoreCase("datetime", dataType))
				{
					String fetchXMLDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
					// Gmt time.
					DateValue datevalue = DateValue.parse(value, false, true);
					datevalue = datevalue.toGmt();

					value = datevalue.format(fetchXMLDateTimeFormat) + "Z";
				}
				else if (StringUtils.equalsIgnoreCase("picklist", dataType) || StringUtils.equalsIgnoreCase("status", dataType) || StringUtils.equalsIgnoreCase("state", dataType))
				{
					if (restrictColumnType)
					{
						value = CrmCommandBase.mapPicklistValue(sourceColumn, dataType, value, values, null);
					}
				}

				if (sqlOperator.equals("LIKE"))
				{
					if (StringUtils.equalsIgnoreCase("not-like", operator))
					{
						if (value.startsWith("%") && value.lastIndexOf("%") == 0)
						{
							operator = "not-end-with";
							value = value.replace("%", "");
						}
						else if (value.endsWith("%") && value.indexOf("%") == value.length() - 1)
						{
							operator = "not-begin-with";
							value = value.replace("%", "");
						}
						else
						{
							operator = "not-like";
						}
					}
					else
					{
						if (value.startsWith("%") && value.lastIndexOf("%") == 0)
						{
							operator = "ends-with";
							value = value.replace("%", "");
						}
						else if (value.endsWith("%") && value.indexOf("%") == value.length() - 1)
						{
							operator = "begins-with";
							value = value.replace("%", "");
						}
						else
						{
							operator = "like";
						}
					}
				}
				else if (sqlOperator.equals("NOT LIKE") && !StringUtils.equalsIgnoreCase("like", operator))
				{
					if (value.startsWith("%") && value.lastIndexOf("%") == 0)
					{
						operator = "not-end-with";
						value = value.replace("%", "");
					}
					else if (value.endsWith("%") && value.indexOf("%") == value.length() - 1)
					{
						operator = "not-begin-with";
						value = value.replace("%", "");
					}
					else
					{
						operator = "not-like";
					}
				}

				if (dataType.equals("boolean"))
				{
					value = ValueParser.parseBoolean(value) ? "1" : "0";
				}
				value = escapeMarkup(value);
				condition.append(StringUtils.format("<condition entityname=\"{0}\" attribute=\"{1}\" operator=\"{2}\" value=\"{3}\"/>", new String[] { entityName, sourceColumn, operator, value }));
			}
		}
		return condition.toString();
	}

	/**
	 * Escape the markup characters of a condition value; ampersands are escaped
	 * by the caller.
	 */
	private static String escapeMarkup(String value)
	{
		// A null value stays null. Ampersands are left alone because callers escape them first,
		// and escaping them again would turn &amp; into &amp;amp;.
		return value == null ? null : value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Check whether the query groups or selects an aggregate function.
	 */
	private static boolean hasAggregate(QueryExpression2 queryExpression, QueryHandler aggregateFunctionHandler)
	{
		// A null query counts as not aggregated.
		if (queryExpression != null)
		{
			// Any GROUP BY marks the query as aggregate even when no aggregate function is
			// selected.
			if (queryExpression.getGroupBy().size() > 0)
			{
				return true;
			}
			else
			{
				// Otherwise the first select column holding an aggregate decides.
				for (ColumnExpression column : queryExpression.getColumns())
				{
					if (hasAggregateIn(column, aggregateFunctionHandler))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true for an aggregate function or for any function with an aggregate among its
	 * arguments, searched recursively. Example: ROUND(SUM(x)) is true; a plain column reference is
	 * false.
	 */
	private static boolean hasAggregateIn(ValueExpression expression, QueryHandler aggregateFunctionHandler)
	{
		if (expression instanceof FunctionExpression)
		{
			FunctionExpression function = (FunctionExpression) expression;
			if (aggregateFunctionHandler.matches(function.getTable(), function))
			{
				return true;
			}
			else
			{
				for (ValueExpression param : function.getArguments())
				{
					if (hasAggregateIn(param, aggregateFunctionHandler))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Lookup the column metadata of the specified table in the column filers.
	 *
	 * @param columnFilters
	 *            The column filters.
	 * @param table
	 *            The table which contains the columns.
	 * @return The corresponding column filter.
	 */
	private static ColumnFilter lookupMetadata(Hashtable<String, ColumnFilter> columnFilters, TableName table)
	{
		// Null when the table is null or has no metadata under its lower-cased name.
		if (table != null)
		{
			String table_name = table.getName().toLowerCase();
			if (columnFilters.containsKey(table_name))
			{
				return columnFilters.get(table_name);
			}
		}
		return null;
	}

	/**
	 * Find the logical name of the column, resolving an alias of the select
	 * columns when the column is not in the metadata.
	 *
	 * @param queryExpression
	 *            The query expression.
	 * @param column
	 *            The column to resolve.
	 * @param columnFilter
	 *            The metadata of the table.
	 * @return The logical name, or an empty string when none matches.
	 */
	private String findSourceAlias(JoinQueryExpression queryExpression, ColumnExpression column, ColumnFilter columnFilter)
	{
		String alias = "";
		// The order column's label is first tried as a logical column of the metadata.
		String logicName = column.getLabel();
		if (!columnFilter.hasColumn(logicName))
		{
			ExpressionList selectColumns = queryExpression.getColumns();
			for (int i = 0; i < selectColumns.size(); i++)
			{
				ColumnExpression selectColumn = (ColumnExpression) selectColumns.get(i);
				// When the label is not a metadata column, the first select column whose alias
				// matches, case-insensitively, supplies its name; with no match the empty string
				// is returned.
				if (StringUtils.equalsIgnoreCase(selectColumn.getAlias(), logicName))
				{
					return selectColumn.getName();
				}
			}
		}
		else
		{
			alias = logicName;
		}
		return alias;
	}

	/**
	 * Check whether the order item names one of the given column references.
	 */
	private static boolean containsOrderAlias(ExpressionList<ValueExpression> columns, OrderItem order)
	{
		// Compares the order name with the names of the column references in the list,
		// case-insensitively; other expressions in the list are ignored.
		boolean isOrderAlias = false;
		String orderName = order.getName();
		for (ValueExpression column : columns)
		{
			if (column instanceof ColumnReference)
			{
				if (StringUtils.equalsIgnoreCase(orderName, ((ColumnReference) column).getName()))
				{
					isOrderAlias = true;
					break;
				}
			}
		}
		return isOrderAlias;
	}

	private String buildLinks(TableName currentEntity, JoinIndex joinIndex, QueryExpression2 queryExpression, Hashtable<String, ColumnFilter> columnFilters, QueryHandler aggregateFunctionHandler, boolean restrictColumnType) throws ConnectorException2
	{
		StringBuilder links = new StringBuilder();
		// Joins were indexed by the lower-cased name of the table they start from; an entity with
		// no joins gets no links.
		ExpressionList<JoinDefinition> links2Entity = joinIndex.getLinksByEntity(currentEntity.getQualifiedName());
		if(links2Entity==null) return "";
		for (JoinDefinition link2Entity : links2Entity)
		{
			// Link-entities are written in the order the joins were added to the index.
			String linkEntity = buildLinkEntity(joinIndex, link2Entity, columnFilters, queryExpression, aggregateFunctionHandler, restrictColumnType);
			links.append(linkEntity);
		}
		return links.toString();
	}

	/**
	 * Build a link entity.
	 *
	 * @param joinIndex
	 *            The joins indexed by entity.
	 * @param link2Entity
	 *            The entity may relate to this entity.
	 * @param columnFilters
	 *            The metadata.
	 * @param queryExpression
	 *            The query expression.
	 * @return The link entity string.
	 * @throws ConnectorException2
	 *             Thrown when the join type is not supported. "INNER/LEFT JOIN"
	 *             are supported currently.
	 */
	private String buildLinkEntity(JoinIndex joinIndex, JoinDefinition link2Entity, Hashtable<String, ColumnFilter> columnFilters, QueryExpression2 queryExpression, QueryHandler aggregateFunctionHandler, boolean restrictColumnType) throws ConnectorException2
	{
		// Builds one link-entity element whose body recurses into buildEntityBody with isJoin set.
		StringBuilder linkEntityXml = new StringBuilder();
		JoinType joinType = link2Entity.getJoinType();
		// entityName is the table on the other side of the join from the joined table, found from
		// the equality condition that pairs it with the query's main table name.
		String entityName = joinIndex.resolveJoinAlias(queryExpression.getTableName(), link2Entity);
		// to: the source column of the join column on the parent side.
		String linkColumn = joinIndex.resolveLinkTarget(entityName, link2Entity, columnFilters);
		// from, name and alias come from the joined side: element 0 is its mapped name, 1 its
		// alias, 2 the source column of its join column.
		String[] joinColumn = joinIndex.resolveJoinTarget(entityName, link2Entity, columnFilters);

		// Attribute values are single-quoted here, unlike the double quotes used elsewhere;
		// intersect and visible are always true.
		linkEntityXml.append("<link-entity from='").append(joinColumn[2]).append("' intersect='true'").append(" name='").append(joinColumn[0]).append("' to='").append(linkColumn).append("' visible='true'").append(" alias='").append(joinColumn[1]).append("'");
		// Inner and natural joins become plain links, left joins outer links; any other join type
		// raises an error naming it.
		if (joinType == JoinType.INNER || joinType == JoinType.NATURAL)
		{
			linkEntityXml.append(">").append("\r\n");
		}
		else if (joinType == JoinType.LEFT)
		{
			linkEntityXml.append(" link-type='outer'>").append("\r\n");
		}
		else
		{
			throw CoreExceptions.newError("", "{0} JOIN is not supported in the current version.", link2Entity.getJoinName());
		}

		// The nested body gets the join's ON condition as its filter and can contain further
		// link-entities.
		linkEntityXml.append(buildEntityBody(link2Entity.getTable(), joinIndex, queryExpression, columnFilters, aggregateFunctionHandler, restrictColumnType, true));

		linkEntityXml.append("</link-entity>\r\n");

		return linkEntityXml.toString();
	}

	/**
	 * With no resolver the name is returned unchanged; otherwise the result of getEntitySetName is
	 * returned.
	 */
	public static String mapName(LogicalNameResolver nameMapper, String nameInQuery) throws ConnectorException2
	{
		String tableName = nameInQuery;
		if (nameMapper != null)
		{
			tableName = nameMapper.getEntitySetName(nameInQuery);
		}
		return tableName;
	}

	/**
	 * Indexes the query's joins by the lower-cased name of the table each one starts from, and
	 * reads join columns out of their ON conditions.
	 */
	class JoinIndex
	{
		public TableName rootEntity = null;
		private LogicalNameResolver nameMapper = null;
		/**
		 * Key: lower-cased table name as returned by resolveJoinAlias; value: the joins starting
		 * from that table, in query order.
		 */
		public Hashtable<String, ExpressionList<JoinDefinition>> linksByEntity = new Hashtable<String, ExpressionList<JoinDefinition>>();

		public JoinIndex(TableName root, ExpressionList<JoinDefinition> joins) throws ConnectorException2
		{
			rootEntity = root;

			// Each join is filed under the table its equality condition pairs with the root table;
			// several joins from one table share a list.
			for (JoinDefinition join : joins)
			{
				String targetName = resolveJoinAlias(root.getQualifiedName(), join);
				if (linksByEntity.containsKey(targetName))
				{
					linksByEntity.get(targetName).add(join);
				}
				else
				{
					ExpressionList<JoinDefinition> joinList = new ExpressionList<JoinDefinition>();
					joinList.add(join);
					linksByEntity.put(targetName, joinList);
				}
			}
		}

		/**
		 * @param nameMapper
		 *            the resolver used to map table names
		 */
		public void setNameMapper(LogicalNameResolver nameMapper)
		{
			this.nameMapper = nameMapper;
		}

		/**
		 * Resolve the joined table of the join definition.
		 *
		 * @return An array of string. The first element is the logical name of the
		 *         joined table, the second element is its alias and the third is
		 *         the source column of the join on the joined table.
		 */
		public String[] resolveJoinTarget(String entityName, JoinDefinition join, Hashtable<String, ColumnFilter> columnFilters) throws ConnectorException2
		{
			// Looks for the equality that pairs entityName with the join target and takes the
			// column on the side whose table is not entityName, trying left before right.
			String sqlColumn = null;
			String joinTable = null;
			String joinTableAlias = null;
			boolean isAliasQuery = false;
			ComparisonCondition joinCondition = findEqualityJoin(join.getCondition(), entityName, join.getTargetName());
			if (joinCondition != null)
			{
				if (joinCondition.getLeft() instanceof ColumnReference)
				{
					ColumnReference joinColumn = (ColumnReference) joinCondition.getLeft();
					if (!StringUtils.equalsIgnoreCase(joinColumn.getTableName(), entityName))
					{
						sqlColumn = joinColumn.getName();
						joinTable = joinColumn.getTableName().toLowerCase();
						TableName joinColumnTable = joinColumn.getTable();
						// isAliasQuery records whether the joined table was given an alias in the
						// query; only then is the alias kept as written instead of mapped.
						if (joinColumnTable.hasAlias())
						{
							isAliasQuery = true;
						}
						joinTableAlias = joinColumnTable.getAliasOrName();
					}
				}
				if (StringUtils.isNullOrEmpty(sqlColumn) && joinCondition.getRight() instanceof ColumnReference)
				{
					ColumnReference joinColumn = (ColumnReference) joinCondition.getRight();
					if (!StringUtils.equalsIgnoreCase(joinColumn.getTableName(), entityName))
					{
						sqlColumn = joinColumn.getName();
						joinTable = joinColumn.getTableName().toLowerCase();
						TableName joinColumnTable = joinColumn.getTable();
						if (joinColumnTable.hasAlias())
						{
							isAliasQuery = true;
						}
						joinTableAlias = joinColumnTable.getAliasOrName().toLowerCase();
					}
				}
			}

			// For alias name mapping.
			if (!isAliasQuery)
			{
				// Without an explicit alias, the alias is the table name passed through the
				// resolver, matching the mapped entity name.
				joinTableAlias = mapName(nameMapper, joinTableAlias);
			}
			// The source column is read from the joined table's metadata under its lower-cased
			// name; a missing column or metadata gives null.
			return new String[] { mapName(nameMapper, joinTable), joinTableAlias, sourceColumnOf(sqlColumn, columnFilters.get(joinTable)) };
		}

		/**
		 * Resolve the to column of the join definition. The mapping target is a column
		 * in this table.
		 *
		 * @param entityName
		 *            The name of this table.
		 * @param join
		 *            The join definition.
		 * @param columnFilters
		 *            The metadata.
		 * @return The source column of the to column.
		 * @throws ConnectorException2
		 */
		public String resolveLinkTarget(String entityName, JoinDefinition join, Hashtable<String, ColumnFilter> columnFilters) throws ConnectorException2
		{
			// Mirror of resolveJoinTarget: takes the join column whose table equals entityName,
			// left side first.
			String sqlColumn = null;
			ComparisonCondition joinCondition = findEqualityJoin(join.getCondition(), entityName, join.getTargetName());
			if (joinCondition != null)
			{
				if (joinCondition.getLeft() instanceof ColumnReference)
				{
					ColumnReference joinColumn = (ColumnReference) joinCondition.getLeft();
					if (StringUtils.equalsIgnoreCase(joinColumn.getTableName(), entityName))
					{
						sqlColumn = joinColumn.getName();
					}
				}
				if (StringUtils.isNullOrEmpty(sqlColumn) && joinCondition.getRight() instanceof ColumnReference)
				{
					ColumnReference joinColumn = (ColumnReference) joinCondition.getRight();
					if (StringUtils.equalsIgnoreCase(joinColumn.getTableName(), entityName))
					{
						sqlColumn = joinColumn.getName();
					}
				}
			}

			// Metadata is looked up under entityName lower-cased.
			return sourceColumnOf(sqlColumn, columnFilters.get(entityName.toLowerCase()));
		}

		public ExpressionList<JoinDefinition> getLinksByEntity(String entityname) throws ConnectorException2
		{
			// Lookup is case-insensitive because keys were stored lower-cased; returns null, not
			// an empty list, when there are no joins.
			if (linksByEntity.containsKey(entityname.toLowerCase()))
			{
				return linksByEntity.get(entityname.toLowerCase());
			}
			return null;
		}

		/**
		 * Returns the lower-cased table name of the side of the equality that is not the join
		 * target, that is, the table the join starts from; null when no matching equality exists.
		 */
		public String resolveJoinAlias(String entityName, JoinDefinition join) throws ConnectorException2
		{
			String sqlColumn = null;
			String joinTable = null;

			joinTable = join.getTargetName(); // join table.

			ComparisonCondition joinCondition = findEqualityJoin(join.getCondition(), entityName, joinTable);
			if (joinCondition != null)
			{
				if (joinCondition.getLeft() instanceof ColumnReference)
				{
					ColumnReference joinColumn = (ColumnReference) joinCondition.getLeft();
					if (!StringUtils.equalsIgnoreCase(joinColumn.getTableName(), joinTable))
					{
						sqlColumn = joinColumn.getTableName().toLowerCase();
					}
				}
				if (StringUtils.isNullOrEmpty(sqlColumn) && joinCondition.getRight() instanceof ColumnReference)
				{
					ColumnReference joinColumn = (ColumnReference) joinCondition.getRight();
					if (!StringUtils.equalsIgnoreCase(joinColumn.getTableName(), joinTable))
					{
						sqlColumn = joinColumn.getTableName().toLowerCase();
					}
				}
			}

			return sqlColumn;
		}

		/**
		 * Finds, among joins starting from entityName, the first whose table's qualified name
		 * matches tableName and returns its whole ON condition, including any terms beside the
		 * equality.
		 */
		public AbstractTask findJoinCondition(String entityName, String tableName)
		{
			if (linksByEntity.containsKey(entityName.toLowerCase()))
			{
				ExpressionList<JoinDefinition> links = linksByEntity.get(entityName.toLowerCase());
				for (int i = 0; i < links.size(); i++)
				{
					if (StringUtils.equalsIgnoreCase(links.get(i).getTable().getQualifiedName(), tableName))
					{
						return links.get(i).getCondition();
					}
				}
			}
			return null;
		}

		/**
		 * Searches a condition tree for a comparison of two column references whose tables are
		 * leftTable and rightTable, in either order and case-insensitively; the operator text is
		 * not examined. Logical nodes are searched left then right and the first match wins.
		 * Example: ON a.id = c.pid AND c.active = 1 returns a.id = c.pid.
		 */
		private ComparisonCondition findEqualityJoin(AbstractTask condition, String leftTable, String rightTable)
		{
			if (condition instanceof ComparisonCondition)
			{
				ComparisonCondition joinCondition = (ComparisonCondition) condition;
				if (joinCondition.getLeft() instanceof ColumnReference && joinCondition.getRight() instanceof ColumnReference)
				{
					ColumnReference equalColumn = (ColumnReference) joinCondition.getLeft();
					ColumnReference column2Table = (ColumnReference) joinCondition.getRight();
					if ((StringUtils.equalsIgnoreCase(equalColumn.getTableName(), leftTable) && StringUtils.equalsIgnoreCase(column2Table.getTableName(), rightTable)) || (StringUtils.equalsIgnoreCase(column2Table.getTableName(), leftTable) && StringUtils.equalsIgnoreCase(equalColumn.getTableName(), rightTable)))
					{
						return joinCondition;
					}
				}
			}
			else if (condition instanceof LogicalFilter)
			{
				LogicalFilter logicalExpr = (LogicalFilter) condition;
				ComparisonCondition expr = null;
				// Only AbstractTask children are searched; other node types are skipped.
				if (logicalExpr.getLeft() instanceof AbstractTask)
				{
					expr = findEqualityJoin((AbstractTask) logicalExpr.getLeft(), leftTable, rightTable);
					if (expr != null)
					{
						return expr;
					}
				}
				if (logicalExpr.getRight() instanceof AbstractTask)
				{
					expr = findEqualityJoin((AbstractTask) logicalExpr.getRight(), leftTable, rightTable);
					if (expr != null)
					{
						return expr;
					}
				}

			}
			return null;
		}

		/**
		 * Returns the lower-cased SourceColumnName of joinColumn, or null when the column name or
		 * the metadata is missing.
		 */
		private String sourceColumnOf(String joinColumn, ColumnFilter columnFilter) throws ConnectorException2
		{
			String sqlColumn = null;
			if (joinColumn != null && columnFilter != null)
			{
				sqlColumn = columnFilter.getProperty(joinColumn, "SourceColumnName").toLowerCase();
			}
			return sqlColumn;
		}
	}
}
