/*
 * Pulls entity metadata out of a SOAP response, one MetadataRecord per EntityMetadata element, and
 * passes each to the consumer given to the constructor. computeId gives every element an id from
 * its parent's id and its name, so the ids trace a path from the document root down to the fields
 * of interest, and anything off that path gets SKIP_ELEMENT_TAG. closeElement copies leaf text
 * into the shared currentRecord and, when an EntityMetadata element closes, hands the record on
 * and blanks it for the next entity.
 */
package ObroVo;

class MetadataXmlParser extends XmlParserBase
{
    /**
     * One instance is reused for every entity: fields are filled as their elements close and
     * blanked after each EntityMetadata element ends, so before the first entity closes they hold
     * whatever MetadataRecord's constructor set.
     */
    private MetadataRecord currentRecord = new MetadataRecord();

    /**
     * Initializes XML parser with the specified data entity consumer.
     *
     * @param consumer consumer of the parsed entities (source table and column information).
     */
    public MetadataXmlParser(EntityConsumer consumer)
    {
        super(consumer);
    }

    /**
     * Nothing is needed on open, since every value is taken from an element's text when it closes.
     */
    @Override
    protected void openElement(int elementId, String name)
    {
        // Do nothing.
    }

    @Override
    protected void closeElement(int elementId, String name, String text) throws ConnectorException2
    {
        // Container ids, KEY_TAG and SKIP_ELEMENT_TAG have no case here and pass through with no
        // effect.
        switch (elementId)
        {
            case SCHEMA_NAME_TAG:
            {
                currentRecord.schemaName = text;
                break;
            }

            case LOGICAL_NAME_TAG:
            {
                currentRecord.logicalName = text;
                break;
            }

            case PRIMARYID_ATTR_TAG:
            {
                currentRecord.primaryIdAttribute = text;
                break;
            }

            // Text of DisplayName/UserLocalizedLabel/Label.
            case LABEL_VALUE_TAG:
            {
                currentRecord.displayName = text;
                break;
            }

            // Text of DisplayName/LocalizedLabels/LocalizedLabel/Label; with several
            // LocalizedLabel entries each one overwrites the field, so the last one wins.
            case LABEL2_VALUE_TAG:
            {
                currentRecord.localizedDisplayName = text;
                break;
            }
            // Text of Description/UserLocalizedLabel/Label.
            case LABEL3_VALUE_TAG:
            {
                currentRecord.description = text;
                break;
            }

            case CHANGE_TRACKING_ENABLED_TAG:
            {
                currentRecord.changeTrackingEnabled = text;
                break;
            }

            // End of one entity: a record whose logicalName is rejected by
            // CrmMetadataConstants.isNotReservedEntity is not passed on, but it is reset either
            // way, so no value carries into the next entity.
            case ENTITY_METADATA2_ELEMENT:
            {
                if (CrmMetadataConstants.isNotReservedEntity(currentRecord.logicalName))
                {
                    notifyHandler(currentRecord);
                }

                // Reset to empty strings, not null, so a later entity that lacks one of these
                // elements reports "" for it.
                currentRecord.schemaName = "";
                currentRecord.logicalName = "";
                currentRecord.primaryIdAttribute = "";
                currentRecord.displayName = "";
                currentRecord.localizedDisplayName = "";
                currentRecord.description = "";
                currentRecord.changeTrackingEnabled = "";

                break;
            }
        }
    }

    /**
     * Each case accepts only the child names expected below that parent and maps everything else
     * to SKIP_ELEMENT_TAG; because the default case also returns SKIP_ELEMENT_TAG, every
     * descendant of a skipped element is skipped as well. Names are compared without namespace
     * prefixes, e.g. "Envelope" for soap:Envelope.
     */
    @Override
    protected int computeId(int parentId, String name)
    {
        switch (parentId)
        {
            case DOCUMENT_ROOT:
            {
                if (name.equals("Envelope"))
                {
                    return SOAP_ENVELOPE_TAG;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            case SOAP_ENVELOPE_TAG:
            {
                if (name.equals("Body"))
                {
                    return SOAP_BODY_TAG;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            case SOAP_BODY_TAG:
            {
                if (name.equals("ExecuteResponse"))
                {
                    return EXECUTE_RESP_ELEMENT;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            case EXECUTE_RESP_ELEMENT:
            {
                if (name.equals("ExecuteResult"))
                {
                    return EXECUTE_RESULT_ELEMENT;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            case EXECUTE_RESULT_ELEMENT:
            {
                if (name.equals("Results"))
                {
                    return RESULTS_ELEMENT;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            case RESULTS_ELEMENT:
            {
                if (name.equals("KeyValuePairOfstringanyType"))
                {
                    return KEY_VALUE2_PAIR_ELEMENT;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            // The key element gets KEY_TAG, but closeElement has no case for it, so its text is
            // never stored; only value leads further down.
            case KEY_VALUE2_PAIR_ELEMENT:
            {
                if (name.equals("key"))
                {
                    return KEY_TAG;
                }
                else if (name.equals("value"))
                {
                    return VALUE2_TAG;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            // Only an EntityMetadata element inside value starts an entity; any other child of
            // value is skipped with its subtree.
            case VALUE2_TAG:
            {
                if (name.equals("EntityMetadata"))
                {
                    return ENTITY_METADATA2_ELEMENT;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            // Fields of one entity: Description is matched ignoring case, the rest must match
            // exactly, and Attributes or any other child is skipped with its whole subtree.
            case ENTITY_METADATA2_ELEMENT:
            {
                if (name.equals("SchemaName"))
                {
                    return SCHEMA_NAME_TAG;
                }
                else if (name.equals("LogicalName"))
                {
                    return LOGICAL_NAME_TAG;
                }
                else if (name.equals("PrimaryIdAttribute"))
                {
                    return PRIMARYID_ATTR_TAG;
                }
                else if (name.equals("DisplayName"))
                {
                    return DISPLAY_NAME_ELEMENT;
                }
                else if (name.equalsIgnoreCase("Description"))
                {
                    return DESCRIPTION_ELEMENT;
                }
                else if (name.equals("ChangeTrackingEnabled"))
                {
                    return CHANGE_TRACKING_ENABLED_TAG;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            // DisplayName has two label sources: LocalizedLabels/LocalizedLabel/Label feeds
            // localizedDisplayName and UserLocalizedLabel/Label feeds displayName.
            case DISPLAY_NAME_ELEMENT:
            {
                if (name.equals("LocalizedLabels"))
                {
                    return LOCALIZED_LABELS_ELEMENT;
                }
                else if (name.equals("UserLocalizedLabel"))
                {
                    return USER_LOCALIZED_LABEL_ELEMENT;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }
            // Under Description only UserLocalizedLabel/Label is read, both matched ignoring case;
            // its LocalizedLabels are skipped.
            case DESCRIPTION_ELEMENT:
            {
                if (name.equalsIgnoreCase("UserLocalizedLabel"))
                {
                    return USER_LOCALIZED_LABEL2_ELEMENT;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            case LOCALIZED_LABELS_ELEMENT:
            {
                if (name.equals("LocalizedLabel"))
                {
                    return LOCALIZED_LABEL_ELEMENT2;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            case USER_LOCALIZED_LABEL_ELEMENT:
            {
                if (name.equals("Label"))
                {
                    return LABEL_VALUE_TAG;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            case USER_LOCALIZED_LABEL2_ELEMENT:
            {
                if (name.equalsIgnoreCase("Label"))
                {
                    return LABEL3_VALUE_TAG;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            case LOCALIZED_LABEL_ELEMENT2:
            {
                if (name.equals("Label"))
                {
                    return LABEL2_VALUE_TAG;
                }
                else
                {
                    return SKIP_ELEMENT_TAG;
                }
            }

            default:
            {
                return SKIP_ELEMENT_TAG;
            }
        }
    }

    // XML document structure.
    //
    // <soap:Envelope>
    //    <soap:Body>
    //       <ExecuteResponse>
    //          <ExecuteResult i:type="RetrieveAllEntitiesResponse">
    //              <har:ResultName>Results</har:ResultName>
    //                  <har:Results xmlns:d3p1=
    //                               "http://schemas.microsoft.com/xrm/2011/Contracts">
    //                      <d3p1:KeyValuePairOfstringanyType>
    //                          <d3p1:key>EntityMetadata</d3p1:key>
    //                          <d3p1:value i:type="EntityMetadata">
    //                              <Attributes i:nil="true" />
    //                              <Description xmlns:e="http://schemas.microsoft.com/xrm/2011/Metadata">
    //                                  <e:LocalizedLabels i:nil="true" />
    //                                  <e:UserLocalizedLabel>
    //                                      <e:Label>....</e:Label>
    //                                  <e:UserLocalizedLabel>
    //                              </Description>
    //                              <DisplayName xmlns:e="http://schemas.microsoft.com/xrm/2011/Metadata">
    //                                  <e:LocalizedLabels>
    //                                      <e:LocalizedLabel>...</e:LocalizedLabel>
    //                                  </e:LocalizedLabels>
    //                                  <e:UserLocalizedLabel>
    //                                      <e:Label>....</e:Label>
    //                                  <e:UserLocalizedLabel>
    //                              </DisplayName>
    //                              <LogicalName>....</LogicalName>
    //                           </d3p1:value>
    //                       </d3p1:KeyValuePairOfstringanyType>
    //                   </har:Results>
    //          </ExecuteResult>
    //       </ExecuteResponse>
    //    </soap:Body>
    // </soap:Envelope>

    // Warning: Constants should be unique and greater than -1.

    private static final int SCHEMA_NAME_TAG = 17;
    private static final int LOGICAL_NAME_TAG = 18;
    private static final int PRIMARYID_ATTR_TAG = 19;
    private static final int DISPLAY_NAME_ELEMENT = 20;
    private static final int CHANGE_TRACKING_ENABLED_TAG = 22;
    private static final int LOCALIZED_LABELS_ELEMENT = 23;
    private static final int USER_LOCALIZED_LABEL_ELEMENT = 24;
    private static final int USER_LOCALIZED_LABEL2_ELEMENT = 25;
    private static final int LOCALIZED_LABEL_ELEMENT2 = 32;
    private static final int LABEL_VALUE_TAG = 33;
    private static final int LABEL2_VALUE_TAG = 34;
    private static final int LABEL3_VALUE_TAG = 35;
    private static final int DESCRIPTION_ELEMENT = 21;
    /**
     * Used both as a parent id in computeId and as the close event that finishes a record in
     * closeElement.
     */
    private static final int ENTITY_METADATA2_ELEMENT = 16;

    private static final int KEY_VALUE2_PAIR_ELEMENT = 7;
    private static final int KEY_TAG = 8;
    private static final int VALUE2_TAG = 9;
    private static final int RESULTS_ELEMENT = 6;
    private static final int EXECUTE_RESULT_ELEMENT = 5;
    private static final int EXECUTE_RESP_ELEMENT = 4;
    private static final int SOAP_BODY_TAG = 3;
    private static final int SOAP_ENVELOPE_TAG = 1;
    /**
     * Parent id computeId expects for the document's top-level element.
     */
    private static final int DOCUMENT_ROOT = 0;
    /**
     * Id given to ignored elements; as a parent it matches no case, so the default branch returns
     * it again for all their children.
     */
    private static final int SKIP_ELEMENT_TAG = 255;
}
