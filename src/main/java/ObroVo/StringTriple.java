/*
 * Data item holding three strings, all empty by default or set through the constructor; clone
 * defers to the superclass clone.
 */
package ObroVo;

public class StringTriple extends DataItem
{
    private String first;
    private String second;
    private String third;

    public StringTriple()
    {
        first = "";
        second = "";
        third = "";
    }

    public StringTriple(String first, String second, String third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
