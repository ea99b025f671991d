package ObroVo;

/**
 * Where a resource lives: its location and the base path that relative names within it start
 * from.
 */
class ResourceDescriptor {
    private String basePath = "";
    private String location = "";

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
