/*
 * Callback that receives one name and value pair of strings per call.
 */
package ObroVo;

interface NameValueCallback {

    public void accept(String name, String value);
}
