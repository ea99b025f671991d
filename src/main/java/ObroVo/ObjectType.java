package ObroVo;

/**
 * The kind of database object that a statement names: a table, function or procedure of a
 * schema statement, a database or user of CREATE and DROP.
 */
public enum ObjectType
{
	TABLE,
	FUNCTION,
	PROCEDURE,
	DATABASE,
	USER;
}
