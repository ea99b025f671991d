package ObroVo;

import java.util.Vector;

/*
 * What the WSDL of a service operation describes: its documentation, the fields of its request
 * and the fields of each item of its response (FieldDef elements).
 */
public class WsdlSpec {
    public String documentation = "";
    public Vector requestFields = new Vector();
    public Vector itemFields = new Vector();
}
