package ObroVo;

/**
 * One drive item (file or folder) as the drive service describes it: ids, name, paths, times,
 * size, type (0 a file, 1 a folder), eTag, whether it was deleted, and its content hashes; the
 * hash type picks the hash that getHash gives (0 SHA-1, 1 CRC32, 2 QuickXorHash).
 */
public class DriveItem
{
	private int childCount;
	private String clientCreatedTime = "";
	private String clientModifiedTime = "";
	private String crc32Hash = "";
	private String createdTime = "";
	private String description = "";
	private String driveId = "";
	private String eTag = "";
	private String id = "";
	private String mimeType = "";
	private String modifiedTime = "";
	private String name = "";
	private String parentId = "";
	private String parentPath = "";
	private String path = "";
	private String quickXorHash = "";
	private String sha1Hash = "";
	private long size;
	private int type;
	private String webUrl = "";
	private boolean deleted;
	private int hashType;

	public int getChildCount() { return childCount; }
	public void setChildCount(int value) { childCount = value; }
	public String getClientCreatedTime() { return clientCreatedTime; }
	public void setClientCreatedTime(String value) { clientCreatedTime = value == null ? "" : value; }
	public String getClientModifiedTime() { return clientModifiedTime; }
	public void setClientModifiedTime(String value) { clientModifiedTime = value == null ? "" : value; }
	public String getCrc32Hash() { return crc32Hash; }
	public void setCrc32Hash(String value) { crc32Hash = value == null ? "" : value; }
	public String getCreatedTime() { return createdTime; }
	public void setCreatedTime(String value) { createdTime = value == null ? "" : value; }
	public String getDescription() { return description; }
	public void setDescription(String value) { description = value == null ? "" : value; }
	public String getDriveId() { return driveId; }
	public void setDriveId(String value) { driveId = value == null ? "" : value; }
	public String getETag() { return eTag; }
	public void setETag(String value) { eTag = value == null ? "" : value; }
	public String getId() { return id; }
	public void setId(String value) { id = value == null ? "" : value; }
	public String getMimeType() { return mimeType; }
	public void setMimeType(String value) { mimeType = value == null ? "" : value; }
	public String getModifiedTime() { return modifiedTime; }
	public void setModifiedTime(String value) { modifiedTime = value == null ? "" : value; }
	public String getName() { return name; }
	public void setName(String value) { name = value == null ? "" : value; }
	public String getParentId() { return parentId; }
	public void setParentId(String value) { parentId = value == null ? "" : value; }
	public String getParentPath() { return parentPath; }
	public void setParentPath(String value) { parentPath = value == null ? "" : value; }
	public String getPath() { return path; }
	public void setPath(String value) { path = value == null ? "" : value; }
	public String getQuickXorHash() { return quickXorHash; }
	public void setQuickXorHash(String value) { quickXorHash = value == null ? "" : value; }
	public String getSha1Hash() { return sha1Hash; }
	public void setSha1Hash(String value) { sha1Hash = value == null ? "" : value; }
	public long getSize() { return size; }
	public void setSize(long value) { size = value; }
	public int getType() { return type; }
	public void setType(int value) { type = value; }
	public String getWebUrl() { return webUrl; }
	public void setWebUrl(String value) { webUrl = value == null ? "" : value; }
	public boolean isDeleted() { return deleted; }
	public void setDeleted(boolean value) { deleted = value; }
	public int getHashType() { return hashType; }
	public void setHashType(int value) { hashType = value; }

	/** The hash of the hash type. */
	public String getHash()
	{
		switch (hashType)
		{
		case 0:
			return sha1Hash;
		case 1:
			return crc32Hash;
		case 2:
			return quickXorHash;
		default:
			throw new AsnException(202, "Invalid hash type: " + hashType + ".");
		}
	}
}
