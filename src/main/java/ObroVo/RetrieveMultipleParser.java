/*
 * Reads a RetrieveMultiple SOAP response through the element callbacks of XmlParserBase and hands
 * each result to the EntityConsumer given to the base class. computeId maps each element name,
 * given its parent's tag, to a small numeric tag. openElement and closeElement then act on those
 * tags, gathering values into the shared currentEntity and currentEntry records. finishAttribute
 * flattens one attribute into result when its key/value pair closes, and finishResponse passes
 * result to notifyHandler and starts a new one. The tag numbers in computeId, openElement and
 * closeElement must stay in step with one another.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class RetrieveMultipleParser extends XmlParserBase
{
   /**
    * Gathers the attributes of the current entity until finishResponse hands it off and replaces
    * it.
    */
   private RetrieveMultipleResult result = null;
   /**
    * Holds one attribute at a time, not a whole entity: it is reset after each attribute, though
    * finishResponse also reads entityLogicalName from it.
    */
   private EntityRecord currentEntity = null;
   /**
    * Collects one key/value pair inside a nested collection entity; tag 37 appends it to
    * currentEntity.entries and replaces it.
    */
   private CollectionEntry currentEntry = new CollectionEntry();
   /**
    * Keeps a copy of each finished attribute record, keyed by alias; it is emptied after each
    * successful hand-off.
    */
   private Hashtable entityMap = new Hashtable();
   
   //Constructor
   public RetrieveMultipleParser(EntityConsumer any) 
   {
      super( any );
      result = new RetrieveMultipleResult();
      currentEntity = new EntityRecord();
      entityMap = new Hashtable();
   }

   /**
    * openElement - open an element
    */
   @Override
   protected void openElement( int token, String name )
   {
      // The type reported by getCurrentType is captured as the element opens: tag 21 for the
      // attribute's own value, tag 30 for the inner Value of an aliased value.
      if (token == 21) //value
         currentEntity.attributeType = getCurrentType(); //type
      else if (token == 30) //Value
         currentEntity.aliasedValueType = getCurrentType(); //type
   }
  
   /**
    * closeElement - close an element
    */
   @Override
   protected void closeElement( int token, String name, String plainValue )
   {
      // Every case reads this unescaped text except the paging cookie, which reads the raw text
      // buffer instead.
      String value = StringUtils.unescapeXml(plainValue);
      String text;
      
      switch (token) 
      {
         // Both the end of the whole result (4) and the end of each Entity (11) call
         // finishResponse, so one result goes out per entity plus one at the end; MoreRecords and
         // PagingCookie, when they follow the entities, land in that final result.
         case 4: //RetrieveMultipleResult
            finishResponse();
            break;
         case 7: //MoreRecords
            result.moreRecords = value;
            break;
         case 8: //PagingCookie
            // The cookie is repaired by decodeAmpersands, unescaped, then escaped again, so it is
            // always stored in escaped form whatever mix of escaping it arrived with.
            text = decodeAmpersands( this.text.toString() );
            result.pagingCookie = StringUtils.unescapeXml(text);
            result.pagingCookie = StringUtils.escapeXml( result.pagingCookie );
            break;
         case 11: //Entity
            finishResponse();
            break;         
         case 16: //LogicalName
            currentEntity.entityLogicalName = value;
            break;
         case 18: //KeyValuePairOfstringanyType - done with an attribute
            // The closing key/value pair ends one attribute: finishAttribute flattens it into
            // result and resets currentEntity.
            finishAttribute();
            break;
         case 19: //KeyValuePairOfstringstring - done with a formatted value
            // A formatted value is added as its own key/text pair; its fields are not cleared
            // here, so the next pair overwrites them.
            result.addFormatted(currentEntity.formattedKey, 
                           currentEntity.formattedText);
            break;
         case 20: //Attribute/key
            currentEntity.alias = value;
            break;      
         case 21: //Attribute/value
            // The value's own text is kept as typedValue, the fallback finishAttribute uses when
            // no formatted value exists.
            currentEntity.typedValue = value; 
            break;
         case 22: //FormattedValue/key
            currentEntity.formattedKey = value;
            break;
         case 23: //FormattedValue/value
            currentEntity.formattedText = value;
            break;
         case 25: //AttributeLogicalName
            currentEntity.aliasedAttributeName = value;
            break;
         case 26: //EntityLogicalName
            currentEntity.aliasedEntityName = value;
            break;
         case 27: //value/Id
            currentEntity.referenceId = value;
            break;
         case 28: //value/LogicalName
            currentEntity.referenceLogicalName = value;
            break;
         case 29: //value/Name
            currentEntity.referenceName = value;
            break;
         case 30: //value/Value
            // The inner Value text becomes formattedValue in finishAttribute for all types except
            // aliasedvalue, and is used as it is for aliased values of a plain type.
            currentEntity.value = value;
            break;
         case 32: //AliasedValue/Id
            currentEntity.aliasedId = value;
            break;
         case 33: //AliasedValue/LogicalName
            currentEntity.aliasedLogicalName = value;
            break;
         case 34: //AliasedValue/Name
            currentEntity.aliasedName = value;
            break;
         case 35: //AliasedValue/Value
            currentEntity.aliasedNumericValue = value;
            break;
            
         case 37: //KeyValuePairOfstringanyType - done with a Entities/Entity attribute
            // Each pair of a collection entity joins the entries of that entity, and a new entry
            // starts so later pairs cannot change it.
            currentEntity.entries.add(currentEntry);
            currentEntry = new CollectionEntry();
            break;
            
         case 38: //key
            // The key is stored as the entry type, which finishAttribute compares with the party
            // id name and with addressused, and also as attributeName.
            currentEntry.type = value;
            currentEntity.attributeName = value;
            break;
            
         case 39: //value
            //keep the first value that was set
            if ( StringUtils.isNullOrEmpty( currentEntry.value ) )
               currentEntry.value = value;
            break;            
         case 40: //value/Id
            //collection entry
            currentEntry.id = value;
            break;
            
         case 41: //value/Name
            //collection entry
            currentEntry.name = value;
            break;

         case 42: //value/LogicalName
            //collection entry
            currentEntry.logicalName = value;
            break;
            
         case 44: //OptionSetValue/Value (multi-select picklist)
            // Option values join with semicolons: values 1, 3 and 5 give "1;3;5", since the
            // separator is left out only while multiValue is still empty.
            currentEntity.multiValue = currentEntity.multiValue + 
               (StringUtils.isNullOrEmpty(currentEntity.multiValue) ? 
                value : ";" + value); 
            break;
            
         case 45: //Entity/Id - done with a collection entity
            // The entity's entries are filed under alias, colon and Id (alias a and id x give
            // "a:x") and a new list is started, leaving the map as the only holder of the old one.
            // This relies on Id closing after that entity's Attributes and on the key element
            // having set alias first.
            currentEntity.collectionsByAlias.put(
               currentEntity.alias + ":" + value,
               currentEntity.entries);
            currentEntity.entries = new ArrayList<>();
            break;

         case 50: //value/Value
            currentEntry.value = value;
            break;

      }
   }
   
   /**
    * computeId - get the id for this element
    */
   @Override
   protected int computeId( int token, String name )
   {
      // Tag 255 marks any element not expected under its parent; since no case handles 255, the
      // element and its whole subtree fall outside every case.
      int tag = 255;
      
       // The same name maps to different tags by parent: Value gives 30 under a typed value (21),
       // 35 under an aliased Value (30), 44 under OptionSetValue (43) and 50 under a collection
       // value (39).
       switch( token )
       {
         case 0: //root tag
         
            if ( name.equals( "Envelope" ) )
               tag = 1;
            break;
         case 1: //Envelope
         
            if ( name.equals( "Body" ) )
               tag = 2;
            break;
            
         case 2: //Body
         
            if ( name.equals( "RetrieveMultipleResponse" ) )
               tag = 3;
            break;
            
         case 3: //RetrieveMultipleResponse
         
            if ( name.equals( "RetrieveMultipleResult" ) )
               tag = 4;
            break;
            
         case 4: //RetrieveMultipleResult
         
            if ( name.equals( "Entities" ) )
               tag = 5;
            else if ( name.equals( "EntityName" ) )
               tag = 6;
            else if ( name.equals( "MoreRecords" ) )
               tag = 7;
            else if ( name.equals( "PagingCookie" ) )
               tag = 8;
            else if ( name.equals( "TotalRecordCount" ) )
               tag = 9;
            else if ( name.equals( "TotalRecordCountLimitExceeded" ) )
               tag = 10;
            break;
            
         case 5: //Entities
         
            if ( name.equals( "Entity" ) )   // Entity
             tag = 11;
            break;
            
         case 11: //Entity
         
            if ( name.equals( "Attributes" ) )
               tag = 12;
            else if ( name.equals( "EntityState" ) )
               tag = 13;
            else if ( name.equals( "FormattedValues" ) )
               tag = 14;
            else if ( name.equals( "Id" ) )
               tag = 15;
            else if ( name.equals( "LogicalName" ) )
               tag = 16; 
            else if ( name.equals( "RelatedEntities" ) )
               tag = 17;
            break;
            
         case 12: //Attributes
         
            if ( name.equals( "KeyValuePairOfstringanyType" ) )
               tag = 18;
            break;
            
         case 14: //FormattedValues
         
            if ( name.equals( "KeyValuePairOfstringstring" ) )
               tag = 19;
            break;
            
         case 18: //KeyValuePairOfstringanyType
         
            if ( name.equals( "key" ) )
               tag = 20;
            else if ( name.equals( "value" ) )  //(typed) value
               tag = 21;
            break;
            
         case 19: //KeyValuePairOfstringstring
         
            if ( name.equals( "key" ) )
               tag = 22;
            else
            
            // Note: Could have a value of HTML markup
            if ( name.equals( "value" ) )
               tag = 23;
            break;
            
         case 21: //(typed) value
         
            if ( name.equals( "AttributeLogicalName" ) )
               tag = 25;
            else
            if ( name.equals( "Entities" ) )
               tag = 24;
            else
            if ( name.equals( "EntityLogicalName" ) )
               tag = 26;
            else
            if ( name.equals( "Id" ) )
               tag = 27;
            else
            if ( name.equals( "LogicalName" ) )
               tag = 28;
            else
            if ( name.equals( "Name" ) )
               tag = 29;
            else
            if ( name.equals( "OptionSetValue" ) )
               tag = 43;
            else
            if ( name.equals( "Value" ) )
               tag = 30;
            break;
            
         case 24: //Entities (collection)
         
            if ( name.equals( "Entity" ) )
               tag = 31;
            break;
            
         case 30: //Value (aliased)
         
            if ( name.equals( "Id" ) )
               tag = 32;
            else if ( name.equals( "Name" ) )
               tag = 34;
            else if ( name.equals( "Value" ) )
               tag = 35;
            else if ( name.equals( "LogicalName" ) )
               tag = 33;
            break;
            
         case 31: //Entity (collection)
         
            if ( name.equals( "Attributes" ) )
               tag = 36;
            else if ( name.equals( "Id" ) )   //Entity/id
               tag = 45;
            break;
            
         case 36: //Attributes (collection)
         
            if ( name.equals( "KeyValuePairOfstringanyType" ) )   // Attribute
             tag = 37;
            break;
            
         case 37: //Attribute (collection)
         
            if ( name.equals( "key" ) )
             tag = 38;
            else if ( name.equals( "value" ) )
             tag = 39;
            break;
            
         case 39: //value (collection)
         
            if ( name.equals( "Id" ) )
               tag = 40;
            else if ( name.equals( "Name" ) )
               tag = 41;
            else if ( name.equals( "LogicalName" ) )
               tag = 42;
            else if ( name.equals( "Value" ) )
               tag = 50;
            break;
            
         case 43: //OptionSetValue (multi-select picklist)
            if ( name.equals( "Value" ) )
               tag = 44;
            break;
      }

      return tag;
   }

   /**
    * Replaces every "&amp;;&lt" with "&gt;&lt" and returns other text unchanged; text must not be
    * null.
    */
   private String decodeAmpersands( String text )
   {
      if ( text.contains("&amp;;&lt") )
         text = StringUtils.replace(text, "&amp;;&lt", "&gt;&lt");
      return text;
   }
   
   /**
    * Flattens the attribute in currentEntity into one or more result entries chosen by
    * attributeType (compared ignoring case), then keeps a copy in entityMap and resets
    * currentEntity for the next pair.
    */
   private void finishAttribute() 
   {
      // A non-empty inner Value becomes the formatted value for every type except aliasedvalue,
      // which takes its parts from the aliased fields below.
      if ( ! StringUtils.isNullOrEmpty(currentEntity.value)  
         && !  StringUtils.equalsIgnoreCase(currentEntity.attributeType, "aliasedvalue") ) 
      {
         currentEntity.formattedValue = currentEntity.value;
      }

      if ( StringUtils.equalsIgnoreCase(currentEntity.attributeType, "money")
         || StringUtils.equalsIgnoreCase(currentEntity.attributeType, "optionsetvalue") ) 
      {
         result.addAttribute(currentEntity.alias, 
                             currentEntity.formattedValue, 
                             currentEntity.attributeType);
      }
      else if ( StringUtils.equalsIgnoreCase(currentEntity.attributeType, 
                                "entityreference") ) 
      {
         // An entity reference expands into three attributes: alias owner gives owner_id,
         // owner_name and owner_logicalname.
         result.addAttribute(currentEntity.alias + "_id", 
            currentEntity.referenceId, currentEntity.attributeType);
         result.addAttribute(currentEntity.alias + "_name", 
            currentEntity.referenceName, currentEntity.attributeType);
         result.addAttribute(currentEntity.alias + "_logicalname", 
            currentEntity.referenceLogicalName, currentEntity.attributeType);
      }
      else if ( StringUtils.equalsIgnoreCase(currentEntity.attributeType, 
                                "entitycollection") ) 
      {
         // Entries become three semicolon lists. Example: one entity with a party (id g1, name A,
         // logical name L) and one with only addresses p and q gives ids "g1;external;", names
         // "A;p;q;" and logical names "L;external;". Only names are padded (with NULL) for a
         // missing value; a missing id or logical name adds nothing.
         StringBuilder guidList = new StringBuilder();
         StringBuilder nameList = new StringBuilder();
         StringBuilder logicalNameList = new StringBuilder();
         int countOfExternalTargets = 0;
         int countOfDirectTargets = 0;
         int countOfDirectTargetsWithName = 0;
         StringBuilder addressListExternal = new StringBuilder();
         
         //First, aggregate direct and external entries.
         Enumeration keys = currentEntity.collectionsByAlias.keys();
         while ( keys.hasMoreElements() )
         {
            boolean isDirect = false;
            String key = (String) keys.nextElement();
            StringBuilder addressList = new StringBuilder();            
            ArrayList collection = currentEntity.collectionsByAlias.get( key );
            
            for (int index = 0; index < collection.size(); index++) 
            {
               CollectionEntry entry = (CollectionEntry) collection.get(index);
               // Once an entity has any direct party, none of its addressused values are used.
               if ( StringUtils.equalsIgnoreCase(entry.type, AttributeNames.partyId) ) 
               {
                  isDirect = true;
                  countOfDirectTargets++;
                  if ( ! StringUtils.isNullOrEmpty(entry.id) )
                     guidList.append(entry.id).append(";");
                  if ( ! StringUtils.isNullOrEmpty(entry.name) ) 
                  {
                     countOfDirectTargetsWithName++;
                     nameList.append(entry.name).append(";");
                  }
                  else //pad the name of a direct target that had no name, in place
                     nameList.append("NULL;");
                  if ( ! StringUtils.isNullOrEmpty(entry.logicalName) )
                     logicalNameList.append(entry.logicalName).append(";");
               }
               else if ( StringUtils.equalsIgnoreCase(entry.type, "addressused")  ) 
               {
                  addressList.append(entry.value).append(";");
               }
            }
            if (! isDirect &&  addressList.length() > 0) 
            {
               //an entity without a direct party only contributes its addresses
               countOfExternalTargets++;
               addressListExternal.append(addressList.toString());

            }
         }
         if (addressListExternal.length() > 0) 
         {
            nameList.append(addressListExternal.toString());
            for (int index = 0; index < countOfExternalTargets; index++) 
            {
               guidList.append("external;");
               logicalNameList.append("external;");
            }
         }
         
         result.addAttribute(currentEntity.alias + "_ids", guidList.toString(), currentEntity.attributeType);
         result.addAttribute(currentEntity.alias + "_names", nameList.toString(), currentEntity.attributeType);
         result.addAttribute(currentEntity.alias + "_logicalnames", logicalNameList.toString(), currentEntity.attributeType);
      }
      else if ( StringUtils.equalsIgnoreCase(currentEntity.attributeType,  
                     "aliasedvalue") ) 
      {
         // Aliased values split by aliasedValueType in the same way as plain ones, but each call
         // also passes the aliased entity and attribute names; money and option set use the
         // numeric inner value from tag 35.
         if ( StringUtils.equalsIgnoreCase(currentEntity.aliasedValueType, "money")
            || StringUtils.equalsIgnoreCase(currentEntity.aliasedValueType, "optionsetvalue") ) 
         {
            result.addAliased(currentEntity.alias, 
                              currentEntity.aliasedNumericValue, 
                              currentEntity.aliasedValueType,
                              currentEntity.aliasedEntityName, 
                              currentEntity.aliasedAttributeName);
         }
         else if ( StringUtils.equalsIgnoreCase(currentEntity.aliasedValueType, 
                                   "entityreference") ) 
         {           
            result.addAliased(currentEntity.alias + "_id", 
               currentEntity.aliasedId, 
               currentEntity.aliasedValueType,
               currentEntity.aliasedEntityName, 
               currentEntity.aliasedAttributeName);
            result.addAliased(currentEntity.alias + "_name", 
               currentEntity.aliasedName, 
               currentEntity.aliasedValueType,
               currentEntity.aliasedEntityName, 
               currentEntity.aliasedAttributeName);
            result.addAliased(currentEntity.alias + "_logicalname", 
               currentEntity.aliasedLogicalName, 
               currentEntity.aliasedValueType,
               currentEntity.aliasedEntityName, 
               currentEntity.aliasedAttributeName);
         }
         else if ( ! StringUtils.equalsIgnoreCase(currentEntity.aliasedValueType, "entitycollection") ) 
         {
            //Add as-is:
            result.addAliased(currentEntity.alias, 
                              currentEntity.value, 
                              currentEntity.aliasedValueType,
                              currentEntity.aliasedEntityName, 
                              currentEntity.aliasedAttributeName);
         }  
      }
      else 
      {
         // An option set collection gives the list built at tag 44; any other type prefers the
         // formatted value and falls back to the raw text, so a value with no inner Value element
         // still reaches result.
         if ( StringUtils.equalsIgnoreCase(currentEntity.attributeType,  
               "optionsetvaluecollection") ) 
            result.addAttribute(currentEntity.alias, currentEntity.multiValue, currentEntity.attributeType);
         else 
         {
            String val = currentEntity.formattedValue;
            if ( StringUtils.isNullOrEmpty(val) )
               val = currentEntity.typedValue;
            result.addAttribute(currentEntity.alias, val, currentEntity.attributeType);           
         }
      }
      
      //Save a copy of each attribute record:
      entityMap.put(currentEntity.alias, new EntityRecord(currentEntity));
      
      //finished with this attribute
      currentEntity.reset();      
   }
   
   /**
    * Hands result to the handler, then starts a new result and empties entityMap. If notifyHandler
    * throws, the message goes into the inherited error field and result is kept, so later
    * attributes add to that same result.
    */
   private void finishResponse() 
   {
      try
      {
         result.entityName = currentEntity.entityLogicalName;
         notifyHandler( result);
         entityMap.clear();
         result = new RetrieveMultipleResult();
      }
      catch ( Exception e )
      {
         error = StringUtils.format( "The XML could not be parsed: {0}",
            new String[]{ StringUtils.getMessage( e ) } );
      }
   }
   
   /**
    * Holds every field of one attribute while it is parsed; fields start as empty strings, so
    * comparisons see "" for anything absent.
    */
   class EntityRecord 
   {  // field-level
      public String alias = "";
      public String attributeType = "";
      public String typedValue = "";
      public String formattedValue = "";
      public String multiValue = "";
      public String entityLogicalName = "";
      public String referenceId = "";
      public String referenceName = "";
      public String referenceLogicalName = "";
      public String attributeName = "";
      public String aliasedEntityName = "";  //EntityLogicalName 
      public String aliasedAttributeName = ""; //AttributeLogicalName 
      public String extraField = "";
      public String value = "";
      public String aliasedValueType = "";
      public String aliasedNumericValue = "";
      public String aliasedId = "";
      public String aliasedName = "";
      public String aliasedLogicalName = "";
      public String formattedKey = "";
      public String formattedText = "";
      
      //collection entries
      public ArrayList<CollectionEntry> entries = new ArrayList<>();
      /**
       * Maps alias:entityId to the entries of that collection entity; filled at tag 45 and read by
       * finishAttribute for entitycollection attributes.
       */
      public Hashtable<String, ArrayList<CollectionEntry>> collectionsByAlias = new Hashtable<>();
 
      public void reset() {
         alias = "";
         attributeType = "";
         typedValue = "";
         formattedValue = "";
         entityLogicalName = "";
         multiValue = "";
         referenceId = "";
         referenceName = "";
         referenceLogicalName = "";
         attributeName = "";
         aliasedEntityName = "";
         aliasedAttributeName = "";
         extraField = "";
         value = "";
         aliasedValueType = "";
         aliasedNumericValue = "";
         aliasedId = "";
         aliasedName = "";
         aliasedLogicalName = "";
         formattedKey = "";
         formattedText = "";
         entries.clear();
         collectionsByAlias.clear();
      }
      public EntityRecord() {
         reset();
      }
      /**
       * The copy takes the alias, type and value fields and the current entries, but not
       * entityLogicalName, multiValue or collectionsByAlias.
       */
      public EntityRecord(EntityRecord rootValue) 
      {
         this.alias = rootValue.alias;
         this.attributeType = rootValue.attributeType;
         this.typedValue = rootValue.typedValue;
         this.formattedValue = rootValue.formattedValue;
      
         this.referenceId = rootValue.referenceId;
         this.referenceName = rootValue.referenceName;
         this.referenceLogicalName = rootValue.referenceLogicalName;
         this.attributeName = rootValue.attributeName;     
         this.aliasedEntityName = rootValue.aliasedEntityName;
         this.aliasedAttributeName = rootValue.aliasedAttributeName;
         this.extraField = rootValue.extraField;
         this.aliasedValueType = rootValue.aliasedValueType;
         this.value = rootValue.value;
         this.aliasedNumericValue = rootValue.aliasedNumericValue;
         this.aliasedId = rootValue.aliasedId;
         this.aliasedName = rootValue.aliasedName;
         this.aliasedLogicalName = rootValue.aliasedLogicalName;
         this.formattedKey = rootValue.formattedKey;
         this.formattedText = rootValue.formattedText;
         this.entries.addAll(rootValue.entries);
      }
   }

   /**
    * One pair inside a collection entity; fields start null, and the isNullOrEmpty checks treat
    * null and empty alike.
    */
   class CollectionEntry 
   {
      public String type;
      public String value;
      public String id;
      public String name;
      public String logicalName;

      private CollectionEntry() {}
   }

}
