package ObroVo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Vector;

/**
 * A client of the Backblaze B2 native API (b2api/v2): it signs in with an application key, then
 * lists, creates and deletes buckets, lists file names, file versions' uploads that were never
 * finished, creates, copies and deletes files. Buckets are addressed by id; bucket names are
 * looked up in the bucket list. A listing fills getEntries with ContactRecord entries (street:
 * the file id, postal: the action such as "upload", "folder" or "start", city: the file name,
 * id: the size, timestamp: the upload time); a listing that goes on from the last next marker or
 * token adds to them, one from the start replaces them. Failures raise AsnException: 600 when
 * the item is not there, 601 for any other refusal.
 */
class StorageClientBase {
    private static final String AUTHORIZE_URL = "https://api.backblazeb2.com/b2api/v2/b2_authorize_account";

    protected final Object source;
    protected final Object options;
    private final Vector bucketList = new Vector();
    private final Vector entries = new Vector();
    private String keyId = "";
    private String applicationKey = "";
    private String accountId = "";
    private String authToken = "";
    private String apiUrl = "";
    private String prefix = "";
    private String delimiter = "";
    private String marker = "";
    private String nextMarker = "";
    private String nextToken = "";
    private boolean uploadsListed;
    private byte[] uploadData = new byte[0];
    private int timeout = 60000;

    public StorageClientBase(Object source, Object options) {
        this.source = source;
        this.options = options;
    }

    public void setKeyId(String value) { keyId = value == null ? "" : value; authToken = ""; }
    public void setApplicationKey(String value) { applicationKey = value == null ? "" : value; authToken = ""; }
    public void setTimeout(int milliseconds) { timeout = milliseconds; }
    /** The content of the files that createObject makes (empty by default). */
    public void setUploadData(byte[] data) { uploadData = data == null ? new byte[0] : data; }
    public void setPrefix(String value) { prefix = value == null ? "" : value; }
    public void setDelimiter(String value) { delimiter = value == null ? "" : value; }
    /** The file name the next listing starts at. */
    public void setMarker(String value) { marker = value == null ? "" : value; }
    /** The file name the listing of file names goes on at, empty when it is complete. */
    public String getNextMarker() { return nextMarker; }
    /** Where the last listing goes on, empty when it is complete. */
    public String getNextToken() { return nextToken; }
    public Vector getBucketList() { return bucketList; }
    public Vector getEntries() { return entries; }

    protected static int lengthOf(String s) {
        return s == null ? 0 : s.length();
    }

    protected static int compareText(String a, String b) {
        return (a == null ? "" : a).compareTo(b == null ? "" : b);
    }

    public void listBuckets() {
        TreeParser json = call("b2_list_buckets", new JsonWriter().beginObject().writeField("accountId", account()).endObject());
        bucketList.clear();
        json.setXPath("/json/buckets");
        for (TreeNode b : json.getXChildren())
            bucketList.add(new BucketInfo(field(b, "bucketName"), field(b, "bucketId"), field(b, "bucketType")));
    }

    /** Creates a bucket (type allPrivate when none is given) and returns its id. */
    public String createBucket(String name, String type) {
        JsonWriter w = new JsonWriter().beginObject().writeField("accountId", account())
            .writeField("bucketName", name).writeField("bucketType", lengthOf(type) == 0 ? "allPrivate" : type).endObject();
        TreeParser json = call("b2_create_bucket", w);
        json.setXPath("/json/bucketId");
        return json.getXText();
    }

    public void deleteBucket(String bucketId) {
        call("b2_delete_bucket", new JsonWriter().beginObject().writeField("accountId", account())
            .writeField("bucketId", bucketId).endObject());
    }

    /** Lists file names of a bucket (by prefix, delimiter and marker). */
    public void listObjects(String bucketId) {
        JsonWriter w = new JsonWriter().beginObject().writeField("bucketId", bucketId).writeField("maxFileCount", "1000", false);
        if (prefix.length() > 0) w.writeField("prefix", prefix);
        if (delimiter.length() > 0) w.writeField("delimiter", delimiter);
        if (marker.length() > 0) w.writeField("startFileName", marker);
        TreeParser json = call("b2_list_file_names", w.endObject());
        readFiles(json, marker.length() == 0);
        nextMarker = nextText(json, "/json/nextFileName");
        nextToken = nextMarker;
        marker = nextMarker;
        uploadsListed = false;
    }

    /** Lists the large files of a bucket whose upload was started and never finished. */
    public void listUploads(String bucketId) {
        JsonWriter w = new JsonWriter().beginObject().writeField("bucketId", bucketId).writeField("maxFileCount", "100", false);
        boolean fresh = !uploadsListed || nextToken.length() == 0;
        if (!fresh) w.writeField("startFileId", nextToken);
        TreeParser json = call("b2_list_unfinished_large_files", w.endObject());
        readFiles(json, fresh);
        nextToken = nextText(json, "/json/nextFileId");
        uploadsListed = true;
    }

    /** Cancels an unfinished large file. */
    public void abortEntry(String fileId) {
        call("b2_cancel_large_file", new JsonWriter().beginObject().writeField("fileId", fileId).endObject());
    }

    /** Deletes the file version of an id from the entries of the last listing. */
    public void removeEntry(String fileId) {
        for (int i = 0; i < entries.size(); i++) {
            ContactRecord e = (ContactRecord) entries.get(i);
            if (e.getStreet().equals(fileId)) {
                deleteVersion(e.getCity(), fileId);
                return;
            }
        }
        throw new AsnException(600, "File id not found: " + fileId);
    }

    /** Deletes every version of a file. */
    public void deleteObject(String bucketId, String fileName) {
        JsonWriter w = new JsonWriter().beginObject().writeField("bucketId", bucketId)
            .writeField("startFileName", fileName).writeField("maxFileCount", "1000", false).endObject();
        TreeParser json = call("b2_list_file_versions", w);
        json.setXPath("/json/files");
        boolean found = false;
        for (TreeNode f : json.getXChildren()) {
            if (field(f, "fileName").equals(fileName)) {
                deleteVersion(fileName, field(f, "fileId"));
                found = true;
            }
        }
        if (!found)
            throw new AsnException(600, "File not found: " + fileName);
    }

    /** Deletes the folder entry ("name/") of a bucket given by name or id. */
    public void deleteFolder(String bucket, String folder) {
        deleteObject(bucketId(bucket), folder.endsWith("/") ? folder : folder + "/");
    }

    /** Whether a file of that name is in the bucket (given by name or id). */
    public boolean objectExists(String bucket, String fileName) {
        JsonWriter w = new JsonWriter().beginObject().writeField("bucketId", bucketId(bucket))
            .writeField("startFileName", fileName).writeField("maxFileCount", "1", false).endObject();
        TreeParser json = call("b2_list_file_names", w);
        json.setXPath("/json/files");
        for (TreeNode f : json.getXChildren())
            if (field(f, "fileName").equals(fileName)) return true;
        return false;
    }

    /** Uploads a file of the upload data (empty by default) to a bucket. */
    public void createObject(String bucketId, String fileName) {
        TreeParser json = call("b2_get_upload_url", new JsonWriter().beginObject().writeField("bucketId", bucketId).endObject());
        String uploadUrl = nextText(json, "/json/uploadUrl");
        String token = nextText(json, "/json/authorizationToken");
        try {
            HttpURLConnection conn = open(uploadUrl);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", token);
            conn.setRequestProperty("X-Bz-File-Name", StorageClient.encodePath(fileName));
            conn.setRequestProperty("Content-Type", "b2/x-auto");
            conn.setRequestProperty("X-Bz-Content-Sha1", StorageClient.hex(MessageDigest.getInstance("SHA-1").digest(uploadData)));
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(uploadData.length);
            OutputStream out = conn.getOutputStream();
            out.write(uploadData);
            out.close();
            answer(conn, "upload " + fileName);
        } catch (AsnException e) {
            throw e;
        } catch (Exception e) {
            throw new AsnException(e, 601, "Cannot upload " + fileName + ": " + e.getMessage());
        }
    }

    /** Copies a file (by id) into a bucket under a new name. */
    public void copyObject(String sourceFileId, String bucketId, String fileName) {
        call("b2_copy_file", new JsonWriter().beginObject().writeField("sourceFileId", sourceFileId)
            .writeField("destinationBucketId", bucketId).writeField("fileName", fileName).endObject());
    }

    private void deleteVersion(String fileName, String fileId) {
        call("b2_delete_file_version", new JsonWriter().beginObject().writeField("fileName", fileName)
            .writeField("fileId", fileId).endObject());
    }

    /** The id of a bucket given by name, or the text itself when no bucket has that name. */
    private String bucketId(String bucket) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < bucketList.size(); i++) {
                BucketInfo b = (BucketInfo) bucketList.get(i);
                if (b.getName().equals(bucket)) return b.getId();
            }
            if (pass == 0) listBuckets();
        }
        return bucket;
    }

    private void readFiles(TreeParser json, boolean fresh) {
        if (fresh) entries.clear();
        json.setXPath("/json/files");
        for (TreeNode f : json.getXChildren()) {
            ContactRecord e = new ContactRecord();
            e.setStreet(field(f, "fileId"));
            e.setPostal(field(f, "action"));
            e.setCity(field(f, "fileName"));
            String size = field(f, "contentLength");
            e.setId(size.length() == 0 ? 0 : Long.parseLong(size));
            String time = field(f, "uploadTimestamp");
            e.setTimestampValue(time.length() == 0 ? 0 : Long.parseLong(time));
            entries.add(e);
        }
    }

    private static String field(TreeNode node, String name) {
        for (TreeNode c : node.getChildren())
            if (c.getName().equals(name)) return c.getText();
        return "";
    }

    private static String nextText(TreeParser json, String path) {
        if (!json.hasXPath(path)) return "";
        json.setXPath(path);
        String text = json.getXText();
        return text.equals("null") ? "" : text;
    }

    /** Signs in when there is no token yet and gives the account id. */
    private String account() {
        if (authToken.length() == 0) {
            if (keyId.length() == 0 || applicationKey.length() == 0)
                throw new AsnException(603, "The key id and application key must be specified.");
            try {
                HttpURLConnection conn = open(AUTHORIZE_URL);
                conn.setRequestProperty("Authorization", "Basic " + EncodingUtil.encodeBase64(
                    (keyId + ":" + applicationKey).getBytes(StandardCharsets.UTF_8)));
                TreeParser json = answer(conn, "authorize");
                accountId = nextText(json, "/json/accountId");
                apiUrl = nextText(json, "/json/apiUrl");
                authToken = nextText(json, "/json/authorizationToken");
            } catch (java.io.IOException e) {
                throw new AsnException(e, 601, "Cannot sign in: " + e.getMessage());
            }
        }
        return accountId;
    }

    /** Posts a JSON request to an API operation and gives the answer. */
    private TreeParser call(String operation, JsonWriter body) {
        account();
        try {
            HttpURLConnection conn = open(apiUrl + "/b2api/v2/" + operation);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", authToken);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            return answer(conn, operation);
        } catch (java.io.IOException e) {
            throw new AsnException(e, 601, operation + " failed: " + e.getMessage());
        }
    }

    private HttpURLConnection open(String address) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    /** The JSON answer of a request; a refusal raises its status and message (an expired token signs in again next time). */
    private TreeParser answer(HttpURLConnection conn, String what) throws java.io.IOException {
        int status = conn.getResponseCode();
        boolean ok = status < 300;
        String text = new String(StorageClient.readAll(ok ? conn.getInputStream() : conn.getErrorStream()), StandardCharsets.UTF_8);
        TreeParser json = new TreeParser(source, options);
        json.parse(text);
        if (!ok) {
            String code = nextText(json, "/json/code");
            if (status == 401 && code.equals("expired_auth_token")) authToken = "";
            throw new AsnException(status == 404 || code.equals("not_found") || code.equals("file_not_present") ? 600 : 601,
                what + ": HTTP " + status + " " + code + " " + nextText(json, "/json/message"));
        }
        return json;
    }
}
