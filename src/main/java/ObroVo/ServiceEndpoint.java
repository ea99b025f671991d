/*
 * Holds a service path with its name, base URL and alias, and builds the full URL from them and
 * matches against it.
 */
package ObroVo;

class ServiceEndpoint {
    public String path;
    public String name;
    public String baseUrl;
    public String alias;

    public ServiceEndpoint() {
        this.path = "";
        this.name = "";
        this.baseUrl = "";
        this.alias = "";
    }

    /**
     * The alias defaults to the path, so matches can find the endpoint by either.
     */
    public ServiceEndpoint(String path) {
        this.path = path;
        this.name = "";
        this.baseUrl = "";
        this.alias = path;
    }

    public ServiceEndpoint(String name, String path, String base, String alias) {
        this.path = path;
        this.name = name;
        this.baseUrl = base;
        this.alias = alias;
    }

    public String getUrl() {
        String url = this.path;
        if (this.baseUrl.length() > 0 && !this.baseUrl.endsWith("/")) {
            url = "/" + url;
        }
        return this.baseUrl + url;
    }

    public boolean matches(String pathOrAlias) {
        return this.alias.equalsIgnoreCase(pathOrAlias) || this.path.equalsIgnoreCase(pathOrAlias) || pathOrAlias.equalsIgnoreCase(this.getUrl());
    }
}
