/*
 * Named piece of SQL that writes its text into a StringBuilder.
 */
package ObroVo;

public interface SqlFragment 
{
	public String getName();
	
	public void appendTo (StringBuilder target);
}
