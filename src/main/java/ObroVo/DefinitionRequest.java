package ObroVo;

/**
 * A request of the object explorer to define a new table (in a catalog and schema) or a new user
 * view. The handler that shows the definition dialog completes it when the definition was made,
 * or sets the error; the name is that of the new object.
 */
class DefinitionRequest
{
    private String catalog;
    private String schema;
    private String name;
    private boolean success;
    private String error;

    public DefinitionRequest() {
    }

    public DefinitionRequest(final String catalog, final String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    public boolean isCompleted() {
        return this.success;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }

    public void setError(final String error) {
        this.error = error;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
