/*
 * Resolves an entity's schema name to its logical name by caching name/value/primary-attribute
 * triples in a list. The list starts as a fixed seed and grows with metadata fetched from the
 * connection. getEntitySetName seeds the list on first use and scans it ignoring case. On a miss
 * it fetches that entity's metadata, appends every returned record to the list and reads the
 * answer from the fetched record set. All list reads and writes hold the one private lock, but the
 * remote fetch runs outside it, and entries are never removed, so the cache lives as long as the
 * resolver.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance keeps its own cache, so two resolvers built on the same connection each seed and
 * fill a separate list and each pay for their own misses.
 */
public class LogicalNameResolver {
    /**
     * Set once by the constructor and used only when a lookup misses the cache; nothing checks it
     * for null, so a null connection only fails when the first miss calls retrieveEntity on it.
     */
    private CoreConnection metadataClient;
    /**
     * Stays null until ensureEntries runs, then holds the seed followed by every fetched record in
     * arrival order; because lookups stop at the first match, list order decides which entry
     * answers when two share a name.
     */
    private List<NameValuePair> entries;

    /**
     * A private monitor rather than this, so no code outside the class can take it and block or
     * interleave with lookups; every access to entries in this class, including the null check,
     * happens while holding it.
     */
    private java.lang.Object lock = new java.lang.Object();

    /**
     * Does no remote work and does not seed the list; the cost of building the seed is paid by the
     * first call to getEntitySetName.
     */
    public LogicalNameResolver(CoreConnection metadataClient) {
        this.metadataClient = metadataClient;
    }

    /**
     * Returns the cached value for a name matched ignoring case, otherwise fetches metadata once
     * and answers from it. For example "ACCOUNT" matches the seeded "Account" and returns
     * "account" with no remote call. A name absent from the seed, such as a custom entity,
     * triggers retrieveEntity, and later calls for that name are answered from the list as long as
     * a fetched record's schemaname equals it ignoring case.
     */
    public String getEntitySetName(String schemaName) throws ConnectorException2 {
        // Must run before the scan below and before loadEntries, because entries is null until
        // this call creates it and neither of those methods checks for null.
        ensureEntries();

        // The lock is held for the whole scan because another thread may be appending in
        // loadEntries; iterating an ArrayList while it is modified would throw
        // ConcurrentModificationException.
        synchronized (lock) {
            for (NameValuePair nvp : entries) {
                // Since the seeded list is never empty, a null schemaName reaches this call and
                // throws NullPointerException. A mixed-case argument still matches:
                // "msdyn_postconfig" hits the entry named "msdyn_PostConfig".
                if (schemaName.equalsIgnoreCase(nvp.name))
                    return nvp.value;
            }
        }

        // Not a known entity: fetch its metadata and cache the returned records
        MetadataRecordSet metadataRecordSet = metadataClient.retrieveEntity(null, null, schemaName);
        // Every returned record is appended without checking for names already in the list. Two
        // threads that miss on the same name at once can both fetch and both append. The scan
        // returns the first match, so a later duplicate never changes an answer.
        loadEntries(metadataRecordSet);
        // The result comes from the fetched record set keyed by schemaName, not from the list just
        // filled, so this call's answer depends on how getString matches the key rather than on
        // the case-insensitive scan above.
        String found = metadataRecordSet.getString(schemaName, "logicalname");

        // Returned without a null check; whatever getString yields for an unmatched key is passed
        // straight to the caller.
        return found;
    }

    /**
     * Turns each fetched record into a triple of schemaname, logicalname and primaryattribute, the
     * same field order as the seed. It needs entries to be non-null, which holds only because its
     * sole caller runs ensureEntries first.
     */
    private void loadEntries(MetadataRecordSet metadataRecordSet) throws ConnectorException2 {
        // The whole batch is appended under one hold of the lock, so a concurrent scan waits and
        // then sees either none or all of this record set's entries.
        synchronized (lock) {
            // Read once before the loop; a record set with zero records appends nothing, and the
            // caller still reads its answer from that empty set.
            int count = metadataRecordSet.count();
            for (int i = 0; i < count; ++i) {
                TableInfo tableRecord = metadataRecordSet.get(i);

                // The argument order matters: the scan compares the first field with the requested
                // name and returns the second, so swapping schemaname and logicalname would make
                // lookups match logical names and return schema names.
                entries.add(new NameValuePair(tableRecord.getAttribute("schemaname"), tableRecord.getAttribute("logicalname"), tableRecord.getAttribute("primaryattribute")));
            }
        }
    }

    /**
     * Builds the seed exactly once per resolver; later calls find the list already set and return
     * after only taking and releasing the lock.
     */
    private void ensureEntries() {
        synchronized (lock) {
            // The null check sits inside the lock, so when two threads make their first lookup
            // together, only one creates and seeds the list and the other sees it non-null and
            // skips.
            if (entries == null) {
                // An unsorted ArrayList searched linearly, so each lookup costs up to one
                // comparison per cached entry, and the list grows with every fetched record set.
                entries = new ArrayList<NameValuePair>();

                // 259 seeded triples follow, one per line, each giving a schema name, its logical
                // name and a third value. Names found here are answered without calling
                // retrieveEntity.
                entries.add(new NameValuePair("ExchangeSyncIdMapping", "exchangesyncidmapping", "exchangesyncidmappingid"));
                entries.add(new NameValuePair("Goal", "goal", "goalid"));
                entries.add(new NameValuePair("Metric", "metric", "metricid"));
                entries.add(new NameValuePair("RollupField", "rollupfield", "rollupfieldid"));
                entries.add(new NameValuePair("GoalRollupQuery", "goalrollupquery", "goalrollupqueryid"));
                entries.add(new NameValuePair("Mailbox", "mailbox", "mailboxid"));
                entries.add(new NameValuePair("PrincipalObjectAttributeAccess", "principalobjectattributeaccess", "principalobjectattributeaccessid"));
                entries.add(new NameValuePair("SystemApplicationMetadata", "systemapplicationmetadata", "systemapplicationmetadataid"));
                entries.add(new NameValuePair("UserApplicationMetadata", "userapplicationmetadata", "userapplicationmetadataid"));
                entries.add(new NameValuePair("ApplicationFile", "applicationfile", "fileid"));
                entries.add(new NameValuePair("Dependency", "dependency", "dependencyid"));
                entries.add(new NameValuePair("DependencyNode", "dependencynode", "dependencynodeid"));
                entries.add(new NameValuePair("InvalidDependency", "invaliddependency", "invaliddependencyid"));
                entries.add(new NameValuePair("Service", "service", "serviceid"));
                // The third value is not unique across entries: QuoteClose, Appointment, Email,
                // Task and the other activity types all carry "activityid". Only the first field
                // is compared during lookup, so the shared value causes no clash.
                entries.add(new NameValuePair("QuoteClose", "quoteclose", "activityid"));
                entries.add(new NameValuePair("RoleTemplate", "roletemplate", "roletemplateid"));
                entries.add(new NameValuePair("OpportunityProduct", "opportunityproduct", "opportunityproductid"));
                entries.add(new NameValuePair("PartnerApplication", "partnerapplication", "partnerapplicationid"));
                entries.add(new NameValuePair("SystemUserLicenses", "systemuserlicenses", "systemuserlicenseid"));
                // All the fiscal calendar variants (monthly, quarterly, semi-annual, annual, fixed
                // monthly) share "userfiscalcalendarid" as their third value, the same as
                // UserFiscalCalendar itself.
                entries.add(new NameValuePair("MonthlyFiscalCalendar", "monthlyfiscalcalendar", "userfiscalcalendarid"));
                entries.add(new NameValuePair("BusinessUnitNewsArticle", "businessunitnewsarticle", "businessunitnewsarticleid"));
                entries.add(new NameValuePair("ContractTemplate", "contracttemplate", "contracttemplateid"));
                entries.add(new NameValuePair("ComplexControl", "complexcontrol", "complexcontrolid"));
                entries.add(new NameValuePair("QuoteDetail", "quotedetail", "quotedetailid"));
                entries.add(new NameValuePair("IsvConfig", "isvconfig", "isvconfigid"));
                entries.add(new NameValuePair("SdkMessageProcessingStepSecureConfig", "sdkmessageprocessingstepsecureconfig", "sdkmessageprocessingstepsecureconfigid"));
                entries.add(new NameValuePair("Organization", "organization", "organizationid"));
                entries.add(new NameValuePair("WorkflowLog", "workflowlog", "workflowlogid"));
                entries.add(new NameValuePair("CustomerRelationship", "customerrelationship", "customerrelationshipid"));
                entries.add(new NameValuePair("ImportMap", "importmap", "importmapid"));
                entries.add(new NameValuePair("QueueItem", "queueitem", "queueitemid"));
                entries.add(new NameValuePair("Appointment", "appointment", "activityid"));
                entries.add(new NameValuePair("SystemUserRoles", "systemuserroles", "systemuserroleid"));
                entries.add(new NameValuePair("UserQuery", "userquery", "userqueryid"));
                entries.add(new NameValuePair("Publisher", "publisher", "publisherid"));
                entries.add(new NameValuePair("UserEntityUISettings", "userentityuisettings", "userentityuisettingsid"));
                entries.add(new NameValuePair("Competitor", "competitor", "competitorid"));
                entries.add(new NameValuePair("PostFollow", "postfollow", "postfollowid"));
                entries.add(new NameValuePair("PostRegarding", "postregarding", "postregardingid"));
                entries.add(new NameValuePair("PostRole", "postrole", "postroleid"));
                entries.add(new NameValuePair("PostLike", "postlike", "postlikeid"));
                entries.add(new NameValuePair("PostComment", "postcomment", "postcommentid"));
                entries.add(new NameValuePair("SalesLiterature", "salesliterature", "salesliteratureid"));
                // The third value need not follow the schema-name-plus-"id" pattern. Here it is
                // "createdon", so it has to be stored per entry rather than built from the name.
                entries.add(new NameValuePair("SqlEncryptionAudit", "sqlencryptionaudit", "createdon"));
                entries.add(new NameValuePair("UoM", "uom", "uomid"));
                entries.add(new NameValuePair("Owner", "owner", "ownerid"));
                entries.add(new NameValuePair("ProcessTrigger", "processtrigger", "processtriggerid"));
                entries.add(new NameValuePair("StringMap", "stringmap", "stringmapid"));
                entries.add(new NameValuePair("RoleTemplatePrivileges", "roletemplateprivileges", "roletemplateprivilegeid"));
                entries.add(new NameValuePair("MailMergeTemplate", "mailmergetemplate", "mailmergetemplateid"));
                entries.add(new NameValuePair("Contact", "contact", "contactid"));
                entries.add(new NameValuePair("LeadCompetitors", "leadcompetitors", "leadcompetitorid"));
                entries.add(new NameValuePair("AuthorizationServer", "authorizationserver", "authorizationserverid"));
                entries.add(new NameValuePair("Equipment", "equipment", "equipmentid"));
                entries.add(new NameValuePair("Annotation", "annotation", "annotationid"));
                entries.add(new NameValuePair("RibbonCustomization", "ribboncustomization", "ribboncustomizationid"));
                // The schema name here is already lower case and equals the logical name, so the
                // lookup succeeds and returns the same string whatever case the caller uses.
                entries.add(new NameValuePair("msdyn_wallsavedqueryusersettings", "msdyn_wallsavedqueryusersettings", "msdyn_wallsavedqueryusersettingsid"));
                entries.add(new NameValuePair("msdyn_PostConfig", "msdyn_postconfig", "msdyn_postconfigid"));
                entries.add(new NameValuePair("TeamProfiles", "teamprofiles", "teamprofileid"));
                entries.add(new NameValuePair("ResourceGroupExpansion", "resourcegroupexpansion", "resourcegroupexpansionid"));
                entries.add(new NameValuePair("AccountLeads", "accountleads", "accountleadid"));
                entries.add(new NameValuePair("ServiceEndpoint", "serviceendpoint", "serviceendpointid"));
                entries.add(new NameValuePair("ContractDetail", "contractdetail", "contractdetailid"));
                // A one-word name such as "List" is matched whole, ignoring case, so "list" and
                // "LIST" return "list", but "ListMember" is a separate entry that only matches its
                // own full name.
                entries.add(new NameValuePair("List", "list", "listid"));
                entries.add(new NameValuePair("SavedQueryVisualization", "savedqueryvisualization", "savedqueryvisualizationid"));
                entries.add(new NameValuePair("ProductSubstitute", "productsubstitute", "productsubstituteid"));
                // Another entry whose third value cannot be derived from its name: RecurrenceRule
                // carries "ruleid", not "recurrenceruleid".
                entries.add(new NameValuePair("RecurrenceRule", "recurrencerule", "ruleid"));
                entries.add(new NameValuePair("CampaignActivity", "campaignactivity", "activityid"));
                // SystemForm carries "formid", dropping the "system" prefix that its schema and
                // logical names keep.
                entries.add(new NameValuePair("SystemForm", "systemform", "formid"));
                entries.add(new NameValuePair("ConnectionRoleAssociation", "connectionroleassociation", "connectionroleassociationid"));
                entries.add(new NameValuePair("Report", "report", "reportid"));
                entries.add(new NameValuePair("SalesOrderDetail", "salesorderdetail", "salesorderdetailid"));
                entries.add(new NameValuePair("TeamMembership", "teammembership", "teammembershipid"));
                entries.add(new NameValuePair("Discount", "discount", "discountid"));
                entries.add(new NameValuePair("SolutionComponent", "solutioncomponent", "solutioncomponentid"));
                entries.add(new NameValuePair("ImageDescriptor", "imagedescriptor", "imagedescriptorid"));
                entries.add(new NameValuePair("PluginTypeStatistic", "plugintypestatistic", "plugintypestatisticid"));
                entries.add(new NameValuePair("Invoice", "invoice", "invoiceid"));
                entries.add(new NameValuePair("StatusMap", "statusmap", "statusmapid"));
                entries.add(new NameValuePair("DocumentIndex", "documentindex", "documentindexid"));
                entries.add(new NameValuePair("Connection", "connection", "connectionid"));
                entries.add(new NameValuePair("Attachment", "attachment", "attachmentid"));
                entries.add(new NameValuePair("InvoiceDetail", "invoicedetail", "invoicedetailid"));
                entries.add(new NameValuePair("AttributeMap", "attributemap", "attributemapid"));
                entries.add(new NameValuePair("CampaignItem", "campaignitem", "campaignitemid"));
                entries.add(new NameValuePair("SdkMessagePair", "sdkmessagepair", "sdkmessagepairid"));
                entries.add(new NameValuePair("ReplicationBacklog", "replicationbacklog", "replicationbacklogid"));
                entries.add(new NameValuePair("Subject", "subject", "subjectid"));
                entries.add(new NameValuePair("EmailSearch", "emailsearch", "emailsearchid"));
                entries.add(new NameValuePair("UserFiscalCalendar", "userfiscalcalendar", "userfiscalcalendarid"));
                entries.add(new NameValuePair("ReportEntity", "reportentity", "reportentityid"));
                entries.add(new NameValuePair("TimeZoneDefinition", "timezonedefinition", "timezonedefinitionid"));
                entries.add(new NameValuePair("MultiEntitySearchEntities", "multientitysearchentities", "multientitysearchentityid"));
                entries.add(new NameValuePair("UoMSchedule", "uomschedule", "uomscheduleid"));
                entries.add(new NameValuePair("ReportLink", "reportlink", "reportlinkid"));
                entries.add(new NameValuePair("CampaignResponse", "campaignresponse", "activityid"));
                entries.add(new NameValuePair("EmailServerProfile", "emailserverprofile", "emailserverprofileid"));
                entries.add(new NameValuePair("MultiEntitySearch", "multientitysearch", "multientitysearchid"));
                entries.add(new NameValuePair("ColumnMapping", "columnmapping", "columnmappingid"));
                entries.add(new NameValuePair("OwnerMapping", "ownermapping", "ownermappingid"));
                entries.add(new NameValuePair("WizardPage", "wizardpage", "wizardpageid"));
                entries.add(new NameValuePair("ProductPriceLevel", "productpricelevel", "productpricelevelid"));
                entries.add(new NameValuePair("EntityMap", "entitymap", "entitymapid"));
                entries.add(new NameValuePair("SalesLiteratureItem", "salesliteratureitem", "salesliteratureitemid"));
                entries.add(new NameValuePair("UnresolvedAddress", "unresolvedaddress", "unresolvedaddressid"));
                entries.add(new NameValuePair("WizardAccessPrivilege", "wizardaccessprivilege", "wizardaccessprivilegeid"));
                entries.add(new NameValuePair("BulkOperation", "bulkoperation", "activityid"));
                entries.add(new NameValuePair("PublisherAddress", "publisheraddress", "publisheraddressid"));
                entries.add(new NameValuePair("WebResource", "webresource", "webresourceid"));
                entries.add(new NameValuePair("BusinessUnit", "businessunit", "businessunitid"));
                entries.add(new NameValuePair("ConstraintBasedGroup", "constraintbasedgroup", "constraintbasedgroupid"));
                entries.add(new NameValuePair("TransformationMapping", "transformationmapping", "transformationmappingid"));
                entries.add(new NameValuePair("TraceLog", "tracelog", "tracelogid"));
                entries.add(new NameValuePair("Role", "role", "roleid"));
                entries.add(new NameValuePair("ConnectionRoleObjectTypeCode", "connectionroleobjecttypecode", "connectionroleobjecttypecodeid"));
                entries.add(new NameValuePair("BulkDeleteOperation", "bulkdeleteoperation", "bulkdeleteoperationid"));
                entries.add(new NameValuePair("TransactionCurrency", "transactioncurrency", "transactioncurrencyid"));
                entries.add(new NameValuePair("Solution", "solution", "solutionid"));
                entries.add(new NameValuePair("TransformationParameterMapping", "transformationparametermapping", "transformationparametermappingid"));
                entries.add(new NameValuePair("Email", "email", "activityid"));
                entries.add(new NameValuePair("SiteMap", "sitemap", "sitemapid"));
                entries.add(new NameValuePair("Opportunity", "opportunity", "opportunityid"));
                entries.add(new NameValuePair("Campaign", "campaign", "campaignid"));
                entries.add(new NameValuePair("Account", "account", "accountid"));
                entries.add(new NameValuePair("KbArticle", "kbarticle", "kbarticleid"));
                entries.add(new NameValuePair("ImportFile", "importfile", "importfileid"));
                entries.add(new NameValuePair("ServiceAppointment", "serviceappointment", "activityid"));
                entries.add(new NameValuePair("FieldPermission", "fieldpermission", "fieldpermissionid"));
                entries.add(new NameValuePair("BulkDeleteFailure", "bulkdeletefailure", "bulkdeletefailureid"));
                entries.add(new NameValuePair("SystemUser", "systemuser", "systemuserid"));
                entries.add(new NameValuePair("Task", "task", "activityid"));
                entries.add(new NameValuePair("ConnectionRole", "connectionrole", "connectionroleid"));
                entries.add(new NameValuePair("ProductAssociation", "productassociation", "productassociationid"));
                entries.add(new NameValuePair("ProcessSession", "processsession", "processsessionid"));
                entries.add(new NameValuePair("CompetitorSalesLiterature", "competitorsalesliterature", "competitorsalesliteratureid"));
                entries.add(new NameValuePair("TimeZoneLocalizedName", "timezonelocalizedname", "timezonelocalizednameid"));
                entries.add(new NameValuePair("SystemUserPrincipals", "systemuserprincipals", "systemuserprincipalid"));
                entries.add(new NameValuePair("Quote", "quote", "quoteid"));
                entries.add(new NameValuePair("PickListMapping", "picklistmapping", "picklistmappingid"));
                entries.add(new NameValuePair("ActivityMimeAttachment", "activitymimeattachment", "activitymimeattachmentid"));
                entries.add(new NameValuePair("Letter", "letter", "activityid"));
                entries.add(new NameValuePair("WebWizard", "webwizard", "webwizardid"));
                entries.add(new NameValuePair("PrincipalObjectAccess", "principalobjectaccess", "principalobjectaccessid"));
                entries.add(new NameValuePair("ReportCategory", "reportcategory", "reportcategoryid"));
                entries.add(new NameValuePair("PhoneCall", "phonecall", "activityid"));
                entries.add(new NameValuePair("BulkOperationLog", "bulkoperationlog", "bulkoperationlogid"));
                entries.add(new NameValuePair("WorkflowDependency", "workflowdependency", "workflowdependencyid"));
                entries.add(new NameValuePair("ContactQuotes", "contactquotes", "contactquoteid"));
                entries.add(new NameValuePair("PriceLevel", "pricelevel", "pricelevelid"));
                entries.add(new NameValuePair("Notification", "notification", "notificationid"));
                entries.add(new NameValuePair("SdkMessageRequest", "sdkmessagerequest", "sdkmessagerequestid"));
                entries.add(new NameValuePair("ClientUpdate", "clientupdate", "clientupdateid"));
                entries.add(new NameValuePair("ActivityPointer", "activitypointer", "activityid"));
                entries.add(new NameValuePair("CustomerOpportunityRole", "customeropportunityrole", "customeropportunityroleid"));
                entries.add(new NameValuePair("ListMember", "listmember", "listmemberid"));
                entries.add(new NameValuePair("CampaignActivityItem", "campaignactivityitem", "campaignactivityitemid"));
                entries.add(new NameValuePair("OrderClose", "orderclose", "activityid"));
                entries.add(new NameValuePair("CustomerAddress", "customeraddress", "customeraddressid"));
                entries.add(new NameValuePair("Lead", "lead", "leadid"));
                entries.add(new NameValuePair("Workflow", "workflow", "workflowid"));
                entries.add(new NameValuePair("msdyn_PostAlbum", "msdyn_postalbum", "msdyn_postalbumid"));
                entries.add(new NameValuePair("Resource", "resource", "resourceid"));
                entries.add(new NameValuePair("SdkMessageRequestField", "sdkmessagerequestfield", "sdkmessagerequestfieldid"));
                entries.add(new NameValuePair("RelationshipRoleMap", "relationshiprolemap", "relationshiprolemapid"));
                entries.add(new NameValuePair("ReportVisibility", "reportvisibility", "reportvisibilityid"));
                entries.add(new NameValuePair("ContactInvoices", "contactinvoices", "contactinvoiceid"));
                entries.add(new NameValuePair("TraceRegarding", "traceregarding", "traceregardingid"));
                entries.add(new NameValuePair("RecurringAppointmentMaster", "recurringappointmentmaster", "activityid"));
                entries.add(new NameValuePair("ImportLog", "importlog", "importlogid"));
                entries.add(new NameValuePair("Template", "template", "templateid"));
                entries.add(new NameValuePair("SdkMessage", "sdkmessage", "sdkmessageid"));
                // UserSettings carries "systemuserid", the same third value that the SystemUser
                // entry carries.
                entries.add(new NameValuePair("UserSettings", "usersettings", "systemuserid"));
                entries.add(new NameValuePair("msdyn_wallsavedquery", "msdyn_wallsavedquery", "msdyn_wallsavedqueryid"));
                entries.add(new NameValuePair("RelationshipRole", "relationshiprole", "relationshiproleid"));
                // DuplicateRecord carries "duplicateid", shorter than its logical name plus "id".
                entries.add(new NameValuePair("DuplicateRecord", "duplicaterecord", "duplicateid"));
                entries.add(new NameValuePair("InterProcessLock", "interprocesslock", "interprocesslockid"));
                entries.add(new NameValuePair("Calendar", "calendar", "calendarid"));
                entries.add(new NameValuePair("Fax", "fax", "activityid"));
                entries.add(new NameValuePair("BusinessUnitMap", "businessunitmap", "businessunitmapid"));
                entries.add(new NameValuePair("TimeZoneRule", "timezonerule", "timezoneruleid"));
                entries.add(new NameValuePair("SdkMessageFilter", "sdkmessagefilter", "sdkmessagefilterid"));
                entries.add(new NameValuePair("SdkMessageProcessingStepImage", "sdkmessageprocessingstepimage", "sdkmessageprocessingstepimageid"));
                entries.add(new NameValuePair("ContactOrders", "contactorders", "contactorderid"));
                entries.add(new NameValuePair("CalendarRule", "calendarrule", "calendarruleid"));
                entries.add(new NameValuePair("SdkMessageResponse", "sdkmessageresponse", "sdkmessageresponseid"));
                entries.add(new NameValuePair("ImportJob", "importjob", "importjobid"));
                entries.add(new NameValuePair("ResourceSpec", "resourcespec", "resourcespecid"));
                entries.add(new NameValuePair("Contract", "contract", "contractid"));
                entries.add(new NameValuePair("Site", "site", "siteid"));
                entries.add(new NameValuePair("PluginType", "plugintype", "plugintypeid"));
                entries.add(new NameValuePair("SdkMessageProcessingStep", "sdkmessageprocessingstep", "sdkmessageprocessingstepid"));
                entries.add(new NameValuePair("DuplicateRuleCondition", "duplicaterulecondition", "duplicateruleconditionid"));
                entries.add(new NameValuePair("TeamRoles", "teamroles", "teamroleid"));
                entries.add(new NameValuePair("IncidentResolution", "incidentresolution", "activityid"));
                entries.add(new NameValuePair("KbArticleTemplate", "kbarticletemplate", "kbarticletemplateid"));
                entries.add(new NameValuePair("QuarterlyFiscalCalendar", "quarterlyfiscalcalendar", "userfiscalcalendarid"));
                entries.add(new NameValuePair("DuplicateRule", "duplicaterule", "duplicateruleid"));
                entries.add(new NameValuePair("LeadProduct", "leadproduct", "leadproductid"));
                entries.add(new NameValuePair("SharePointSite", "sharepointsite", "sharepointsiteid"));
                entries.add(new NameValuePair("msdyn_PostRuleConfig", "msdyn_postruleconfig", "msdyn_postruleconfigid"));
                entries.add(new NameValuePair("Audit", "audit", "auditid"));
                entries.add(new NameValuePair("ProcessStage", "processstage", "processstageid"));
                entries.add(new NameValuePair("SemiAnnualFiscalCalendar", "semiannualfiscalcalendar", "userfiscalcalendarid"));
                entries.add(new NameValuePair("ServiceContractContacts", "servicecontractcontacts", "servicecontractcontactid"));
                entries.add(new NameValuePair("Queue", "queue", "queueid"));
                entries.add(new NameValuePair("DiscountType", "discounttype", "discounttypeid"));
                entries.add(new NameValuePair("UserForm", "userform", "userformid"));
                entries.add(new NameValuePair("Privilege", "privilege", "privilegeid"));
                entries.add(new NameValuePair("ImportData", "importdata", "importdataid"));
                entries.add(new NameValuePair("SalesOrder", "salesorder", "salesorderid"));
                entries.add(new NameValuePair("CompetitorAddress", "competitoraddress", "competitoraddressid"));
                entries.add(new NameValuePair("PluginAssembly", "pluginassembly", "pluginassemblyid"));
                entries.add(new NameValuePair("ResourceGroup", "resourcegroup", "resourcegroupid"));
                entries.add(new NameValuePair("Commitment", "commitment", "commitmentid"));
                entries.add(new NameValuePair("AsyncOperation", "asyncoperation", "asyncoperationid"));
                entries.add(new NameValuePair("Team", "team", "teamid"));
                entries.add(new NameValuePair("Territory", "territory", "territoryid"));
                entries.add(new NameValuePair("SalesProcessInstance", "salesprocessinstance", "salesprocessinstanceid"));
                // IntegrationStatus carries "integrationentryid", a third value that shares only
                // its first word with the schema name.
                entries.add(new NameValuePair("IntegrationStatus", "integrationstatus", "integrationentryid"));
                entries.add(new NameValuePair("OpportunityClose", "opportunityclose", "activityid"));
                entries.add(new NameValuePair("KbArticleComment", "kbarticlecomment", "kbarticlecommentid"));
                entries.add(new NameValuePair("SdkMessageResponseField", "sdkmessageresponsefield", "sdkmessageresponsefieldid"));
                entries.add(new NameValuePair("FieldSecurityProfile", "fieldsecurityprofile", "fieldsecurityprofileid"));
                entries.add(new NameValuePair("SavedQuery", "savedquery", "savedqueryid"));
                entries.add(new NameValuePair("PrivilegeObjectTypeCodes", "privilegeobjecttypecodes", "privilegeobjecttypecodeid"));
                entries.add(new NameValuePair("DisplayStringMap", "displaystringmap", "displaystringmapid"));
                entries.add(new NameValuePair("SharePointDocumentLocation", "sharepointdocumentlocation", "sharepointdocumentlocationid"));
                entries.add(new NameValuePair("Import", "import", "importid"));
                entries.add(new NameValuePair("CompetitorProduct", "competitorproduct", "competitorproductid"));
                entries.add(new NameValuePair("LeadAddress", "leadaddress", "leadaddressid"));
                entries.add(new NameValuePair("Incident", "incident", "incidentid"));
                entries.add(new NameValuePair("EmailHash", "emailhash", "emailhashid"));
                entries.add(new NameValuePair("OpportunityCompetitors", "opportunitycompetitors", "opportunitycompetitorid"));
                entries.add(new NameValuePair("FixedMonthlyFiscalCalendar", "fixedmonthlyfiscalcalendar", "userfiscalcalendarid"));
                entries.add(new NameValuePair("DisplayString", "displaystring", "displaystringid"));
                entries.add(new NameValuePair("ActivityParty", "activityparty", "activitypartyid"));
                entries.add(new NameValuePair("RolePrivileges", "roleprivileges", "roleprivilegeid"));
                entries.add(new NameValuePair("OrganizationStatistic", "organizationstatistic", "organizationstatisticid"));
                entries.add(new NameValuePair("Post", "post", "postid"));
                entries.add(new NameValuePair("SystemUserProfiles", "systemuserprofiles", "systemuserprofileid"));
                entries.add(new NameValuePair("FilterTemplate", "filtertemplate", "filtertemplateid"));
                entries.add(new NameValuePair("InternalAddress", "internaladdress", "internaladdressid"));
                entries.add(new NameValuePair("UserEntityInstanceData", "userentityinstancedata", "userentityinstancedataid"));
                entries.add(new NameValuePair("TraceAssociation", "traceassociation", "traceassociationid"));
                entries.add(new NameValuePair("License", "license", "licenseid"));
                entries.add(new NameValuePair("BusinessProcessFlowInstance", "businessprocessflowinstance", "businessprocessflowinstanceid"));
                entries.add(new NameValuePair("UserQueryVisualization", "userqueryvisualization", "userqueryvisualizationid"));
                entries.add(new NameValuePair("ImportEntityMapping", "importentitymapping", "importentitymappingid"));
                entries.add(new NameValuePair("ProductSalesLiterature", "productsalesliterature", "productsalesliteratureid"));
                entries.add(new NameValuePair("AnnualFiscalCalendar", "annualfiscalcalendar", "userfiscalcalendarid"));
                entries.add(new NameValuePair("Product", "product", "productid"));
                entries.add(new NameValuePair("SystemUserBusinessUnitEntityMap", "systemuserbusinessunitentitymap", "systemuserbusinessunitentitymapid"));
                entries.add(new NameValuePair("ContactLeads", "contactleads", "contactleadid"));
                entries.add(new NameValuePair("RibbonTabToCommandMap", "ribbontabtocommandmap", "ribbontabtocommandmapid"));
                entries.add(new NameValuePair("RibbonContextGroup", "ribboncontextgroup", "ribboncontextgroupid"));
                entries.add(new NameValuePair("RibbonCommand", "ribboncommand", "ribboncommandid"));
                entries.add(new NameValuePair("RibbonRule", "ribbonrule", "ribbonruleid"));
                entries.add(new NameValuePair("RibbonDiff", "ribbondiff", "ribbondiffid"));
                // The last seed entry passes an array of four strings instead of a single third
                // string, so it goes through a different NameValuePair constructor. Its name and
                // value fields are still matched and returned like every other entry.
                entries.add(new NameValuePair("OptionSetInfo", "optionsetinfo", new String[] {"TableName", "ColumnName", "OptionSetString", "OptionSetInt"}));
            }
        }
    }
}
