/*
 * Generates a WSDL 1.1 document as a string for a single document-literal SOAP operation.
 * buildWsdl writes the sections in schema order (types, request and response messages, portType,
 * binding and service), with each writer appending to one shared StringBuffer. The operation name
 * comes from the session's endpoint host and prefixes the portType, binding, service and port
 * names, so the tns: references written by each part line up. Schema content depends on the spec's
 * field lists and on the query: a '*' result field switches to generic name/value items, and a
 * query listing more than one item filters fields out.
 */
package ObroVo;

import java.util.Vector;

public class WsdlBuilder
{
    /**
     *  Builds the WSDL
     */
    public String buildWsdl(WsdlSpec spec, FetchQuery query)
    {
        String burl = getBaseUrl();
        String nns = "http://www.acme.example/ns?AcmeOps/v2/anonymous/";
        String op = getServiceName();
        // The response element and its complex type both take this name, and the response message
        // points at it.
        String op_response = op + "Response";
        StringBuffer sb = new StringBuffer();

        sb.append("<definitions name='Acme' ")
        .append("targetNamespace='").append(nns).append("' ")
        .append("xmlns:tns='").append(nns).append("' ")
        .append("xmlns:soap='").append("http://schemas.xmlsoap.org/wsdl/soap/").append("' ")
        .append("xmlns='").append("http://schemas.xmlsoap.org/wsdl/").append("'>\r\n");

        sb.append("<types>\r\n");
        writeSchema(sb, op, op_response,spec.requestFields, spec.itemFields, query);
        sb.append("</types>\r\n");

        writeMessage(sb, "soapReq", "tns:" + op);
        writeMessage(sb, "soapResp", "tns:" + op_response);

        writePortType(sb, op, "soapReq", "soapResp");

        writeBinding(sb, op);

        // The endpoint address is the base URL with a fixed query appended.
        writeService(sb, op, spec.documentation, burl + "?@soap=");
        sb.append("</definitions>");
        return sb.toString();
    }

    /**
     *  Gets the base URL.
     */
    private String getBaseUrl()
    {
        return StringUtil.baseUrl();
    }

    /**
     *  Checks if the selected query can return multiple items.
     */
    private boolean hasMultipleItems(FetchQuery query)
    {
        // Counts the names the query lists for '*'; more than one switches writeSchema into multi
        // mode, where fields the query has no items for are dropped.
        return query.listNames("*", false).size() > 1;
    }

    /**
     *  Gets the name of the current service from the first label of the endpoint host.
     */
    static String getServiceName()
    {
        // Without a per-thread context, or when the endpoint cannot be parsed, a fixed fallback
        // name is returned.
        if(PerThreadContext.current() != null)
        {
            Session session = PerThreadContext.current().getSession();
            try
            {
                EndpointUrl endpoint = new EndpointUrl(session.getEndpoint());
                String host = StringUtil.normalizeHost(endpoint.getHost());
                // Keeps only the text before the first dot; a host with no dot, or one that starts
                // with a dot (pos 0), is returned whole.
                int pos = host.indexOf('.');
                if(pos > 0) host = host.substring(0, pos);
                return host;
            }
            catch(Exception ex)
            {
                return "AcmeCall";
            }
        }
        else return "AcmeCall";
    }

    /**
     *  Writes the binding part.
     */
    private void writeBinding(StringBuffer sb, String op)
    {
        // References the portType by the same op-based name that writePortType declares, and sets
        // the SOAP action to the schema namespace plus '#' and op.
        sb.append("<binding name='").append(op).append("Binding' ")
        .append("type='").append("tns").append(':').append(op).append("PortType'>\r\n")
        .append("<soap:binding transport='").append("http://schemas.xmlsoap.org/soap/http").append("'/>\r\n")
        .append("<operation name='").append(op).append("'>\r\n")
        .append("<soap:operation style='document' soapAction='")
        .append("http://www.acme.example/ns?AcmeOps/v2/anonymous/").append('#').append(op)
        .append("'/>\r\n")
        .append("<input>").append("<soap:body use='literal'/>").append("</input>\r\n")
        .append("<output>").append("<soap:body use='literal'/>").append("</output>\r\n")
        .append("</operation>\r\n")
        .append("</binding>\r\n");
    }

    /**
     *  Writes a message tag
     */
    private void writeMessage(StringBuffer sb, String op, String element)
    {
        // The op parameter is the message name here (soapReq or soapResp), and element is the
        // tns-qualified schema element.
        sb.append("<message name='").append(op).append("'>\r\n")
        .append("<part name='parameters' element='").append(element).append("'/>\r\n")
        .append("</message>\r\n");
    }

    /**
     *  Writes the portType part.
     */
    private void writePortType(StringBuffer sb, String op, String input_message, String output_message)
    {
        // Input and output refer to the two message names written before this section.
        sb.append("<portType name='")
        .append(op).append("PortType'>\r\n")
        .append("<operation name='").append(op).append("'>\r\n")
        .append("<input message='")
        .append("tns").append(':').append(input_message)
        .append("'/>\r\n")
        .append("<output message='")
        .append("tns").append(':').append(output_message)
        .append("'/>\r\n")
        .append("</operation>\r\n")
        .append("</portType>\r\n");
    }

    /**
     *  Writes the complete schema.
     */
    private void writeSchema(StringBuffer sb, String op, String result_root, Vector request_fields, Vector result_fields, FetchQuery query)
    {
        boolean multi = hasMultipleItems(query);
        sb.append("<schema targetNamespace='").append("http://www.acme.example/ns?AcmeOps/v2/anonymous/").append("' ")
        .append("xmlns='").append("http://www.w3.org/2001/XMLSchema").append("' ")
        .append("elementFormDefault='qualified'>\r\n");


        // A single '*' anywhere among the result fields makes the whole item generic.
        boolean wildcard = false;
        for(int i = 0; i < result_fields.size(); i++)
        {
            FieldDef f = (FieldDef)result_fields.get(i);
            if(f.name.equals("*")) wildcard = true;
        }

        // Each item becomes a list of Attr entries, each a Name with any number of Values, so no
        // per-field schema is needed.
        if(wildcard)
        {
            //--- Complex type for atttributes
            sb.append("<complexType name='AcmeAttr'>\r\n")
            .append("<sequence>\r\n")
            .append("<element name='Name' type='string' />\r\n")
            .append("<element name='Value' type='string' minOccurs='0' maxOccurs='unbounded' />\r\n")
            .append("</sequence>\r\n")
            .append("</complexType>\r\n")
            .append("<complexType name='AcmeItem'>\r\n")
            .append("<sequence>\r\n")
            .append("<element name='Attr' type='tns:AcmeAttr' minOccurs='0' maxOccurs='unbounded' />\r\n")
            .append("</sequence>\r\n")
            .append("</complexType>\r\n");
        }
        else
        {
            //--- Complex type for the result item
            sb.append("<complexType name='").append(result_root).append("Item'>\r\n")
            .append("<sequence>\r\n");

            for(int i = 0; i < result_fields.size(); i++)
            {
                FieldDef f = (FieldDef)result_fields.get(i);
                String name = f.name;
                int icnt = 0;
                try
                {
                    // A failing count is treated as zero, which in multi mode drops the field.
                    icnt = query.countItems(name);
                }
                catch(Exception ex)
                {
                    icnt = 0;
                }
                if(multi && icnt <= 0) continue;  //--- Only add fields that are a result when we make a multi call
                String maxOccurs = "1";
                // A '#' after the first character marks a repeating field: the last character is
                // cut off and maxOccurs becomes unbounded, so 'Tags#' gives an element named Tags
                // with maxOccurs unbounded; a name that only starts with '#' stays single.
                if(name.indexOf('#') > 0)
                {
                    name = name.substring(0, name.length() - 1);
                    maxOccurs = "unbounded";
                }

                String type = getXsdType(f);
                sb.append("<element name='" + name + "' type='" + type + "' minOccurs='0' maxOccurs='" + maxOccurs + "' />\r\n");
            }
            sb.append("</sequence>\r\n")
            .append("</complexType>\r\n");
        }

        //--- Use the normal name for the operation request
        sb.append("<element name='").append(op).append("'>\r\n")
        .append("<complexType><sequence>\r\n");

        // Request fields follow the same rules as result fields: multi-mode filtering, the '#'
        // suffix and the default type.
        for(int i = 0; i < request_fields.size(); i++)
        {
            FieldDef f = (FieldDef)request_fields.get(i);
            String name = f.name;

            int icnt = 0;
            try
            {
                icnt = query.countItems(name);
            }
            catch(Exception ex)
            {
                icnt = 0;
            }
            if(multi && icnt <= 0) continue;  //--- Only add fields that are a result when we make a multi call

            String maxOccurs = "1";
            if(name.indexOf('#') > 0)
            {
                name = name.substring(0, name.length() - 1);
                maxOccurs = "unbounded";
            }

            String type = getXsdType(f);

            sb.append("<element name='" + name + "' type='" + type + "' minOccurs='0' maxOccurs='" + maxOccurs + "' />\r\n");
        }
        sb.append("</sequence></complexType>\r\n")
        .append("</element>\r\n");

        //--- the return message
        sb.append("<complexType name='").append(result_root).append("'>")
        .append("<sequence>\r\n");
        // The response type is a sequence of Item elements whose type matches the item type chosen
        // above.
        if(wildcard)
        {
            sb.append("<element name='Item' type='tns:AcmeItem' minOccurs='0' maxOccurs='unbounded'/>");
        }
        else
        {
            sb.append("<element name='Item' type='tns:").append(result_root).append("Item' minOccurs='0' maxOccurs='unbounded'/>");
        }
        sb.append("</sequence>")
        .append("</complexType>\r\n");

        // Declares the response root element that the soapResp message references.
        sb.append("<element name='")
        .append(result_root).append("' type='tns:")
        .append(result_root).append("' />\r\n")
        .append("</schema>\r\n");
    }

    /**
     *  Writes the Service portion.
     */
    private void writeService(StringBuffer sb, String op, String documentation, String location)
    {
        // Documentation is appended as given, and the port binds to the op-based binding name.
        sb.append("<service name='")
        .append(op).append("Service")
        .append("'>\r\n")
        .append("<documentation>").append(documentation).append("</documentation>\r\n")
        .append("<port name='").append(op).append("Port")
        .append("' binding='").append("tns").append(':').append(op).append("Binding'>\r\n")
        .append("<soap:address location='").append(location).append("'/>\r\n")
        .append("</port>\r\n")
        .append("</service>\r\n");
    }

    /**
     *  When the FieldDef has no type, return string
     */
    private String getXsdType(FieldDef fd)
    {
        // Blank types map to the XSD string type; any other value is written unchanged as the type
        // attribute.
        if(StringUtil.isBlank(fd.type))
        {
            return "string";
        }
        return fd.type;
    }

}
