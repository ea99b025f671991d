/*
 * Resolves an operation name to the class that implements it. Callers get the single registry
 * through getInstance and then call findClass. On first use, findClass fills a shared static table
 * of core operations. It then looks the name up with an "RSSBUS." prefix added when that prefix is
 * missing, and, failing that, as given. Each lookup checks DynamicsCrmRegistry.procedureClasses
 * first, then the core table, then CoreOperationLookup.
 */
package ObroVo;

import java.util.Hashtable;

class ClassRegistry implements TypeResolver
{
    private static TypeResolver instance;
    private static Hashtable<String, Class> classMap;
    
    private ClassRegistry() {
    }
    
    /**
     * Created lazily on first call without locking; the private constructor makes this the only
     * way to get a registry, so findClass always runs with instance set.
     */
    public static TypeResolver getInstance() {
        if (ClassRegistry.instance == null) {
            ClassRegistry.instance = new ClassRegistry();
        }
        return ClassRegistry.instance;
    }
    
    @Override
    public Class findClass(final String s) throws ConnectorException2 {
        if (ClassRegistry.classMap == null) {
            // Locking on the singleton and checking the map again keeps two first callers from
            // both building the table.
            synchronized (ClassRegistry.instance) {
                if (ClassRegistry.classMap == null) {
                    ClassRegistry.classMap = new Hashtable<String, Class>();
                    ClassRegistry.classMap.put("RSSBUS.COREOPS.PSEUDOTABLESELECT", PseudoTableSelectOperation.class);
                    ClassRegistry.classMap.put("RSSBUS.COREOPS.PSEUDOTABLEINSERT", PseudoTableInsertOperation.class);
                    ClassRegistry.classMap.put("RSSBUS.COREOPS.PSEUDOTABLEUPDATE", PseudoTableUpdateOperation.class);
                    ClassRegistry.classMap.put("RSSBUS.COREOPS.PSEUDOTABLEDELETE", PseudoTableDeleteOperation.class);
                    ClassRegistry.classMap.put("RSSBUS.COREOPS.EXECOPERATION", ExecOperation.class);
                    ClassRegistry.classMap.put("RSSBUS.COREOPS.INSTALLLICENSE", InstallLicenseOperation.class);
                    ClassRegistry.classMap.put("RSSBUS.COREOPS.CLEARMETADATACACHE", ClearMetadataCacheOperation.class);
                    ClassRegistry.classMap.put("RSSBUS.COREOPS.LISTINDEXES", IndexInfoProvider.class);
                }
            }
        }
        Class lookupClass = null;
        // For example "COREOPS.EXECOPERATION" is first tried as "RSSBUS.COREOPS.EXECOPERATION",
        // which the core table maps to ExecOperation unless procedureClasses holds that name; only
        // a null result falls back to the bare name.
        if (!StringUtils.startsWith(s, "RSSBUS.", true)) {
            lookupClass = lookupClass("RSSBUS." + s);
        }
        if (lookupClass == null) {
            lookupClass = lookupClass(s);
        }
        return lookupClass;
    }
    
    private static Class lookupClass(final String s) {
        if (DynamicsCrmRegistry.procedureClasses.containsKey(s)) {
            return DynamicsCrmRegistry.procedureClasses.get(s);
        }
        if (ClassRegistry.classMap.containsKey(s)) {
            return ClassRegistry.classMap.get(s);
        }
        return CoreOperationLookup.findClass(s);
    }
    
    @Override
    public Object getObject(final String s) throws ConnectorException2 {
        return null;
    }
}
