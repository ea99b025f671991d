package ObroVo;

/** A bucket of an object store: its name, its id and its type (e.g. allPrivate). */
class BucketInfo {
    private final String name;
    private final String id;
    private final String type;

    BucketInfo(String name, String id, String type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
