package ObroVo;

/**
 * This class defines SQL syntax particular to MySQL database server.<p>
 */
class MySqlDialect extends DatabaseProvider {

	//
	// Constructors
	//

	public MySqlDialect() {
		super(new MySqlSyntax());
		setFunctionRegistry(getValueResolver().functionRegistry());
	}

	//
	// Properties
	//

	/**
	 * Gets the provider name.
	 * @return The name of the data provider.
	 */
	@Override
	public String getProviderName() {
		return "MySQL";
	}

	//
	// Methods
	//

	/**
	 * Creates a copy of the provider.
	 */
	@Override
	public DatabaseProvider copy() {
		return new MySqlDialect();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
