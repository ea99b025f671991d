/*
 * Produces one row per user of the UserStore, in the order getUserNames returns them. Each row
 * holds the user name, an authentication string and twelve Y/N privilege columns. The rows are
 * wrapped with the inherited columns in a ResultSetImpl, which is empty when there are no users.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

final class UserPrivilegeSource extends AbstractTableMetadataBuilder {

  private final UserStore userStore;

  public UserPrivilegeSource(UserStore userStore, ColumnInfo5[] columnDescriptors) {
    super(null, columnDescriptors);
    this.userStore = userStore;
  }

  @Override
  public ColumnAlterSpec buildResultSet() throws Exception {
    List result = new ArrayList();
    String[] userIds = userStore.getUserNames();
    // One builder serves all users; every key is put again for each user before build, so none of
    // these keys keeps a value from the previous user.
    RowBuilder builder = new DefaultRowBuilder();
    for (String userId : userIds) {
      AbstractNamedNode node = userStore.getUser(userId);
      // The alias serves as the authentication string; at most one of the two known prefixes is
      // stripped, and any other value passes unchanged.
      String authString = node.getAlias();
      // strip the hash scheme prefix from the stored authentication string
      if ( authString.startsWith("SHA1SHA1:") )
        authString = authString.substring("SHA1SHA1:".length());
      else if (authString.startsWith("aes256pk:"))
        authString = authString.substring("aes256pk:".length());
      builder.put("User", userId)
               .put("authentication_string", authString)
               .put("Create_user_priv", node.matches(Privilege.Create_user_priv) ? "Y" : "N")
               .put("Create_priv", node.matches(Privilege.Create_priv) ? "Y" : "N")
               .put("Drop_priv", node.matches(Privilege.Drop_priv) ? "Y" : "N")
               .put("Select_priv", node.matches(Privilege.Select_priv) ? "Y" : "N")
               .put("Insert_priv", node.matches(Privilege.Insert_priv) ? "Y" : "N")
               .put("Update_priv", node.matches(Privilege.Update_priv) ? "Y" : "N")
               .put("Delete_priv", node.matches(Privilege.Delete_priv) ? "Y" : "N")
               .put("Alter_priv", node.matches(Privilege.Alter_priv) ? "Y" : "N")
               .put("Show_db_priv", node.matches(Privilege.Show_db_priv) ? "Y" : "N")
               .put("Show_view_priv", node.matches(Privilege.Show_view_priv) ? "Y" : "N")
               .put("Execute_priv", node.matches(Privilege.Execute_priv) ? "Y" : "N")
               .put("Grant_priv", node.matches(Privilege.Grant_priv) ? "Y" : "N");

      result.add(builder.build());
    }

    return new ResultSetImpl(result, columns);
  }
}
