package ObroVo;

/**
 * Drops the metadata that the connection keeps (tables, views, columns, procedures and their
 * parameters), so that the next request reads it again. CacheType names what is meant (All by
 * default); the kept metadata is dropped as a whole.
 */
class ClearMetadataCacheOperation implements Executable {
    private static final String[] CACHE_TYPES = { "All", "Tables", "Views", "TableColumns", "Procedures", "ProcedureParameters" };

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        String cacheType = StringUtils.defaultIfEmpty(context.getStringParam("CacheType"), "All");
        boolean known = false;
        for (String type : CACHE_TYPES) {
            known |= type.equalsIgnoreCase(cacheType);
        }
        if (!known) {
            throw new ConnectorException2("CoreException", "Unknown cache type '" + cacheType + "'.");
        }
        CoreConnection connection = (CoreConnection) context.getRawAttribute("connection");
        try {
            connection.reloadMetadata();
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectorException2("CoreException", StringUtils.getMessage(e), e);
        }
        context.setStringParam("Success", "true");
        context.completeRequest();
    }
}
