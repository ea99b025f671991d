/*
 * Holds a fixed, in-memory set of XML script texts, grouped by catalog name, and hands them out by
 * file name. A static initializer builds every script once, when the class is first loaded, and
 * stores it under an upper-cased file name inside the upper-cased catalog map. Callers get an
 * instance only through openCatalog or getDynamicsCrm, which attach one catalog's map to a new
 * instance. getScript, hasScript and getScriptNames then read that map. Lookups ignore case
 * because keys are stored upper-cased and incoming names are upper-cased before the lookup.
 */
package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Instances carry no state of their own beyond the catalog map they were opened on, and the class
 * offers no method that adds or removes a script, so the contents are fixed once the static block
 * finishes.
 */
public class ScriptCache {
  /**
   * Outer key is the upper-cased catalog name and the value maps upper-cased script file names to
   * full script text; it is filled only in the static block below and read by hasCatalog and
   * openCatalog.
   */
  private static Hashtable<String, Hashtable<String, String>> catalogs = new Hashtable<String, Hashtable<String, String>>();

  static {
    // The inner map is put into catalogs before any script is built, so each later put on this
    // local variable lands directly in the shared catalog entry without a second registration
    // step.
    Hashtable<String, String> dynamicsCRM_Schema = new Hashtable<String, String>();
    // "DynamicsCRM".toUpperCase() stores the key as "DYNAMICSCRM"; openCatalog and hasCatalog
    // upper-case their argument the same way, so "dynamicscrm", "DynamicsCRM" and "DYNAMICSCRM"
    // all resolve to this entry.
    catalogs.put("DynamicsCRM".toUpperCase(), dynamicsCRM_Schema);

    Object ofs = null;
    // One builder is reused for every script; each block appends its pieces, copies the text out
    // with toString into the map, then empties the builder so the next script starts from nothing.
    final StringBuilder sb = new StringBuilder();
    // TABLE - OptionSetInfo
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // The info block declares the result columns; TableName, ColumnName and OptionSetInt are each
    // marked key="true", so a row is identified by table, column and integer option value
    // together.
    sb.append("\t  <rsb:info title=\"OptionSetInfo\" description=\"Gets basic information about the OptionSet values available for a given table and displays the mapping of OptionSet string values to OptionSet int values.\">");
    // Appended pieces are joined with no separator, so the runs of spaces and tabs inside each
    // literal become part of the stored text and no line breaks are added between pieces.
    sb.append("\t    <attr name=\"TableName\"                xs:type=\"string\"       readonly=\"false\"     key=\"true\"      isNullable=\"false\"");
    sb.append("          description=\"The table to retrieve information about. This must be specified as an input.\"/>");
    sb.append("    <attr name=\"ColumnName\"               xs:type=\"string\"       readonly=\"false\"     key=\"true\"      isNullable=\"false\"");
    sb.append("          description=\"The internal name of the column.\"/>");
    sb.append("    <attr name=\"DisplayName\"              xs:type=\"string\"       readonly=\"false\"     key=\"false\"     isNullable=\"false\"");
    sb.append("         description=\"The column name.\"/>");
    sb.append("    <attr name=\"OptionSetString\"          xs:type=\"string\"       readonly=\"false\"     key=\"false\"     isNullable=\"false\"");
    sb.append("         description=\"A string value for the OptionSet column.\"/>");
    sb.append("    <attr name=\"OptionSetInt\"             xs:type=\"integer\"      readonly=\"false\"     key=\"true\"      isNullable=\"false\" ");
    sb.append("         description=\"A int value for the OptionSet column.\"/>    ");
    sb.append("    <attr name=\"DataType\"                 xs:type=\"string\"       readonly=\"true\"      required=\"false\" ");
    sb.append("         description=\"The system data type for the column.\"/>");
    sb.append("    <attr name=\"DataSourceDataType\"       xs:type=\"string\"       readonly=\"true\"      required=\"false\" ");
    sb.append("         description=\"The Dynamics CRM data type for the column before conversion to the system data type.\"/>");
    sb.append("    <attr name=\"Description\"              xs:type=\"string\"       readonly=\"true\"      required=\"false\" ");
    sb.append("         description=\"A description for the column if available.\"/>");
    sb.append("    <attr name=\"IsReadOnly\"               xs:type=\"boolean\"      readonly=\"true\"      required=\"false\" ");
    // The word is split across two appends, and concatenation rejoins it: "Boolean determining if
    // th" plus "e column is read-only or not." gives "...if the column is read-only or not."
    sb.append("         description=\"Boolean determining if th");
    sb.append("e column is read-only or not.\"/>");
    sb.append("    ");
    // An output named "*" stands for any output field instead of a fixed list.
    sb.append("    <output name=\"*\" desc=\"\"/>");
    sb.append("   </rsb:info>");
    sb.append("  ");
    // Each check block runs only when the named input attribute is present; this first one copies
    // TableName into _input.Table, so the operations below can read the table under either name.
    sb.append("  <rsb:check attr=\"_input.TableName\">");
    sb.append("    <rsb:set attr=\"_input.Table\" value=\"[_input.TableName]\"/>");
    sb.append("  </rsb:check>");
    // The remaining check blocks set each input to its own value, so when that input is absent
    // nothing is set at all.
    sb.append("  <rsb:check attr=\"_input.DisplayName\">");
    sb.append("    <rsb:set attr=\"_input.DisplayName\" value=\"[_input.DisplayName]\" />");
    sb.append("  </rsb:check>");
    sb.append("  <rsb:check attr=\"_input.OptionSetString\">");
    sb.append("    <rsb:set attr=\"_input.OptionSetString\" value=\"[_input.OptionSetString]\" />");
    sb.append("  </rsb:check>");
    sb.append("  <rsb:check attr=\"_input.OptionSetInt\">");
    sb.append("    <rsb:set attr=\"_input.OptionSetInt\" value=\"[_input.OptionSetInt]\" />");
    sb.append("  </rsb:check>");
    sb.append("  <rsb:check attr=\"_input.ColumnName\">");
    sb.append("    <rsb:set attr=\"_input.ColumnName\" value=\"[_input.ColumnName]\" />");
    sb.append("  </rsb:check>");
    sb.append("  <rsb:check attr=\"_input.DataType\">");
    sb.append("    <rsb:set attr=\"_input.DataType\" value=\"[_input.DataType]\" />");
    sb.append("  </rsb:check>");
    sb.append("  <rsb:check attr=\"_input.DataSourceDataType\">");
    sb.append("    <rsb:set attr=\"_input.DataSourceDataType\" value=\"[_input.DataSourceDataType]\" />");
    sb.append("  </rsb:check>");
    sb.append("  <rsb:check attr=\"_input.Description\">");
    sb.append("    <rsb:set attr=\"_input.Description\" value=\"[_input.Description]\" />");
    sb.append("  </rsb:check>");
    sb.append("  ");
    // Separate script blocks keyed by method route a read to the picklist-mapping operation and
    // each write kind to its own operation, all receiving the _input attributes and pushing what
    // they return.
    sb.append("  <rsb:script method=\"GET\">");
    sb.append("    <rsb:call op=\"dynamicscrmadoGetPicklistMapping\" in=\"_input\">");
    sb.append("      <rsb:push />");
    sb.append("    </rsb:call>");
    sb.append("  </rsb:script>");
    sb.append("  ");
    sb.append("  <rsb:script method=\"POST\">");
    sb.append("    <rsb:call op=\"dynamicscrmadoExecutePostOptionSet\" in=\"_input\">");
    sb.append("      <rsb:push />");
    sb.append("    </rsb:call>");
    sb.append("  </rsb:script>");
    // This block's method is spelled "Merge", while the sys_data script below uses "MERGE"; the
    // text is stored exactly as written here.
    sb.append("  <rsb:script method=\"Merge\">");
    sb.append("    <rsb:call op=\"dynamicscrmadoExecuteMergeOptionSet\" in=\"_input\">");
    sb.append("      <rsb:push />");
    sb.append("    </rsb:call>");
    sb.append("  </rsb:script>");
    sb.append("  <rsb:script method=\"DELETE\">");
    sb.append("    <rsb:call op=\"dynamicscrmadoExecuteDeleteOptionSet\" in=\"_input\">");
    sb.append("      <rsb:push />");
    sb.append("    </rsb:call>");
    sb.append("  </rsb:script>");
    // This closing tag ends the outer script element opened by the first append, after all method
    // blocks.
    sb.append("  </rsb:script>");
    // Stored under an upper-cased file name with its extension, so getScript("OptionSetInfo.rsd")
    // finds it after upper-casing to "OPTIONSETINFO.RSD".
    dynamicsCRM_Schema.put("OPTIONSETINFO.RSD", sb.toString());
    // Without this reset the next script would be appended after the previous one and both would
    // be stored together under the next key.
    sb.setLength(0);

    // SYS PROCEDURE - sys_connect
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // The info block declares no attributes or inputs, and the connect operation is called with no
    // in attribute, so this script passes nothing from the caller to it.
    sb.append("  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">");
    sb.append("  </rsb:info>");
    sb.append("  <rsb:call op=\"dynamicscrmadoExecuteConnect\" >");
    sb.append("     <rsb:push />");
    sb.append("  </rsb:call>");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("SYS_CONNECT.RSD", sb.toString());
    sb.setLength(0);

    // SYS TABLE - sys_data
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // The input named "*" accepts any input fields, while Table is the one declared as required.
    sb.append("  <rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified MSCRM. Normally you do not use this table directly. It is used when you access data from custom lists.\">");
    sb.append("    <attr name=\"Id\" desc=\"Name of the item being passed in.\" key=\"true\" />");
    sb.append("    <input name=\"*\" desc=\"Input varies depending on the table.\" />");
    sb.append("    <input name=\"Table\" desc=\"The name of the table.\" required=\"true\" /> ");
    sb.append("    <input name=\"query\" desc=\"The SQL query.\" />   ");
    sb.append("  ");
    sb.append("  </rsb:info>");
    // global.table is set before the method blocks, so every operation below sees the table
    // through its in="global,_input" list whichever method is chosen.
    sb.append("  <rsb:set attr=\"global.table\" value=\"[_input.Table]\"/>");
    sb.append("  ");
    sb.append("  <rsb:script method=\"GET\">");
    sb.append("     <rsb:call op=\"dynamicscrmadoExecuteSelect\" in=\"global,_input\">");
    sb.append("      <rsb:push />");
    sb.append("    </rsb:call>");
    sb.append("  </rsb:script>");
    sb.append("  <rsb:script method=\"MERGE\">");
    sb.append("    <rsb:call op=\"dynamicscrmadoExecuteMerge\" in=\"global,_input\">");
    sb.append("      <rsb:push />");
    sb.append("    </rsb:call>");
    sb.append("  </rsb:script>");
    sb.append("  <rsb:script method=\"POST\">");
    sb.append("    <rsb:call op=\"dynamicscrmadoExecutePost\" in=\"global,_input\">");
    sb.append("      <rsb:push />");
    sb.append("    </rsb:call>");
    sb.append("  </rsb:script>");
    sb.append("  <rsb:script method=\"DELETE\">");
    sb.append("    <rsb:call op=\"dynamicscrmadoExecuteDelete\" in=\"global,_input\">");
    sb.append("      <rsb:push />");
    sb.append("    </rsb:call>");
    sb.append("  </rsb:script>");
    // Besides GET, MERGE, POST and DELETE, a fifth method named GETDELETED is routed to its own
    // operation with the same inputs.
    sb.append("  <rsb:script method=\"GETDELETED\">");
    sb.append("      <rsb:call op=\"dynamicscrmadoExecuteGetDeleted\" in=\"global,_input\">");
    sb.append("        <rsb:push />");
    sb.append("      </rsb:call>");
    sb.append("    </rsb:script>");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("SYS_DATA.RSD", sb.toString());
    sb.setLength(0);

    // SYS TABLE - sys_indexes
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Unlike the scripts around it, this one pushes the result of a core operation directly
    // instead of wrapping a call, and takes only an optional TableName input.
    sb.append("  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">");
    sb.append("    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />");
    sb.append("    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />");
    sb.append("    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />");
    sb.append("    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />");
    sb.append("    <attr name=\"TableName\"                    desc=\"The name of the table.\" />");
    sb.append("    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>");
    sb.append("    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />");
    sb.append("    <attr name=\"Type\"                         desc=\"The type of the column.\" />");
    sb.append("    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />");
    sb.append("    ");
    sb.append("    <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />");
    sb.append("  </rsb:info>");
    sb.append("  <rsb:push op=\"coreListIndexes\" />");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("SYS_INDEXES.RSD", sb.toString());
    sb.setLength(0);
    
    // SYS TABLE - sys_tablecolumns
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Columns declared here describe each column of the table given by TableName, including key,
    // read-only and generated flags.
    sb.append("\t  <rsb:info title=\"sys_tablecolumns\" description=\"This scripts lists the table columns.\">");
    sb.append("\t    <attr name=\"ColumnName\" desc=\"The name of the column.\" />");
    sb.append("    <attr name=\"ColumnSize\" desc=\"The size of the column.\" />");
    sb.append("    <attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" />");
    sb.append("    <attr name=\"SystemDataType\" desc=\"The data type of the column.\"/>");
    sb.append("    <attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" />");
    sb.append("    <attr name=\"IsOwnedByDB\" desc=\"Whether or not the column is marked as primary for Entity Framework.\" xs:type=\"boolean\" />");
    sb.append("    <attr name=\"IsDbGenerated\" desc=\"Whether or not the column is marked as a database generated field for Entity Framework.\" xs:type=\"boolean\" />");
    sb.append("    <attr name=\"Description\" desc=\"The description of the column.\" />");
    sb.append("    ");
    sb.append("    <input name=\"TableName\" desc=\"The name of the table to describe.\" />");
    sb.append("  </rsb:info>");
    // The table name comes from the TableName input rather than Table, and is copied into global
    // because the call below reads only the global scope.
    sb.append("  <rsb:set attr=\"global.table\" value=\"[_input.TableName]\"/>");
    // The version is set to a fixed literal here rather than taken from the connection as in
    // Assign, SetState and GetSTSUrl.
    sb.append("  <rsb:set attr=\"global.crmversion\" value=\"CRM2011\"/>");
    sb.append("  ");
    // Each item the operation returns is bound to the name column and pushed as one output row.
    sb.append("  <rsb:call op=\"dynamicscrmadoListColumns\" in=\"global\" out=column >");
    sb.append("    <rsb:push item=column />");
    sb.append("  </rsb:call>");
    sb.append("  </rsb:script>");
    dynamicsCRM_Schema.put("SYS_TABLECOLUMNS.RSD", sb.toString());
    sb.setLength(0);
    
    // SYS TABLE - sys_tables
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Only TableName has a description; the other declared columns list a name alone.
    sb.append("  <rsb:info title=\"sys_tables\" description=\"Lists the available tables.\">");
    sb.append("    <attr name=\"Id\" />");
    sb.append("    <attr name=\"SchemaName\" />");
    sb.append("    <attr name=\"CatalogName\" />");
    sb.append("    <attr name=\"TableType#\" />");
    sb.append("    <attr name=\"TableName\" desc=\"The name of the table.\" />");
    sb.append("  </rsb:info>");
    // As in sys_tablecolumns, the version is a fixed literal, and the call below reads both _input
    // and global so it sees this value along with caller inputs.
    sb.append("  <rsb:set attr=\"global.crmversion\" value=\"CRM2011\"/>");
    sb.append("  <rsb:call op=\"dynamicscrmadoListTables\"  in=\"_input,global\" output=\"table\">");
    sb.append("    <rsb:push item=\"table\" />");
    sb.append("  </rsb:call>");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("SYS_TABLES.RSD", sb.toString());
    sb.setLength(0);

    // SP - Assign.
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // All four inputs are required, and AssigneeType is limited to the values User and Team.
    sb.append("\t  <rsb:info title=\"Assign\" description=\"Assigns an item to the specified user.\">");
    sb.append("\t    <input name=\"Table\" description=\"The table that has the item being assigned.\" required='true'/>");
    sb.append("    <input name=\"Id\" description=\"The GUID of the item that is being assigned.\" required='true'/>");
    sb.append("    <input name=\"AssigneeType\" description=\"The type of the assignee.  Accepted types are User or Team.\"  values='User, Team' required='true'/>");
    sb.append("    <input name=\"AssigneeID\" description=\"The GUID of the assignee.\" required='true'/>");
    sb.append("    ");
    sb.append("    <output name=\"Success\" desc=\"This field is true if the object was assigned to the new assignee, false otherwise.\"/>");
    sb.append("   </rsb:info>");
    // The four inputs are copied into global one by one because the push below passes only the
    // global scope to the operation, not _input.
    sb.append("  <rsb:set attr=\"global.table\" value=\"[_input.Table]\"/>");
    sb.append("  <rsb:set attr=\"global.id\" value=\"[_input.Id]\"/>");
    sb.append("  <rsb:set attr=\"global.assigneetype\" value=\"[_input.AssigneeType]\"/>");
    sb.append("  <rsb:set attr=\"global.assigneeid\" value=\"[_input.AssigneeID]\"/>");
    // The connection's version is lower-cased into global only when the connection defines it;
    // otherwise global.crmversion stays unset for this call.
    sb.append("  <rsb:check attr=\"_connection.crmversion\">");
    sb.append("    <rsb:set attr=\"global.crmversion\" value=\"[_connection.crmversion | tolower()]\"/>");
    sb.append("  </rsb:check>");
    // The operation's result is pushed directly as this script's output.
    sb.append("  <rsb:push op=\"dynamicscrmadoAssign\" in=\"global\"/>");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("ASSIGN.RSB", sb.toString());
    sb.setLength(0);
    
    // SP - AssociateRequest.
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // All five inputs are required; it pairs the target given by id and logical name with related
    // entities given by the two names ending in "#".
    sb.append("    <rsb:info title=\"AssociateRequest\" description=\"Executes an associate request.\">");
    sb.append("    <input name=\"RelationshipName\"              desc=\"Name of the relationship to be used for the association.\"   required=\"true\" />");
    sb.append("    <input name=\"TargetId\"                      desc=\"Id of the target to add associations to.\"                   required=\"true\"/>");
    sb.append("    <input name=\"TargetLogicalName\"             desc=\"The logical name of the target to add associations to.\"     required=\"true\" />");
    sb.append("    <input name=\"RelatedEntityId#\"              desc=\"Id of an entity to relate to the target.\"                   required=\"true\" />");
    sb.append("    <input name=\"RelatedEntityLogicalName#\"     desc=\"Logical name of the entity to relate to the target.\"        required=\"true\" />");
    sb.append("      </rsb:info>");
    // Inputs go to the operation as they arrived, with no copying into global.
    sb.append("    <rsb:push op=\"dynamicscrmadoAssociateRequest\" in=\"_input\"/>");
    sb.append("");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("ASSOCIATEREQUEST.RSB", sb.toString());
    sb.setLength(0);

    // SP - CreateSchema
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // TableName is the only required input; without Query it is expected to name an existing view,
    // and output is either written to a file, a stream, or returned as FileData.
    sb.append("  <rsb:info title=\"CreateSchema\" description=\"Creates a custom schema file based on the CRM View name, FetchXML expression, or SQL query.\">");
    sb.append("    <input name=\"TableName\"     desc=\"The name for the new table. If Query is not specified, this should be set to an existing CRM View name.\" required='true' />");
    sb.append("    <input name=\"Query\"         desc=\"The SQL query or FetchXML expression for table.\" />");
    sb.append("    <input name=\"Description\"   desc=\"An optional description for the table.\" />");
    sb.append("    <input name=\"WriteToFile\"       desc=\"Wheather to write the contents of this stored procedure to a file or not (Default = true) needs to be set to false to output FileStream of FileData\" />");
    sb.append("    <input name=\"FileStream\"   desc=\"An instance of an output stream where file data is written to. Only used if OutputFolder is not set.\" ");
    sb.append("   streamoutput=\"true\"   ");
    sb.append("/> ");
    sb.append("");
    sb.append("    <output name=\"Success\"      desc='Whether or not the schema was created successfully.'/>");
    sb.append("    <output name='SchemaFile'   desc='The generated schema file.'/>");
    sb.append("    <output name=\"FileData\"    desc=\"File data that will be outputted encoded in Base64 if the OutputFolder and FileStream inputs are not set.\" ");
    sb.append("                                              />");
    sb.append("   </rsb:info>");
    // The call has no in attribute, and its results are pushed unchanged.
    sb.append("  <rsb:call op=\"dynamicscrmadoCreateSchema\">");
    sb.append("    <rsb:push />");
    sb.append("  </rsb:call>\t");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("CREATESCHEMA.RSB", sb.toString());
    sb.setLength(0);
    
    // SP - DisassociateRequest.
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Mirrors AssociateRequest with the same five required inputs, but removes the associations
    // instead.
    sb.append("    <rsb:info title=\"DisassociateRequest\" description=\"Executes a disassociate request.\">");
    sb.append("    <input name=\"RelationshipName\"              desc=\"Name of the relationship to be used for the disassociation.\"   required=\"true\" />");
    sb.append("    <input name=\"TargetId\"                      desc=\"Id of the target to remove associations from.\"                 required=\"true\"/>");
    sb.append("    <input name=\"TargetLogicalName\"             desc=\"The logical name of the target to remove associations from.\"   required=\"true\" />");
    sb.append("    <input name=\"RelatedEntityId#\"              desc=\"Id of an entity to disassociate from the target.\"              required=\"true\" />");
    sb.append("    <input name=\"RelatedEntityLogicalName#\"     desc=\"Logical name of the entity to disassociate from the target.\"   required=\"true\" />");
    sb.append("      </rsb:info>");
    sb.append("  ");
    // The push names an output item, outquery, which is not read anywhere in this script.
    sb.append("<rsb:push op=\"dynamicscrmadoDisassociateRequest\" in=\"_input\" output=\"outquery\"/>");
    sb.append("");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("DISASSOCIATEREQUEST.RSB", sb.toString());
    sb.setLength(0);
    
    // SP - ExecuteWorkflow
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Both EntityId and WorkflowId are required, and the only declared output is the Id of the
    // resulting operation.
    sb.append("    <rsb:info title=\"ExecuteWorkflow\" description=\"Executes an workflow request.\">");
    sb.append("    <input name=\"EntityId\"              desc=\"Id of the entity to be executed for the workflow.\"   required=\"true\" />");
    sb.append("    <input name=\"WorkflowId\"            desc=\"Id of the workflow to be executed.\"            required=\"true\"/>");
    sb.append("    <output name=\"Id\"                    desc=\"Id of the AsyncOperation. \" /> ");
    sb.append("    </rsb:info>");
    sb.append("    <rsb:push op=\"dynamicscrmadoExecuteWorkflow\" in=\"_input\"/>");
    sb.append("");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("EXECUTEWORKFLOW.RSB", sb.toString());
    sb.setLength(0);
    
    // SP - GenerateDeviceCredential
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Both inputs are required, and the outputs return the generated device name and password plus
    // a Success flag.
    sb.append("\t  <rsb:info title=\"GenerateDeviceCredential\" description=\"Generates the device name and password, which are used for Dynamics CRM Online authentication.\">");
    sb.append("    <input name='DeviceCredentialLocation'       desc='The file path to store the device name and device password. This attribute is used in only Windows Live Id authentication in Dynamic CRM Online.' required=\"true\"/>");
    sb.append("    <input name='DeviceCredentialPassword'       desc='The password to encrypt the device password. If the password is empty, the device password will not be encrypted. This attribute is used in only Windows Live Id authentication in Dynamic CRM Online.' required=\"true\"/>");
    sb.append("    ");
    sb.append("    <output name=\"DeviceName\"      desc=\"The user-defined Windows Live Services device Id. \"/>");
    sb.append("    <output name=\"DevicePassword\"  desc=\"The user-defined Windows Live Services device password.\"/>");
    sb.append("    <output name=\"Success\"         desc=\"Indicates whether the stored procedure was successful.\"/>");
    sb.append("   </rsb:info>");
    // The operation is pushed with no in attribute.
    sb.append("    <rsb:push op=\"dynamicscrmadoGenerateDeviceCredential\"/>");
    sb.append("");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("GENERATEDEVICECREDENTIAL.RSB", sb.toString());
    sb.setLength(0);
    
    //SP - GetOAuthAccessToken
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Authmode accepts APP or WEB and defaults to APP; Verifier is only meaningful in WEB mode,
    // after GetOAuthAuthorizationUrl has been run.
    sb.append("\t  <rsb:info title=\"GetOAuthAccessToken\"   desc=\"If using a Windows application, set Authmode to App. If using a Web app, set Authmode to Web and specify the Verifier obtained by GetOAuthAuthorizationUrl.\">");
    sb.append("    <input name=\"Authmode\"                desc=\"The type of authentication mode to use. Select App for getting authentication tokens via a desktop app. Select Web for getting authentication tokens via a Web app.\" values=\"APP,WEB\" default=\"APP\"/>");
    sb.append("\t    <input name=\"Verifier\"                desc=\"The verifier token returned by Dynamics CRM after using the URL obtained with GetOAuthAuthorizationUrl.\"/>");
    sb.append("    <input name=\"CallbackUrl\"             desc=\"The page to return the user to after authorization is complete.\" />");
    sb.append("    <input name=\"Prompt\"                  description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" />");
    sb.append("");
    sb.append("    <output name=\"Scope\"                  desc=\"The scope of permissions for the app.\" />");
    sb.append("    <output name=\"OAuthRefreshToken\"      desc='A token that may be used to obtain a new access token.'/>");
    sb.append("    <output name=\"OAuthAccessToken\"       desc=\"The OAuth access token.\"/>");
    sb.append("    <output name=\"ExpiresIn\"              desc='The remaining lifetime on the access token. A -1 denotes that it will not expire.'/>");
    sb.append("    <output name=\"_persist_serverversion\" desc=\"The server version for Dynamics CRM Server.\" />");
    sb.append("  </rsb:info>");
    // Setting operationName before the push lets one generic operation serve several procedures;
    // GetOAuthAuthorizationUrl and RefreshOAuthAccessToken select their behavior the same way.
    sb.append("\t  <rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\"/>");
    sb.append("    <rsb:push op=\"dynamicscrmadoExecuteOperation\" output=\"out\"/>");
    sb.append("  </rsb:script>");
    dynamicsCRM_Schema.put("GETOAUTHACCESSTOKEN.RSB", sb.toString());
    sb.setLength(0);
    
    //SP - GetOAuthAuthorizationUrl
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Grant_Type accepts Implicit or Code, and the only declared output is the authorization Url.
    sb.append("\t  <rsb:info title=\"GetOAuthAuthorizationUrl\"    desc=\"Gets the authorization URL that must be opened separately by the user to grant access to your application. Only needed when developing Web apps.\">");
    sb.append("    <input name=\"OAuthServerUrl\"                desc=\"The url which located the ADFS server.\" />");
    sb.append("    <input name=\"CallbackUrl\"                   desc=\"The page to return the user after authorization is complete.\" />");
    sb.append("    <input name=\"Grant_Type\"                    desc=\"The type of authorization to be granted for your app. If this is set to code, the stored procedure will return an authorization URL containing the verifier code in a query string parameter, which you will need to submit back with the GetOAuthAccessToken stored procedure. Implicit will cause the OAuth access token to be returned directly in the URL.\" values=\"Implicit,Code\"/>");
    sb.append("    <input name=\"State\"                         desc=\"Any value that you wish to be sent with the callback.\"/>");
    sb.append("    <input name=\"Prompt\"                        description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" />");
    sb.append("");
    sb.append("    <output name=\"Url\"                          desc=\"The authorization url.\"/>");
    sb.append("  </rsb:info>");
    // Same generic operation as GetOAuthAccessToken, selected here by a different operationName
    // value.
    sb.append("\t  <rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationUrl\"/>");
    sb.append("    <rsb:push op=\"dynamicscrmadoExecuteOperation\" output=\"out\"/>");
    sb.append("  </rsb:script>");
    dynamicsCRM_Schema.put("GETOAUTHAUTHORIZATIONURL.RSB", sb.toString());
    sb.setLength(0);
    
    //SP - GetSTSUrl
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Declares no inputs; the only declared output is STSUrl.
    sb.append("\t  <rsb:info title=\"GetSTSUrl\" description=\"Gets the address for the security token service.\">");
    sb.append("\t    <output name=\"STSUrl\" desc=\"The address for the security token service.\"/>");
    sb.append("   </rsb:info>");
    sb.append("  <rsb:check attr=\"_connection.crmversion\">");
    sb.append("    <rsb:set attr=\"global.crmversion\" value=\"[_connection.crmversion | tolower()]\"/>");
    sb.append("  </rsb:check>");
    // The call reads the connection scope directly and binds its result as outquery.
    sb.append("  <rsb:call op=\"dynamicscrmadoGetSTSUrl\" in=\"_connection\" output=\"outquery\">");
    // The stsurl value is copied from outquery into a new item toout, so the pushed row carries
    // just that field.
    sb.append("    <rsb:set attr='toout.stsurl' value='[outquery.stsurl]' />");
    sb.append("    <rsb:push item=toout />");
    sb.append("  </rsb:call>");
    sb.append("  </rsb:script>");
    dynamicsCRM_Schema.put("GETSTSURL.RSB", sb.toString());
    sb.setLength(0);
    
    //SP - RefreshOAuthAccessToken
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Only OAuthRefreshToken is required; OAuthServerUrl is optional.
    sb.append("  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with AzureDataCatalog.\">");
    sb.append("    <input  name=\"OAuthRefreshToken\"    desc=\"Set this to the token value that expired.\" required=\"true\" />");
    sb.append("    <input name=\"OAuthServerUrl\"        desc=\"The url which located the ADFS server.\" />");
    sb.append("    <output name=\"OAuthAccessToken\"     desc='The authentication token returned from AzureDataCatalog. This can be used in subsequent calls to other operations for this particular service.'/>");
    sb.append("    <output name=\"OAuthRefreshToken\"    desc='This is the same as the access token.' />");
    sb.append("    <output name=\"ExpiresIn\"            desc='The remaining lifetime on the access token.'/>");
    sb.append("  </rsb:info>");
    // The refresh always runs in WEB mode with a fixed GrantType of REFRESH, whatever the caller
    // passes, before the generic operation is selected by name.
    sb.append("  <rsb:set attr=\"authMode\" value=\"WEB\"/>");
    sb.append("  <rsb:set attr=\"_input.GrantType\" value=\"REFRESH\" />");
    sb.append("  <rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" />");
    sb.append("  <rsb:push op=\"dynamicscrmadoExecuteOperation\" output=\"out\"/>");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("REFRESHOAUTHACCESSTOKEN.RSB", sb.toString());
    sb.setLength(0);
    
    //SP - SetState
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // All four inputs are required, and the state and status codes must both be valid for the
    // item's type.
    sb.append("\t  <rsb:info title=\"SetState\" description=\"Sets the state and the status of the specified item.\">");
    sb.append("\t    <input name=\"Table\"         desc=\"The name of the table.\" required=\"true\" /> ");
    sb.append("    <input name=\"Id\"            desc=\"The Id of the item to change the state for.\" required=\"true\" />");
    sb.append("    <input name=\"StateCode\"     desc=\"The new state code for the item. Value must be a valid state code for the object in Dynamics CRM.\" required=\"true\"/>");
    sb.append("    <input name=\"StatusCode\"    desc=\"The new status code for the item. Value must be a valid status code for the object in Dynamics CRM.\" required=\"true\"/>");
    sb.append("    ");
    sb.append("    <output name=\"Success\" desc=\"This field is true if the object's state code and status code were updated, false otherwise.\"/>");
    sb.append("  </rsb:info>");
    sb.append("  <rsb:check attr=\"_connection.crmversion\">");
    sb.append("    <rsb:set attr=\"global.crmversion\" value=\"[_connection.crmversion | tolower()]\"/>");
    sb.append("  </rsb:check>");
    // Here the operation reads both global and _input, so it sees the lowered version set just
    // above together with the caller's inputs.
    sb.append("  <rsb:push op=\"dynamicscrmadoSetState\" in=\"global,_input\"/>");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("SETSTATE.RSB", sb.toString());
    sb.setLength(0);
    
    //SP - SYS_ACTIVATELICENSE
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Marked hidden with an empty description; it needs ProductKey and FileLocation.
    sb.append("  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">");
    sb.append("    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>");
    sb.append("    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>");
    sb.append("  </rsb:info>");
    // The same core license operation is used by SYS_INSTALLTRIALLICENSE, which differs only in
    // its declared inputs.
    sb.append("  <rsb:push op=\"coreInstallLicense\"/>");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("SYS_ACTIVATELICENSE.RSB", sb.toString());
    sb.setLength(0);
    
    //SP - SYS_CLEARMETADATACACHE
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // CacheType is limited to the listed values; Name narrows the clear to one table or procedure.
    sb.append("  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">");
    sb.append("    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />");
    sb.append("    <input name=\"Name\" desc=\"The table or procedure name.\"/>");
    sb.append("  </rsb:info>");
    sb.append("  <rsb:push op=\"coreClearMetadataCache\"/>");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("SYS_CLEARMETADATACACHE.RSB", sb.toString());
    sb.setLength(0);
    
    //SP - SYS_INSTALLTRIALLICENSE
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Needs Name, Email and FileLocation, all required.
    sb.append("  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">");
    sb.append("    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>");
    sb.append("    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>");
    sb.append("    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>");
    sb.append("  </rsb:info>");
    sb.append("  <rsb:push op=\"coreInstallLicense\"/>");
    sb.append("</rsb:script>");
    dynamicsCRM_Schema.put("SYS_INSTALLTRIALLICENSE.RSB", sb.toString());
    sb.setLength(0);
    
    //SP - SYS_EXTENSIONCOLUMNS
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // This script has only an info block and no operation, so it declares the NextPageToken
    // extension column without running anything.
    sb.append("  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">");
    sb.append("    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />");
    sb.append("  </rsb:info>");
    sb.append("</rsb:script>");
    // Filed under the .RSD extension with the table-style scripts, since it declares a column
    // rather than procedure inputs.
    dynamicsCRM_Schema.put("SYS_EXTENSIONCOLUMNS.RSD", sb.toString());
    sb.setLength(0);
  }

  /**
   * Hashtable that represents the contents of the schema.
   */
  private Hashtable<String, String> scripts = new Hashtable<String, String>();

  /**
   * Create an empty script cache.
   */
  private ScriptCache() {
  }

  /**
   * Get the contents of the specified script.
   */
  public String getScript(String scriptFileName) {
    // Stays null unless a non-empty name matches a stored key, so both null and unknown names
    // return null.
    String tbl = null;

    // Null or empty names skip the lookup entirely instead of reaching toUpperCase and throwing.
    if (scriptFileName != null && scriptFileName.length() > 0) {
      // Keys were stored upper-cased, so "sys_tables.rsd" becomes "SYS_TABLES.RSD" and matches.
      String name = scriptFileName.toUpperCase();

      // Hashtable cannot hold null values, so this check and the get together give the same result
      // as get alone; a missing key leaves tbl null.
      if (scripts.containsKey(name))
        tbl = scripts.get(name);
    }
    // Returns the full stored script text, or null when no script matches.
    return tbl;
  }

  /**
   * Determine if the script exists.
   */
  public boolean hasScript(String scriptFileName) {
    // Because getScript returns null for null, empty or unknown names, all three report false
    // here.
    return getScript(scriptFileName) != null;
  }

  /**
   * Get the script names in the file/catalog.
   * 
   * @return A string array containing all the script names in this catalog.
   */
  public String[] getScriptNames() {
    // Names come back upper-cased and with extensions, exactly as stored, in whatever order the
    // Hashtable enumerates them.
    Enumeration<String> keys = scripts.keys();
    // The array is sized from the map before enumerating; since no method in this class changes
    // the map, the key count matches the size and every slot is filled.
    String[] ret = new String[scripts.size()];
    int pos = 0;
    while (keys.hasMoreElements())
      ret[pos++] = keys.nextElement();
    // For a cache opened on an unknown catalog the map is empty, so this returns a zero-length
    // array rather than null.
    return ret;
  }

  /**
   * Get the cache for the DynamicsCRM catalog.
   */
  public static ScriptCache getDynamicsCrm() throws ConnectorException2 {
    // A shortcut for opening the one catalog the static block registers; "DynamicsCRM" is
    // upper-cased inside openCatalog to match the stored key.
    return ScriptCache.openCatalog("DynamicsCRM");
  }

  /**
   * Determine if the specified catalog exists.
   * 
   * @param catalogName The name of the catalog.
   */
  public static boolean hasCatalog(String catalogName) {
    // A null catalogName throws NullPointerException here, since toUpperCase is called on it
    // without a check.
    String name = catalogName.toUpperCase();

    // Only "DYNAMICSCRM" is registered by the static block, so any other name reports false.
    return catalogs.containsKey(name);
  }

  /**
   * Open the specified catalog. An unknown catalog yields an empty cache.
   * 
   * @param catalogName The name of the catalog.
   */
  public static ScriptCache openCatalog(String catalogName) throws ConnectorException2 {
    // As in hasCatalog, a null catalogName throws NullPointerException.
    String name = catalogName.toUpperCase();
    // A new instance starts with its own empty map from the field initializer, which is kept when
    // the catalog is unknown.
    ScriptCache sc = new ScriptCache();

    // For a known catalog, the instance's field is pointed at the shared static inner map itself,
    // so every cache opened on the same catalog reads the same map.
    if (catalogs.containsKey(name)) {
      sc.scripts = catalogs.get(name);
    }

    // A new instance is returned on every call; an unknown name yields an empty cache rather than
    // null or an exception.
    return sc;
  }
}
