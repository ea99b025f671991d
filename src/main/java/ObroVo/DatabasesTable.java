package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * mysql.db: the privileges that users were granted on each database of the server.
 */
final class DatabasesTable extends AbstractTableMetadataBuilder
{
  private final UserStore users;

  public DatabasesTable(UserStore users, ColumnMetadata[] columns)
  {
    super(null, columns);
    this.users = users;
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    List rows = new ArrayList();
    RowBuilder row = new DefaultRowBuilder();
    for (SchemaProvider database : users.getCatalog().getAll())
    {
      for (String user : database.getGrantees())
      {
        PrivilegeSet grants = database.getGrants(user);
        if (grants == null)
        {
          continue;
        }
        AbstractNamedNode node = users.findUser(user);
        row.put("Host", node == null ? "%" : node.getHost())
           .put("Db", database.getName())
           .put("User", user);
        for (PrivilegeType type : PrivilegeType.values())
        {
          if (type != PrivilegeType.All_priv)
          {
            row.put(type.name(), grants.holds(type) ? "Y" : "N");
          }
        }
        rows.add(row.build());
      }
    }
    return new ResultSetImpl(rows, columns);
  }
}
