package ObroVo;

/**
 * One "name = value" option of a CREATE DATABASE or CREATE USER statement.
 */
public class DatabaseOption
{
	public String name;
	public String value;
}
