package ObroVo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves one client of the MySQL remoting server: the handshake (protocol 10,
 * mysql_native_password), the sign-in against the server's users, then the commands of the
 * client until it quits: COM_INIT_DB, COM_QUERY (run on the current database, answered with a
 * text result set or an OK packet; SHOW DATABASES and SHOW TABLES list the catalog and the
 * current database, INFORMATION_SCHEMA is answered by SystemQueryHandler), COM_FIELD_LIST, COM_STMT_SEND_LONG_DATA, COM_STMT_CLOSE and
 * the commands CommandDispatcher acknowledges. An error in a command ends the session.
 */
class RemotingRequestHandler implements RequestHandler
{
  /** The MySQL server version the protocol emulates, as sent in the handshake. */
  static final String SERVER_VERSION = "5.7.0-remoting";
  private static final String AUTH_PLUGIN = "mysql_native_password";
  private static final int CLIENT_CONNECT_WITH_DB = 0x00000008;
  private static final int CLIENT_PROTOCOL_41 = 0x00000200;
  private static final int CLIENT_SECURE_CONNECTION = 0x00008000;
  private static final int CLIENT_PLUGIN_AUTH = 0x00080000;
  private static final int CLIENT_PLUGIN_AUTH_LENENC = 0x00200000;
  private static final int CAPABILITIES = 0x00000001 | 0x00000002 | 0x00000004 | CLIENT_CONNECT_WITH_DB | CLIENT_PROTOCOL_41
      | 0x00002000 | CLIENT_SECURE_CONNECTION | CLIENT_PLUGIN_AUTH | CLIENT_PLUGIN_AUTH_LENENC;
  private static final int COM_QUIT = 0x01;
  private static final int COM_INIT_DB = 0x02;
  private static final int COM_QUERY = 0x03;
  private static final int COM_STMT_CLOSE = 0x19;
  private static final AtomicInteger NEXT_ID = new AtomicInteger();

  protected final RemotingServerBase server;
  protected final String remoteEndPoint;
  protected final RemotingConfig config;
  protected final ProviderRegistry registry;
  protected HandlerOptions options = new HandlerOptions();
  protected ConnectionContext connection;

  public RemotingRequestHandler(RemotingServerBase server, String remoteEndPoint, RemotingConfig config, ProviderRegistry registry)
  {
    this.server = server;
    this.remoteEndPoint = remoteEndPoint;
    this.config = config;
    this.registry = registry;
  }

  public void configure(HandlerOptions options)
  {
    this.options = options;
  }

  @Override
  public void handle(PipelineContext context) throws Exception
  {
    int id = NEXT_ID.incrementAndGet();
    SettingKeys settings = new SettingKeys(null);
    if (options.properties != null)
    {
      for (java.util.Map.Entry<String, String> e : options.properties.entrySet())
      {
        settings.set(e.getKey(), e.getValue());
      }
    }
    connection = new ConnectionContext(remoteEndPoint + "#" + id, server, settings);
    if (!signIn(context, id))
    {
      return;
    }
    QueryLog log = config.getLog();
    while (true)
    {
      byte[] payload = context.readPacket();
      if (payload == null || payload.length == 0 || (payload[0] & 0xFF) == COM_QUIT)
      {
        log.log(2, connection.getId(), "COM_QUIT");
        return;
      }
      CommandResult result = run(new CommandPacket(payload));
      context.writePackets(result.toPackets());
    }
  }

  /** Runs one command of the client. */
  protected CommandResult run(CommandPacket command) throws Exception
  {
    QueryLog log = config.getLog();
    switch (command.getCommand())
    {
      case COM_INIT_DB:
        return new UseDatabaseCommand(connection, log).execute(command);
      case COM_QUERY:
        return runQuery(command.getArgument());
      case CommandPacket.COM_FIELD_LIST:
        return new FieldListCommand(connection, log).execute(command);
      case CommandPacket.COM_STMT_SEND_LONG_DATA:
        return new SendLongDataCommand(connection, log, connection.getPreparedStatements()).execute(command);
      case COM_STMT_CLOSE:
        connection.getPreparedStatements().remove(command.getId());
        return new EmptyResult();
      default:
        return new CommandDispatcher(connection, log).execute(command);
    }
  }

  /** The handshake and the check of the client's user and password. */
  private boolean signIn(PipelineContext context, int id) throws Exception
  {
    byte[] scramble = new byte[20];
    SecureRandom random = new SecureRandom();
    for (int i = 0; i < scramble.length; i++)
    {
      scramble[i] = (byte) (1 + random.nextInt(127));
    }
    ByteArrayOutputStream hello = new ByteArrayOutputStream();
    hello.write(10);
    writeNul(hello, SERVER_VERSION);
    CommandResult.writeInt(hello, id, 4);
    hello.write(scramble, 0, 8);
    hello.write(0);
    CommandResult.writeInt(hello, CAPABILITIES & 0xFFFF, 2);
    hello.write(CollationsTable.COLLATION_ID);
    CommandResult.writeInt(hello, connection.getStatus(), 2);
    CommandResult.writeInt(hello, CAPABILITIES >>> 16, 2);
    hello.write(scramble.length + 1);
    hello.write(new byte[10], 0, 10);
    hello.write(scramble, 8, 12);
    hello.write(0);
    writeNul(hello, AUTH_PLUGIN);
    context.writePacket(hello.toByteArray());
    context.flush();

    byte[] reply = context.readPacket();
    if (reply == null || reply.length < 32)
    {
      return false;
    }
    int[] pos = { 32 };
    int caps = (int) readInt(reply, 0, 4);
    String user = readNul(reply, pos);
    byte[] answer;
    if ((caps & CLIENT_PLUGIN_AUTH_LENENC) != 0)
    {
      answer = readBytes(reply, pos, (int) readLength(reply, pos));
    }
    else if ((caps & CLIENT_SECURE_CONNECTION) != 0)
    {
      answer = readBytes(reply, pos, pos[0] < reply.length ? reply[pos[0]++] & 0xFF : 0);
    }
    else
    {
      answer = readNul(reply, pos).getBytes(StandardCharsets.UTF_8);
    }
    String database = (caps & CLIENT_CONNECT_WITH_DB) != 0 && pos[0] < reply.length ? readNul(reply, pos) : null;
    String plugin = (caps & CLIENT_PLUGIN_AUTH) != 0 && pos[0] < reply.length ? readNul(reply, pos) : AUTH_PLUGIN;
    if (!AUTH_PLUGIN.equals(plugin))
    {
      // AuthSwitchRequest: the client answers the scramble again with mysql_native_password.
      ByteArrayOutputStream change = new ByteArrayOutputStream();
      change.write(0xFE);
      writeNul(change, AUTH_PLUGIN);
      change.write(scramble, 0, scramble.length);
      change.write(0);
      context.writePacket(change.toByteArray());
      context.flush();
      answer = context.readPacket();
      if (answer == null)
      {
        return false;
      }
    }

    boolean anonymous = StringUtils.isEmpty(user) && options.allowAnonymous;
    if (!anonymous && !server.privileges.authenticate(user, scramble, answer))
    {
      String message = SqlErrors.format("Access denied for user '{0}'@'{1}' (using password: {2})", user,
          remoteEndPoint, answer.length > 0 ? "YES" : "NO");
      config.getLog().log(0, connection.getId(), message);
      context.writePackets(new ErrorResult(connection, ServerError.ACCESS_DENIED.withMessage(message)).toPackets());
      return false;
    }
    connection.user = anonymous ? new AbstractNamedNode("", remoteEndPoint, "") : server.privileges.findUser(user);
    String initial = !StringUtils.isEmpty(database) ? database : connection.getSettings().get(SettingKeys.DATABASE);
    if (!StringUtils.isEmpty(initial))
    {
      if (!connection.hasDatabase(initial))
      {
        context.writePackets(new ErrorResult(connection, new ServerError(1049, "42000",
            SqlErrors.translate("Unknown database '{0}'.", initial))).toPackets());
        return false;
      }
      connection.database = server.catalog.lookup(initial);
    }
    config.getLog().log(1, connection.getId(), Messages.format("User {0} signed in.", user));
    context.writePackets(new OkResult(connection, new OkPacket(0, 0), false).toPackets());
    return true;
  }

  /** Runs a SQL statement on the current database (or the one the statement's table names). */
  protected CommandResult runQuery(String sql) throws Exception
  {
    QueryLog log = config.getLog();
    log.log(2, connection.getId(), "COM_QUERY " + sql);
    QueryExpression query = QueryExpression.parse(sql);
    String show = query.getShow() == null ? null : query.getShow().getText().trim().toUpperCase();
    if ("DATABASES".equals(show) || "SCHEMAS".equals(show))
    {
      ArrayList<String> names = new ArrayList<String>();
      for (SchemaProvider db : server.catalog.getAll())
      {
        names.add(db.getName());
      }
      return new TextResult(null, listResult("Database", names.toArray(new String[names.size()])));
    }
    if (query.getStatement() instanceof SkipStatement)
    {
      // SET and the other statements the parser skips change nothing on this server
      return new OkResult(connection, new OkPacket(0, 0), false);
    }
    SchemaProvider database = connection.database;
    if (query.getTable() != null && !StringUtils.isEmpty(query.getTable().getSchema())
        && connection.hasDatabase(query.getTable().getSchema()))
    {
      database = server.catalog.lookup(query.getTable().getSchema());
    }
    if (database == null)
    {
      return new ErrorResult(connection, new ServerError(1046, "3D000", SqlErrors.translate("No database selected.")));
    }
    StatementKind kind = StatementKind.of(query.getType());
    if (!PrivilegeChecker.create(server.privileges, server.privileges.forDatabase(database.getName()))
        .hasPrivilege(connection.user.getName(), kind))
    {
      String message = SqlErrors.format("Access denied for user '{0}'@'{1}' to database '{2}'.", connection.user.getName(),
          connection.user.getHost(), database.getName());
      log.log(0, connection.getId(), message);
      return new ErrorResult(connection, new ServerError(1044, "42000", message));
    }
    ValueHolder tables;
    synchronized (database)
    {
      if (database.getTables() == null)
      {
        database.setTables(registry.loadTables(database));
      }
      tables = database.getTables();
    }
    if ("TABLES".equals(show))
    {
      return new TextResult(database.getName(), listResult("Tables_in_" + database.getName(), database.getObjectNames()));
    }
    if (kind == StatementKind.SELECT || kind == StatementKind.EXEC || kind == StatementKind.OTHERS)
    {
      ColumnAlterSpec rows = database instanceof InformationSchemaProvider ? querySystem(query)
          : tables.executeWithFlags(query, new EmptyList(), 0);
      try
      {
        return new TextResult(database.getName(), rows);
      }
      finally
      {
        rows.close();
      }
    }
    int affected = tables.executeUpdate(query, new EmptyList());
    return new OkResult(connection, new OkPacket(Math.max(affected, 0), 0), false);
  }

  /** A query of INFORMATION_SCHEMA (or mysql), answered from the databases of the server, each opened first. */
  private ColumnAlterSpec querySystem(QueryExpression query) throws Exception
  {
    for (SchemaProvider db : server.catalog.getAll())
    {
      synchronized (db)
      {
        if (db.getTables() == null)
        {
          db.setTables(registry.loadTables(db));
        }
      }
    }
    SystemQueryHandler system = new SystemQueryHandler(null, server.privileges, server.catalog.toEntryStore(),
        registry.getCustomTables(), connection.getId(), config.getLog());
    // the system tables have no columns of their own: each answers with the columns the query names
    system.setMetaData(new MetaDataProvider(null, null) {
      @Override
      public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column)
      {
        return new ColumnMetadata[0];
      }
    });
    // the engine reads each system table whole (SELECT *) and evaluates the query's WHERE, aggregates, ... over its rows
    ExecModel engine = new ExecModel(server.catalog.find("INFORMATION_SCHEMA").getConnection(), system);
    return engine.executeNode(engine.createContext(new ResultBuilder(null, new ProtocolRequest(query, 0)), query, new EmptyList(), null), 0, true);
  }

  /** One text column of the given name, a row for each value. */
  private static ColumnAlterSpec listResult(String column, String[] values) throws Exception
  {
    ArrayList rows = new ArrayList();
    for (String value : values)
    {
      rows.add(new DefaultRowBuilder().put(column, value).build());
    }
    return new ResultSetImpl(rows, SystemTable.textColumns(null, column));
  }

  /** A text result set: the column count, the column definitions, EOF, the rows, EOF. */
  private final class TextResult extends CommandResult
  {
    private final List<byte[]> packets = new ArrayList<byte[]>();

    TextResult(String schema, ColumnAlterSpec rows) throws Exception
    {
      ColumnMetadata[] columns = rows.getColumns();
      ByteArrayOutputStream count = new ByteArrayOutputStream();
      writeLength(count, columns.length);
      packets.add(count.toByteArray());
      int defaultWidth = SizeFormat.parse(connection.getSettings().get(SettingKeys.DEFAULT_COLUMN_SIZE)) == null ? 255
          : SizeFormat.parse(connection.getSettings().get(SettingKeys.DEFAULT_COLUMN_SIZE)).getSize();
      for (ColumnMetadata column : columns)
      {
        packets.add(ColumnDefinitions.of(schema, column, connection.getMaxLength(), defaultWidth).toBytes(false));
      }
      packets.add(eofPacket(connection));
      while (rows.next())
      {
        ByteArrayOutputStream row = new ByteArrayOutputStream();
        for (int i = 0; i < columns.length; i++)
        {
          Object value = rows.getValue(i);
          if (value instanceof byte[])
          {
            writeLength(row, ((byte[]) value).length);
            row.write((byte[]) value, 0, ((byte[]) value).length);
          }
          else
          {
            writeString(row, value == null ? null : value.toString());
          }
        }
        packets.add(row.toByteArray());
      }
      packets.add(eofPacket(connection));
    }

    @Override
    public List<byte[]> toPackets()
    {
      return packets;
    }
  }

  private static void writeNul(ByteArrayOutputStream out, String text)
  {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    out.write(bytes, 0, bytes.length);
    out.write(0);
  }

  private static long readInt(byte[] data, int offset, int bytes)
  {
    long value = 0;
    for (int i = 0; i < bytes; i++)
    {
      value |= (long) (data[offset + i] & 0xFF) << (8 * i);
    }
    return value;
  }

  private static String readNul(byte[] data, int[] pos)
  {
    int start = pos[0];
    while (pos[0] < data.length && data[pos[0]] != 0)
    {
      pos[0]++;
    }
    String text = new String(data, start, pos[0] - start, StandardCharsets.UTF_8);
    pos[0]++;
    return text;
  }

  private static long readLength(byte[] data, int[] pos)
  {
    int first = data[pos[0]++] & 0xFF;
    int bytes = first == 0xFC ? 2 : first == 0xFD ? 3 : first == 0xFE ? 8 : 0;
    if (bytes == 0)
    {
      return first;
    }
    long value = readInt(data, pos[0], bytes);
    pos[0] += bytes;
    return value;
  }

  private static byte[] readBytes(byte[] data, int[] pos, int length)
  {
    int n = Math.max(0, Math.min(length, data.length - pos[0]));
    byte[] result = java.util.Arrays.copyOfRange(data, pos[0], pos[0] + n);
    pos[0] += n;
    return result;
  }
}
