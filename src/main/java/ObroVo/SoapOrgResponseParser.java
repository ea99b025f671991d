/*
 * Parses a SOAP reply that carries either organization details or retrieved pricing and language
 * attributes. computeId maps the enclosing element's id and a tag name to a new id, and that id is
 * then the state for the tag's children. closeElement saves leaf text as elements close. Since
 * children close before their parents, the saved values are in place when ExecuteResult or
 * RetrieveResult closes and fills the result list. The list goes to the handler when Body closes.
 * Key and value pairs are linked through two flags: a closing key sets a flag, and the next value
 * stores its text and clears that flag.
 */
package ObroVo;

import java.util.ArrayList;

class SoapOrgResponseParser extends XmlParserBase
{
    private String languageCode = "";
    private String organizationId = "";
    private String uniqueName = "";
    private String pricingPrecision = "";
    private boolean expectLanguage = false;
    private boolean expectPrecision = false;
    /**
     * The list is cleared before each fill. If neither result element appears, Body's close passes
     * on the list as it stands.
     */
    ArrayList<String> result = new ArrayList<>();

    public SoapOrgResponseParser(EntityConsumer consumer)
    {
        super(consumer);
    }

    @Override
    protected int computeId(int state, String tag)
    {
        // Unlisted tags get 255. No case handles 255, so their descendants get 255 too and
        // closeElement ignores the whole subtree.
        int id = 255;

        switch (state)
        {
            case 0:
                if (tag.equals("Envelope"))
                    id = 1;
                break;
            case 1:
                if (tag.equals("Body"))
                    id = 2;
                break;
            case 2:
                if (tag.equals("ExecuteResponse"))
                    id = 3;
                else if (tag.equals("RetrieveResponse"))
                    id = 4;
                break;
            case 3:
                if (tag.equals("ExecuteResult"))
                    id = 5;
                break;
            case 4:
                if (tag.equals("RetrieveResult"))
                    id = 16;
                break;
            case 5:
                if (tag.equals("Details"))
                    id = 6;
                break;
            case 6:
                if (tag.equals("OrganizationDetail"))
                    id = 7;
                break;
            case 7:
                if (tag.equals("UniqueName"))
                    id = 8;
                else if (tag.equals("OrganizationId"))
                    id = 9;
                break;
            case 16:
                if (tag.equals("Attributes"))
                    id = 17;
                break;
            case 17:
                if (tag.equals("KeyValuePairOfstringanyType"))
                    id = 19;
                break;
            case 19:
                if (tag.equals("key"))
                    id = 20;
                else if (tag.equals("value"))
                    id = 21;
                break;
        }

        return id;
    }

    @Override
    protected void openElement(int id, String tag) throws ConnectorException2
    {
    }

    @Override
    protected void closeElement(int id, String tag, String elementData) throws ConnectorException2
    {
        switch (id)
        {
            // Result layout: a type marker, then the unique name and the organization id.
            case 5:
                this.result.clear();
                this.result.add("OrganizationIdResp");
                this.result.add(this.uniqueName);
                this.result.add(this.organizationId);
                break;
            case 2:
                this.notifyHandler(this.result);
                break;
            case 8:
                this.uniqueName = elementData;
                break;
            case 9:
                this.organizationId = elementData;
                break;
            // Result layout: a marker, the precision, the "LanguageCode" label, then the code.
            // Either value stays "" if its key was never seen.
            case 16:
                this.result.clear();
                this.result.add("PricingDecimalPrecisionResp");
                this.result.add(this.pricingPrecision);
                this.result.add("LanguageCode");
                this.result.add(this.languageCode);
                break;
            case 20:
                // Keys are matched case-insensitively. Any other key sets no flag, so the value
                // after it is dropped.
                if (StringUtils.equalsIgnoreCase("pricingdecimalprecision", elementData))
                    this.expectPrecision = true;
                else if (StringUtils.equalsIgnoreCase("languageCode", elementData))
                    this.expectLanguage = true;
                break;
            case 21:
                // The precision flag is checked first, so if both flags are somehow set, the next
                // value goes to precision.
                if (this.expectPrecision)
                {
                    this.pricingPrecision = elementData;
                    this.expectPrecision = false;
                }
                else if (this.expectLanguage)
                {
                    this.languageCode = elementData;
                    this.expectLanguage = false;
                }
                break;
        }
    }
}
