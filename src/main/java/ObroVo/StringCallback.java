/*
 * Callback interface whose single method receives one string value.
 */
package ObroVo;

public interface StringCallback
{
    void accept(String title);
}
