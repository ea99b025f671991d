/*
 * Base for statements that read their header from a tokenizer: a field-name list, the keyword ON,
 * an object type and then a resource locator. Each result is kept in a protected field for
 * subclasses, and visiting does nothing.
 */
package ObroVo;

import java.util.ArrayList;

abstract class AbstractSchemaLoader extends JoinQueryExpression
{
  protected ObjectType schema;
  protected ArrayList<String> fieldNames = new ArrayList();
  protected ArrayList<String> keyNames = new ArrayList();
  protected NamePair metadata;

  protected AbstractSchemaLoader()
  {
    super(null);
  }

  /**
   * Each reader consumes tokens in turn, so this order must match the grammar being parsed.
   */
  protected AbstractSchemaLoader(ExpressionTokenizer t)
    throws Exception
  {
    super(null);

    new NameListParser(t, this.fieldNames).parse();

    t.expect("ON");

    ObjectTypeReader schemaReader = new ObjectTypeReader(t);
    schemaReader.parse();
    this.schema = schemaReader.getObjectType();

    ResourceLocator metaReader = new ResourceLocator(t);
    metaReader.resolve();

    this.metadata = metaReader.getLocator();
  }

  public void accept(StatementVisitor2 visitor)
    throws Exception
  {
  }
}
