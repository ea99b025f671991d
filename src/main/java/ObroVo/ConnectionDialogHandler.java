package ObroVo;

/**
 * Supplies the object explorer with data read through the connection that the dialog builds, and
 * shows the dialogs that define new tables and views. A method that reads data fills the object it
 * is given: the items or else the error message of a group, the columns or rows of a table or view.
 */
interface ConnectionDialogHandler
{
    void fetchObjects(ReferenceGroup group);

    void fetchColumns(TableNode table);

    void fetchPreviewData(TableNode table);

    void fetchUserViews(ReferenceGroup group);

    void fetchViewColumns(ViewNode view);

    void defineTable(DefinitionRequest request);

    void defineView(DefinitionRequest request);
}
