/*
 * Defers finding a resource handle until open is called with an execution context. open looks the
 * handle up by a qualifier-plus-simple-name key and then sets its base path and location. isOpen
 * reports whether open has run, and getDescriptor and bindTo forward to the looked-up handle, so
 * both need open to have run first.
 */
package ObroVo;

/**
 * Lazy resource that will be opened when used.
 */
class LazyResource implements ResourceHandle {

    private String qualifiedName;
    private String defaultLocation;
    private String location;
    private ResourceHandle delegate = null;

    public LazyResource(String qualifiedName, String defaultLocation) throws ConnectorException2 {
        this.location = qualifiedName;
        this.defaultLocation = defaultLocation;
        // The raw name is kept as the location, while the lookup key is rebuilt as qualifier + "."
        // + simple name.
        this.qualifiedName = QualifiedNames.getQualifier(qualifiedName) + "." + QualifiedNames.getSimpleName(qualifiedName);
    }

    public boolean isOpen() {
        return delegate != null;
    }

    public void open(ExecutionContext2 context) throws ConnectorException2 {
        this.delegate = context.lookupResource(qualifiedName);
        resolveLocation(context, delegate, defaultLocation, location);
    }

    @Override
    public ResourceDescriptor getDescriptor() {
        return delegate.getDescriptor();
    }

    @Override
    public void bindTo(ExecutionContext2 context) throws ConnectorException2 {
        delegate.bindTo(context);
    }

    /**
     * Resolves iLocation against iDefaultLocation, normalizes it and splits it at the last '/'.
     * For "dir/sub/file" the base path becomes "dir/sub", while a slash at index 0 or no slash
     * gives an empty base path. If resolving throws, the default location and raw location are set
     * unchanged.
     */
    public static void resolveLocation(ExecutionContext2 context, ResourceHandle iDelegate, String iDefaultLocation, String iLocation) {
        String pathPrefix = iDefaultLocation;
        String location = iLocation;
        try {
            location = PathUtils.normalize(PathUtils.resolve(context, iDefaultLocation, iLocation));
            int lastSlashIndex = location.lastIndexOf('/');
            if (lastSlashIndex > 0) {
                pathPrefix = location.substring(0, lastSlashIndex);
            } else {
                pathPrefix = "";
            }
        } catch (Exception ignore) {
            // keep the unresolved locations
        }

        iDelegate.getDescriptor().setBasePath(pathPrefix);
        iDelegate.getDescriptor().setLocation(location);
    }
}
