package ObroVo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A client of the Hadoop distributed file system over its WebHDFS REST interface
 * (<url>/webhdfs/v1<path>?op=...): file status, listing, create, delete, mkdir, rmdir and rename.
 * The entries of the last listing or status are kept in getEntries; a listing also goes, entry by
 * entry, to the owner when it is a ListingCallback (and, being a ListingListenerBase, is active).
 * Failures raise AsnException: 600 when the path is not there, 601 for any other refusal.
 */
abstract class DfsFileBase
{
    protected final Object owner;
    protected final Object context;
    private final Vector entries = new Vector();
    private String url = "";
    private String user = "";
    private int timeout = 60000;
    private boolean closed;

    public DfsFileBase(Object owner, Object context)
    {
        this.owner = owner;
        this.context = context;
    }

    /** The name node's web address, e.g. http://namenode:9870. */
    public void setUrl(String value)
    {
        url = value == null ? "" : value.trim();
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
    }

    /** The user the requests act as (user.name), for a cluster with simple authentication. */
    public void setUser(String value)
    {
        user = value == null ? "" : value;
    }

    public void setTimeout(int milliseconds)
    {
        timeout = milliseconds;
    }

    public Vector getEntries()
    {
        return entries;
    }

    public boolean isClosed()
    {
        return closed;
    }

    /** Ends the use of this client: it drops its entries and takes no more requests. */
    public void close()
    {
        closed = true;
        entries.clear();
    }

    /** A time in the form this file system writes it. */
    public abstract String formatTimestamp(long time);

    /** The value given for a time in a listing: the formatted time, or null for none (0). */
    public Object resolve(long time)
    {
        return time == 0 ? null : formatTimestamp(time);
    }

    public void getFileInfo(String path, FileEntry entry)
    {
        TreeParser json = call("GET", path, "GETFILESTATUS", "");
        json.setXPath("/json/FileStatus");
        fill(json.getXChildren(), path, entry);
        entry.path = path;
    }

    /** Deletes a file, or a directory with all it holds. */
    public void delete(String path)
    {
        expectTrue(call("DELETE", path, "DELETE", "&recursive=true"), "delete", path);
    }

    /** Deletes an empty directory. */
    public void rmdir(String path)
    {
        expectTrue(call("DELETE", path, "DELETE", "&recursive=false"), "remove the directory", path);
    }

    public void mkdir(String path)
    {
        expectTrue(call("PUT", path, "MKDIRS", ""), "create the directory", path);
    }

    public void rename(String from, String to)
    {
        expectTrue(call("PUT", from, "RENAME", "&destination=" + StorageClient.encodePath(to)), "rename", from);
    }

    /** Creates an empty file (replacing one of that name): the name node sends the data to a data node. */
    public void create(String path)
    {
        check();
        try
        {
            HttpURLConnection conn = open("PUT", address(path, "CREATE", "&overwrite=true"));
            int status = conn.getResponseCode();
            if (status == 307)
            {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                conn = open("PUT", location);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(0);
                OutputStream out = conn.getOutputStream();
                out.close();
                status = conn.getResponseCode();
            }
            if (status >= 300)
                fail(conn, status, path);
        }
        catch (java.io.IOException e)
        {
            throw new AsnException(e, 601, "Cannot create " + path + ": " + e.getMessage());
        }
    }

    /** Lists a directory into the entries and to the owner. */
    public void list(String path)
    {
        TreeParser json = call("GET", path, "LISTSTATUS", "");
        entries.clear();
        json.setXPath("/json/FileStatuses/FileStatus");
        String base = path.endsWith("/") ? path : path + "/";
        for (TreeNode item : json.getXChildren())
        {
            FileEntry e = new FileEntry();
            fill(item.getChildren(), path, e);
            e.path = base + e.name;
            entries.add(e);
            if (owner instanceof ListingCallback
                && (!(owner instanceof ListingListenerBase) || ((ListingListenerBase)owner).isActive()))
            {
                ((ListingCallback)owner).onEntry(e.name, e.path, e.directory ? 1 : 0, e.modified, e.accessed,
                    e.size, e.owner, e.group, e.getPermissions(), e.mode);
            }
        }
    }

    private static void fill(java.util.List<TreeNode> fields, String path, FileEntry e)
    {
        for (TreeNode f : fields)
        {
            String n = f.getName();
            String v = f.getText();
            if (n.equals("pathSuffix"))
                e.name = v;
            else if (n.equals("type"))
                e.directory = v.equals("DIRECTORY");
            else if (n.equals("length"))
                e.size = Long.parseLong(v);
            else if (n.equals("modificationTime"))
                e.modified = Long.parseLong(v);
            else if (n.equals("accessTime"))
                e.accessed = Long.parseLong(v);
            else if (n.equals("owner"))
                e.owner = v;
            else if (n.equals("group"))
                e.group = v;
            else if (n.equals("permission"))
                e.mode = Integer.parseInt(v, 8);
        }
        if (e.name.length() == 0)
            e.name = path.substring(path.lastIndexOf('/') + 1);
    }

    private static void expectTrue(TreeParser json, String what, String path)
    {
        if (!json.hasXPath("/json/boolean"))
            return;
        json.setXPath("/json/boolean");
        if (!json.getXText().equals("true"))
            throw new AsnException(601, "Cannot " + what + " " + path + ".");
    }

    private void check()
    {
        if (closed)
            throw new AsnException(601, "The file client is closed.");
        if (url.length() == 0)
            throw new AsnException(604, "The URL of the file system must be specified.");
    }

    private String address(String path, String op, String extra)
    {
        String a = url + "/webhdfs/v1" + StorageClient.encodePath(path.startsWith("/") ? path : "/" + path) + "?op=" + op + extra;
        if (user.length() > 0)
            a += "&user.name=" + StorageClient.encodePath(user);
        return a;
    }

    private HttpURLConnection open(String method, String address) throws java.io.IOException
    {
        HttpURLConnection conn = (HttpURLConnection)new URL(address).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method);
        return conn;
    }

    /** Sends a request and gives its JSON answer. */
    private TreeParser call(String method, String path, String op, String extra)
    {
        check();
        try
        {
            HttpURLConnection conn = open(method, address(path, op, extra));
            int status = conn.getResponseCode();
            if (status >= 300)
                fail(conn, status, path);
            TreeParser json = new TreeParser(owner, context);
            json.parse(new String(StorageClient.readAll(conn.getInputStream()), StandardCharsets.UTF_8));
            return json;
        }
        catch (java.io.IOException e)
        {
            throw new AsnException(e, 601, op + " " + path + " failed: " + e.getMessage());
        }
    }

    /** Raises the error of a refused request, with the message of its RemoteException. */
    private static void fail(HttpURLConnection conn, int status, String path) throws java.io.IOException
    {
        String message = "HTTP " + status;
        String body = new String(StorageClient.readAll(conn.getErrorStream()), StandardCharsets.UTF_8);
        TreeParser json = new TreeParser(null, null);
        json.parse(body);
        if (json.hasXPath("/json/RemoteException/message"))
        {
            json.setXPath("/json/RemoteException/message");
            message = json.getXText();
        }
        throw new AsnException(status == 404 ? 600 : 601, path + ": " + message);
    }
}
