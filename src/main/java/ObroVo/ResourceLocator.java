/*
 * Converts a table name parsed from the tokenizer into a name pair: qualifier and name, or name
 * and "*" when there is no qualifier. getLocator returns null until resolve has run.
 */
package ObroVo;

final class ResourceLocator {
	private final ExpressionTokenizer settings;
	private NamePair locator;

	public ResourceLocator(ExpressionTokenizer settings) {
		this.settings = settings;
	}

	public void resolve() throws Exception {
		final TableName tableName = NameParser.parseTableName(this.settings);
		if (tableName.getQualifier() == null) {
			this.locator = new NamePair(tableName.getName(), "*");
		} else {
			this.locator = new NamePair(tableName.getQualifier(), tableName.getName());
		}
	}

	public NamePair getLocator() {
		return this.locator;
	}
}
