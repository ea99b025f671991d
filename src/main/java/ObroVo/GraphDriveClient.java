/*
 * Builds REST paths for drive items, sends them through the base client, and turns the JSON
 * replies into DriveItem records that are stored in a resources list and passed on to an optional
 * ResponseListener. The selection fields (RemoteId, RemotePath, RelativePath, SpecialFolders, and
 * the DriveId, GroupId, SiteId and UserId chain) feed appendFullPath, which the item operations
 * use to build their URLs. The sendRequest override builds the final URL with buildUrl, performs
 * the call and always ends in finishRequest, which clears the per-request flags mFullUrl,
 * mIsNextLinkRequest, bodyIsStream and mEncodeQueryValues, so callers must set those flags just
 * before they send. Paged listings keep a next or delta link for each list type, so a later call
 * picks up where the last one stopped. A header change for a single request saves getOtherHeaders,
 * sends, and restores the saved value in a finally block.
 */
package ObroVo;

import java.util.Vector;

/**
 * Implements ResponseListener so that its notify methods can pass events on to the owner, but only
 * when the owner also implements that interface.
 */
public class GraphDriveClient extends BaseGraphClient implements ResponseListener
{
	/**
	 * The owner becomes the listener only if it implements ResponseListener; otherwise
	 * notifications are dropped. The auth helper must be created before resetState runs, because
	 * resetState calls configure on it.
	 */
	public GraphDriveClient(Object ListenerOwner, Object ClientSocket)
	{
		super(ListenerOwner, ClientSocket);
		// Save a reference to the listener to handle notifications
		if (ListenerOwner instanceof ResponseListener)
			listener = (ResponseListener)ListenerOwner;

		// Initialize the authentication helper
		mAuthHelper = new DriveOAuthClient(null, ClientSocket, this);
		mAuthHelper.configure("https://login.microsoftonline.com/common/oauth2/v2.0/authorize",
				"https://login.microsoftonline.com/common/oauth2/v2.0/token", "");
		resetState();
	}

	/**
	 * The body is kept in mRequestBody as well as in the base class. sendRequest checks only
	 * mRequestBody, so it sees values set through this setter but not the auth helper's body,
	 * which is written straight to the base class.
	 */
	@Override
	public void setRequestBody(String body) 
	{ 
		mRequestBody.set(body);
		super.setRequestBody(body);
	}

	@Override
	public String getRequestBody() 
	{ 
		return mRequestBody.getValue(); 
	}

	public String getDeltaNextLink()
		{ return mDeltaNextLink.getValue(); }
	/**
	 * The delta next link and the delta link are kept mutually exclusive: a non-empty value here
	 * clears a non-empty delta link. The two setters call each other only with an empty string,
	 * which fails the length check, so the recursion stops after one step.
	 */
	public void setDeltaNextLink(String value)
	{
		if (textLength(value) > 0 && textLength(getDeltaLink()) > 0)
		{
			setDeltaLink("");
		}
		mDeltaNextLink.set(value);
	}
	public String getCreateLinkScope()
	{
		return mCreateLinkScope.getValue();
	}
	/**
	 * The value is lowercased before it is checked and stored, so "Organization" is stored as
	 * "organization". Any other value throws and leaves the stored scope unchanged.
	 */
	public void setCreateLinkScope(String value)
	{
		TextBuffer cl = new TextBuffer();
		cl.set(value);
		cl.toLowerCase();
		if (!cl.equalsText("anonymous") && !cl.equalsText("organization"))
		{
			throw new AsnException(202, "CreateLinkScope must be set to \"anonymous\" or \"organization\".");
		}
		mCreateLinkScope.set(cl.getValue());
	}
	public String getEndpoint()
		{ return mEndpoint.getValue(); }
	public void setEndpoint(String value)
	{
		mEndpoint.set(value);
		mEndpoint.trim();
		if (mEndpoint.length() == 0)
			mEndpoint.set("https://graph.microsoft.com");
		else if (mEndpoint.endsWith("/"))
			mEndpoint.keepRange(0, mEndpoint.length() - 1);
	}
	public int getListDrivesScope()
		{ return mListDrivesScope; }
	public void setListDrivesScope(int value)
	{
		// Accepts only 0, 1 or 2; anything else throws 202 and keeps the previous value.
		if (value < 0 || value > 2)
			throw new AsnException(202, "ListDrivesScope must be set to 0, 1, or 2.");
		mListDrivesScope = value;
	}
	public int getMaxResults()
		{ return mMaxResults; }
	/**
	 * fetchList adds $top only when this value is above zero, so the default of -1 sends no
	 * page-size limit.
	 */
	public void setMaxResults(int value)
	{
		if ((value != -1) && (value < 1) || (value > 1000))
			throw new AsnException(202, "Valid values for MaxResults are -1 or 1-1000 (inclusive).");
		mMaxResults = value;
	}
	public String getDeltaLink()
		{ return mDeltaLink.getValue(); }
	/**
	 * Mirrors setDeltaNextLink: a non-empty delta link clears a non-empty delta next link, so only
	 * one of the two survives.
	 */
	public void setDeltaLink(String value)
	{
		if (textLength(value) > 0 && textLength(getDeltaNextLink()) > 0)
		{
			setDeltaNextLink("");
		}
		mDeltaLink.set(value);
	}
	/**
	 * Stores the value without checks. uploadContent adds a Range header whenever this is
	 * non-empty or startByte is above zero.
	 */
	@Override
	public void setRange(String value)
		{ range.set(value); }
	public String getRemoteId()
		{ return mRemoteId.getValue(); }
	public void setRemoteId(String value)
		{ mRemoteId.set(value); }
	public String getRemotePath()
		{ return mRemotePath.getValue(); }
	public void setRemotePath(String value)
		{ mRemotePath.set(value); }
	public boolean isRenameIfExists()
		{ return mRenameIfExists; }
	public void setRenameIfExists(boolean value)
		{ mRenameIfExists = value; }
	public String getChildrenNextLink()
		{ return mChildrenNextLink.getValue(); }
	public void setChildrenNextLink(String value)
		{ mChildrenNextLink.set(value); }
	/**
	 * Returns the live vector itself, so callers see every later addResource and clearResources,
	 * including the clearing done by the next fresh listing.
	 */
	public Vector getResources()
		{ return mResources; }
	public void setSearchNextLink(String value)
		{ mSearchNextLink.set(value); }

	/**
	 * Resets the client state
	 */
	@Override
	public void reset()
	{
		// resetState runs after the base reset, so its setContentType, setMaxAttempts and auth
		// helper configure calls decide the values that are in effect afterwards.
		super.reset();
		resetState();
	}

	// Reads or writes a configuration property by name
	@Override
	protected String readProperty(ConfigProperty settings) throws AsnException
	{
		if (settings.isNamed("ClientCreatedTime"))
		{
			if (settings.isGet())
				return mClientCreatedTime.getValue();
			mClientCreatedTime.set(settings.getValue());
		}
		else if (settings.isNamed("ClientModifiedTime"))
		{
			if (settings.isGet())
				return mClientModifiedTime.getValue();
			mClientModifiedTime.set(settings.getValue());
		}
		else if (settings.isNamed("CopyStatusUrl"))
		{
			if (settings.isGet())
				return mCopyStatusUrl.getValue();
			mCopyStatusUrl.set(settings.getValue());
		}
		else if (settings.isNamed("CopyToDrive") || settings.isNamed("CopyToDocumentLibrary"))
		{
			if (settings.isGet())
				return mCopyToDrive.getValue();
			mCopyToDrive.set(settings.getValue());
		}
		else if (settings.isNamed("CreateLinkScope"))
		{
			// Goes through the validating setter, so a set with a scope other than anonymous or
			// organization throws instead of being stored.
			if (settings.isGet())
				return getCreateLinkScope();
			setCreateLinkScope(settings.getValue());
		}
		else if (settings.isNamed("Endpoint") || settings.isNamed("URL"))
		{
			if (settings.isGet())
				return getEndpoint();
			setEndpoint(settings.getValue());
		}
		else if (settings.isNamed("GroupId"))
		{
			if (settings.isGet())
				return mGroupId.getValue();
			mGroupId.set(settings.getValue());
		}
		else if (settings.isNamed("ListDrivesScope"))
		{
			if (settings.isGet())
				return "" + getListDrivesScope();
			setListDrivesScope(settings.getInt());
		}
		else if (settings.isNamed("ListSharedResources"))
		{
			if (settings.isGet())
				return mListSharedResources ? "True" : "False";
			mListSharedResources = settings.getBoolean();
		}
		else if (settings.isNamed("MaxResults"))
		{
			if (settings.isGet())
				return "" + getMaxResults();
			setMaxResults(settings.getInt());
		}
		else if (settings.isNamed("RelativePath"))
		{
			if (settings.isGet())
				return mRelativePath.getValue();
			mRelativePath.set(settings.getValue());
		}
		else if (settings.isNamed("RenameIfExists"))
		{
			if (settings.isGet())
				return isRenameIfExists() ? "True" : "False";
			setRenameIfExists(settings.getBoolean());
		}
		else if (settings.isNamed("ResourceClientCreatedTime") && settings.isGet())
		{
			// Index-based reads check against the current resources list and throw 605 when the
			// index is below zero or at or past the count.
			int index = settings.getIndex();
			if (index >= 0 && index < getResourceCount())
				return getResource(index).getClientCreatedTime();
			throw new AsnException(605, "Invalid index.");
		}
		else if (settings.isNamed("ResourceClientModifiedTime") && settings.isGet())
		{
			int index = settings.getIndex();
			if (index >= 0 && index < getResourceCount())
				return getResource(index).getClientModifiedTime();
			throw new AsnException(605, "Invalid index.");
		}
		else if (settings.isNamed("SiteId"))
		{
			if (settings.isGet())
				return mSiteId.getValue();
			mSiteId.set(settings.getValue());
		}
		else if (settings.isNamed("SubSites") && settings.isGet())
		{
			// Every get of SubSites makes one or more network requests through collectSites and
			// returns the ids joined with ';'.
			TextBuffer sites = new TextBuffer();
			collectSites(sites);
			return sites.getValue();
		}
		else if (settings.isNamed("UploadExpDate"))
		{
			if (settings.isGet())
				return uploadExpDate.getValue();
			uploadExpDate.set(settings.getValue());
		}
		else if (settings.isNamed("UsersGroups") && settings.isGet())
		{
			TextBuffer groups = new TextBuffer();
			collectGroupIds(groups);
			return groups.getValue();
		}
		else if (settings.isNamed("Range"))
		{
			if (settings.isGet())
				return range.getValue();
			range.set(settings.getRawValue());
		}
		else if (settings.isNamed("UserId"))
		{
			if (settings.isGet())
				return mUserId.getValue();
			mUserId.set(settings.getRawValue());
		}
		else if (settings.isNamed("SpecialFolders"))
		{
			if (settings.isGet())
				return mSpecialFolder.getValue();
			mSpecialFolder.set(settings.getRawValue());
		}
		else
		{
			// Unknown names go to the auth helper first. A LogLevel set is applied to both the
			// auth helper and the base class, while a LogLevel get is answered by the base class
			// alone.
			if (mAuthHelper != null && mAuthHelper.hasProperty(settings))
				return mAuthHelper.readProperty(settings);
			if (settings.isNamed("LogLevel"))
			{
				if (settings.isGet())
					return super.readProperty(settings);
				mAuthHelper.readProperty(settings);
				return super.readProperty(settings);
			}
			return super.readProperty(settings);
		}
		return "";
	}
	/**
	 * Needs a selected resource. It also needs at least one of newName and parentId, where null
	 * and empty strings both count as missing, before it posts an asynchronous copy.
	 */
	public void copyItem(String parentId, String newName)
	{
		checkResourceSelected();
		if ((newName == null || textLength(newName) == 0) && (parentId == null || textLength(parentId) == 0))
		{
			throw new AsnException(604, "At least one of NewName or ParentId must be specified when calling this method.");
		}
		copyOrMove(parentId, newName, true);
	}
	/**
	 * Posts a new folder to the children of the selected resource; with nothing selected,
	 * appendFullPath falls back to the drive root or the special folder. The conflict value in the
	 * body comes straight from mRenameIfExists, as rename or fail. fileSystemInfo is written only
	 * when at least one client time is set.
	 */
	public String createFolder(String folderName)
	{
		requireValue(folderName, "FolderName must be specified when calling this method.");
		TextBuffer resource = new TextBuffer();
		appendResourcePath("children", "", resource);
		setConflictBehavior();
		resetJsonWriter();
		jsonWriter.beginObject();
		jsonWriter.writeValue("@microsoft.graph.conflictBehavior", mRenameIfExists ? "rename" : "fail", 2);
		jsonWriter.writeValue("name", folderName, 2);
		if (mClientCreatedTime.length() > 0 || mClientModifiedTime.length() > 0)
		{
			jsonWriter.writeName("fileSystemInfo");
			jsonWriter.beginObject();
			writeJsonValue("createdDateTime", mClientCreatedTime.getValue(), 2);
			writeJsonValue("lastModifiedDateTime", mClientModifiedTime.getValue(), 2);
			jsonWriter.endObject();
		}
		jsonWriter.writeValue("folder", "{}", 0);
		jsonWriter.endObject();
		sendText(resource.getValue(), 2, jsonWriter.getJson());
		// The new folder's id is read from the JSON response of the request just sent.
		setXPath("/json/id");
		return getXText();
	}
	/**
	 * Sends to the selected item's own path, with no end segment and no body.
	 */
	public void deleteItem()
	{
		checkResourceSelected();
		TextBuffer path = new TextBuffer();
		appendResourcePath("", "", path);
		sendText(path.getValue(), 6, "");
	}
	/**
	 * Fetches the item's metadata first, so that folders are rejected (type 0 is set only when the
	 * JSON has a file object) and so that the expected size can be passed to uploadContent, which
	 * streams the bytes into uploadBuffer.
	 */
	public void downloadItem()
	{
		checkResourceSelected();
		DriveItem item = new DriveItem();
		fetchItem(getRemoteId(), getRemotePath(), mRelativePath.getValue(), item);
		if (item.getType() != 0)
		{
			throw new AsnException(607, "The currently selected resource is a folder and cannot be downloaded.");
		}
		uploadContent(item.getSize());
	}
	public void listResources()
	{
		// List type 3 lists items shared with the user; list type 1 lists the children of the
		// selected resource.
		fetchList(mListSharedResources ? 3 : 1, "");
	}
	/**
	 * The selected item must already be in Resources from an earlier listing. It is matched by id
	 * when RemoteId is set and by path otherwise. After the metadata patch, a file's response is
	 * parsed into a fresh DriveItem and passed to uploadItem, which sends content only when
	 * uploadBuffer holds data.
	 */
	public void updateSelectedItem()
	{
		checkResourceSelected();
		DriveItem i = findResource(mRemoteId.getValue(), mRemotePath.getValue());
		if (i == null)
		{
			TextBuffer sb = new TextBuffer();
			sb.set("Could not find an item in the Resource");
			sb.append("s collection property");
			// Builds a message ending in "resource id." or "resource path." depending on whether
			// RemoteId is set, which matches the way findResource searched.
			sb.appendFormat(" with the specified resource %s.", new Object[] { mRemoteId.length() > 0 ? "id" : "path" });
			throw new AsnException(604, sb.getValue());
		}
		patchItem(i);
		if (i.getType() == 0)
		{
			DriveItem di = new DriveItem();
			parseResource("/json", di);
			uploadItem(di, false);
		}
	}
	/**
	 * Uploads a new item named fileName under the selected resource and returns the id from the
	 * response. uploadItem sends only when the item's type is 0, so this depends on the
	 * DriveItem's default type.
	 */
	public String createFile(String fileName)
	{
		requireValue(fileName, "FileName must be specified when calling this method.");
		DriveItem i = new DriveItem();
		i.setName(fileName);
		uploadItem(i, true);
		setXPath("/json/id");
		return getXText();
	}
	// This method adds a resource to the resource list
	protected void addResource(DriveItem i)
	{
		mResources.add(i);
	}

	// This method clears the resource list
	protected void clearResources()
	{
		mResources.clear();
	}

	// This method returns the number of resources in the resource list
	protected int getResourceCount()
	{
		return mResources.size();
	}

	// This method returns a single resource from the resource list
	protected DriveItem getResource(int pos)
	{
		return ((DriveItem)mResources.get(pos));
	}

	// Use this method to append a path
	private void appendPath(String path, TextBuffer url)
	{
		if (textLength(path) == 0)
		{
			return;
		}
		TextBuffer copy = new TextBuffer();
		copy.set(path);
		copy.trim();
		copy.replace("\\\\", "/");
		copy.replace("\\", "/");
		if (!url.contains(":"))
		{
			url.appendChar(':');
		}
		if (url.endsWith("/") && copy.startsWith("/"))
		{
			copy.cutStart(1);
		}
		else if (!url.endsWith("/") && !copy.startsWith("/"))
		{
			url.appendChar('/');
		}
		url.appendEncoded(copy.getValue());
	}

	// Use this method to set the URL to the root of the selected drive
	private void appendDriveRoot(TextBuffer url)
	{
		if (mDriveId.length() > 0)
		{
			url.set("/drives/");
			url.appendEncoded(mDriveId.getValue());
		}
		else if (mGroupId.length() > 0)
		{
			url.set("/groups/");
			url.appendEncoded(mGroupId.getValue());
			url.append("/drive");
		}
		else if (mSiteId.length() > 0)
		{
			url.set("/sites/");
			url.appendEncoded(mSiteId.getValue());
			url.append("/drive");
		}
		else if (mUserId.length() > 0)
		{
			url.setFormat("/users/%s/drive", new Object[] { mUserId.getValue() });
		}
		else
		{
			url.set("/me/drive");
		}
	}

	// Use this method to append the selected resource to another path
	private void appendResourcePath(String endPath, String appendPath, TextBuffer url)
	{
		// Uses the current selection fields, so the result changes whenever RemoteId, RemotePath
		// or RelativePath change.
		appendFullPath(endPath, getRemoteId(), getRemotePath(), mRelativePath.getValue(), appendPath, url);
	}

	// Use this method to add a path to the specified item
	private void appendItemPath(String endPath, String remoteId, String remotePath, TextBuffer url)
	{
		// Addresses an explicit item and leaves out both the relative and the appended path.
		appendFullPath(endPath, remoteId, remotePath, "", "", url);
	}

	// This is the base method for creating a path
	private void appendFullPath(String endPath, String remoteId, String remotePath, String relativePath, String appendPath, TextBuffer url)
	{
		appendDriveRoot(url);
		if (textLength(remoteId) > 0)
		{
			url.append("/items/");
			url.appendEncoded(remoteId);
			appendPath(relativePath, url);
		}
		else if (textLength(remotePath) > 0)
		{
			url.append("/root");
			appendPath(remotePath, url);
		}
		else if (mSpecialFolder.length() > 0)
		{
			url.appendFormat("/special/%s", new Object[] { mSpecialFolder.getValue() });
			appendPath(remotePath, url);
		}
		else
		{
			url.append("/root");
		}
		appendPath(appendPath, url);
		if (textLength(endPath) > 0)
		{
			if (url.contains(":"))
			{
				if (url.endsWith("/"))
				{
					url.keepRange(0, url.length() - 1);
				}
				url.appendChar(':');
			}
			if (!url.endsWith("/"))
			{
				url.appendChar('/');
			}
			url.append(endPath);
		}
	}

	// This method is used to handle copy and move calls
	private void copyOrMove(String parentId, String newName, boolean isCopy)
	{
		TextBuffer nameValue = new TextBuffer();
		TextBuffer oldValue = new TextBuffer();
		TextBuffer oldValue1 = new TextBuffer();
		oldValue1.set(getOtherHeaders());
		if (isCopy)
		{
			oldValue.set(getOtherHeaders());
			if (oldValue.length() > 0 && !oldValue.endsWith("\r\n"))
			{
				oldValue.append("\r\n");
			}
			oldValue.append("Prefer: respond-async\r\n");
		}
		appendResourcePath(isCopy ? "copy" : "", "", nameValue);
		setConflictBehavior();
		resetJsonWriter();
		this.jsonWriter.beginObject();
		this.jsonWriter.writeValue("@microsoft.graph.conflictBehavior", mConflictBehavior.getValue(), 2);
		if (isCopy)
		{
			writeJsonValue("name", newName, 2);
		}
		if (textLength(parentId) > 0)
		{
			TextBuffer prevDriveId = new TextBuffer();
			TextBuffer tmppath = new TextBuffer();
			tmppath.set(parentId);
			this.jsonWriter.writeName("parentReference");
			this.jsonWriter.beginObject();
			// When CopyToDrive is set, mDriveId is switched for the moment so that resolveRootId
			// looks up "root" in the target drive. The finally block restores it even if the
			// lookup throws.
			if (isCopy && mCopyToDrive.length() > 0)
			{
				this.jsonWriter.writeValue("driveId", mCopyToDrive.getValue(), 2);
				prevDriveId.set(mDriveId.getValue());
				mDriveId.set(mCopyToDrive.getValue());
			}
			try
			{
				resolveRootId(tmppath);
			}
			finally
			{
				if (isCopy && mCopyToDrive.length() > 0)
				{
					mDriveId.set(prevDriveId.getValue());
				}
			}
			this.jsonWriter.writeValue("id", tmppath.getValue(), 2);
			this.jsonWriter.endObject();
		}
		this.jsonWriter.endObject();
		try
		{
			setOtherHeaders(oldValue.getValue());
			sendText(nameValue.getValue(), isCopy ? 2 : 7, this.jsonWriter.getJson());
		}
		finally
		{
			setOtherHeaders(oldValue1.getValue());
		}
		if (isCopy)
		{
			// A copy finishes asynchronously, so the Location response header is stored as
			// CopyStatusUrl. If the header is missing, the call throws 600 even though the request
			// itself succeeded.
			mCopyStatusUrl.set(getResponseHeader("Location"));
			if (mCopyStatusUrl.length() == 0)
			{
				throw new AsnException(600, "Server did not return copy status monitor URL.");
			}
		}
	}
	/**
	 * Downloads the selected item's content into uploadBuffer. When startByte or Range is set, a
	 * "Range: " header built by buildRangeValue is added for this request only. The finally block
	 * restores the headers and ends the download even on failure, and the response is read only
	 * after endDownload.
	 */
	private void uploadContent(long size)
	{
		TextBuffer url = new TextBuffer();
		TextBuffer newHdrs = new TextBuffer();
		TextBuffer savedHeaders = new TextBuffer();
		TextBuffer tmpnr = new TextBuffer();
		try
		{
			appendResourcePath("content", "", url);
			setBinaryTransfer(true);
			savedHeaders.set(getOtherHeaders());
			if (startByte > 0L || range.length() > 0)
			{
				/* Range was specified, so add it */
				newHdrs.set(getOtherHeaders());
				savedHeaders.set(getOtherHeaders());
				if (newHdrs.length() > 0 && !newHdrs.endsWith("\r\n"))
				{
					newHdrs.append("\r\n");
				}
				buildRangeValue(tmpnr);
				newHdrs.append("Range: ");
				newHdrs.append(tmpnr.getText());
				newHdrs.append("\r\n");
				setOtherHeaders(newHdrs.getValue());
			}
			beginDownload(true, size);
			sendTextRequest(url.getValue(), 1, "", false);
		}
		finally
		{
			setOtherHeaders(savedHeaders.getValue());
			endDownload();
		}

		readResponseData(uploadBuffer, true);
	}
	/**
	 * Linear scan in which the first match wins. When itemId is non-empty only ids are compared;
	 * otherwise only paths are. Returns null when nothing matches or the list is empty.
	 */
	private DriveItem findResource(String itemId, String path)
	{
		boolean searchId = textLength(itemId) > 0;
		int size = getResourceCount();
		for (int i = 0; i < size; i++)
		{
			DriveItem item = getResource(i);
			if (searchId && (compareText(itemId, item.getId()) == 0))
			{
				return item;
			}
			else if (!searchId && (compareText(path, item.getPath()) == 0))
			{
				return item;
			}
		}
		return null;
	}
	/**
	 * Fetches the metadata for an explicit id or path and fills item from the JSON root.
	 */
	protected void fetchItem(String remoteId, String remotePath, String relativePath, DriveItem item)
	{
		TextBuffer url = new TextBuffer();
		appendFullPath("", remoteId, remotePath, relativePath, "", url);
		sendText(url.getValue(), 1, "");
		parseResource("/json", item);
	}
	private void collectSites(TextBuffer sites)
	{
		TextBuffer url = new TextBuffer();
		StringList tempSites = new StringList();
		int count = 0;
		url.set("/sites");
		if (mSiteId.length() > 0)
		{
			url.appendFormat("/%s/sites", new Object[] { mSiteId.getValue() });
		}
		else
		{
			addQueryParam("search", "");
		}
		addQueryParam("$select", "id");
		sendText(url.getValue(), 1, "");
		setXPath("/json/value");
		count = getXChildCount();
		while (count > 0)
		{
			for (int i = 1; i <= count; i++)
			{
				// XPath array indexes start at 1, so the loop runs from 1 through count.
				setXPathIndexed("/json/value", i, "/id");
				tempSites.add(getXText());
			}
			if (readXValue("/json/@odata.nextLink", url))
			{
				mIsNextLinkRequest = true;
				mFullUrl = true;
				sendText(url.getValue(), 1, "");
				setXPath("/json/value");
				count = getXChildCount();
			}
			else
			{
				count = 0;
			}

		}
		joinList(tempSites, ";", sites);
	}
	private void collectGroupIds(TextBuffer groups)
	{
		TextBuffer url = new TextBuffer();
		StringList tempGroups = new StringList();
		int count = 0;
		if (mUserId.length() > 0)
		{
			url.setFormat("/users/%s/memberOf", new Object[] { mUserId.getValue() });
		}
		else
		{
			url.set("/me/memberOf");
		}
		addQueryParam("$select", "id");
		sendText(url.getValue(), 1, "");
		setXPath("/json/value");
		count = getXChildCount();
		while (count > 0)
		{
			for (int i = 1; i <= count; i++)
			{
				setXPathIndexed("/json/value", i, "/@odata.type");
				if (compareText("#microsoft.graph.group", getXText()) == 0)
				{
					setXPathIndexed("/json/value", i, "/id");
					tempGroups.add(getXText());
				}
			}
			if (readXValue("/json/@odata.nextLink", url))
			{
				mIsNextLinkRequest = true;
				mFullUrl = true;
				sendText(url.getValue(), 1, "");
				setXPath("/json/value");
				count = getXChildCount();
			}
			else
			{
				count = 0;
			}

		}
		joinList(tempGroups, ";", groups);
	}
	/**
	 * List types: 0 is delta, 1 is children, 2 is search and 3 is shared. A stored next link takes
	 * priority and is sent as a full URL, so $top and the other query parameters are not added to
	 * it. A delta next link of "latest", in any case, is replaced by a token=latest parameter on a
	 * fresh delta URL.
	 */
	private void fetchList(int listType, String queryString)
	{
		TextBuffer url = new TextBuffer();
		boolean isNextLinkRequest = true;

		/*  Build the URL */
		if (listType == 0)
		{
			if (mDeltaNextLink.equalsIgnoreCase("latest"))
			{
				addQueryParam("token", "latest");
				mDeltaNextLink.clear();
			}
			if (mDeltaNextLink.length() > 0)
			{
				url.set(mDeltaNextLink.getValue());
			}
			else if ((mDeltaLink.length() > 0))
			{
				url.set(mDeltaLink.getValue());
			}
			else
			{
				// A fresh delta request ignores RemoteId and RemotePath and starts from the drive
				// root, or from the special folder when one is set.
				appendItemPath("delta", "", "", url);
				isNextLinkRequest = false;
			}
		}
		else if (listType == 1)
		{
			if (mChildrenNextLink.length() > 0)
			{
				url.set(mChildrenNextLink.getValue());
			}
			else
			{
				appendResourcePath("children", "", url);
				isNextLinkRequest = false;
			}
		}
		else if (listType == 2)
		{
			if (mSearchNextLink.length() > 0)
			{
				url.set(mSearchNextLink.getValue());
			}
			else
			{
				appendResourcePath("search", "", url);
				url.append("(q='");
				url.appendEncoded(queryString);
				url.append("')");
				isNextLinkRequest = false;
			}
		}
		else if (listType == 3)
		{
			if (mSharedNextLink.length() > 0)
			{
				url.set(mSharedNextLink.getValue());
			}
			else
			{
				if (mUserId.length() > 0)
				{
					url.setFormat("/users/%s/drive/sharedWithMe", new Object[] { mUserId.getValue() });
				}
				else
				{
					url.set("/me/drive/sharedWithMe");
				}
				isNextLinkRequest = false;
			}
		}

		/*  Add query parameters */
		if (isNextLinkRequest == false && mMaxResults > 0)
			addIntQueryParam("$top", mMaxResults);

		/*  Send the HTTP request */
		mIsNextLinkRequest = isNextLinkRequest;
		// Next links are absolute URLs taken from the server, so the same flag stops buildUrl from
		// adding the endpoint prefix.
		mFullUrl = isNextLinkRequest;
		// After the send, the list is replaced unless appendResults is on, the list type matches
		// the previous call and this is a next-link page. For example, a children page followed by
		// a search clears the list.
		sendText(url.getValue(), 1, "");

		/*  Add or replace existing content */
		if (appendResults == false || mLastListType != listType || isNextLinkRequest == false)
		{
			/*  Replace existing content */
			clearResources();
		}

		/*  Parse the results */
		parseResources();

		/*  Save next and delta links */
		if (listType == 0)
		{
			// A delta page carries either nextLink or deltaLink. With only nextLink x, the result
			// is next=x and delta empty; with only deltaLink y, the result is next empty and
			// delta=y.
			setDeltaNextLink(this.hasXPath("/json/@odata.nextLink") ? getXText() : "");
			/*  Save delta link */
			setDeltaLink(this.hasXPath("/json/@odata.deltaLink") ? getXText() : "");
		}
		else if (listType == 1)
		{
			/*  Save next link */
			setChildrenNextLink(this.hasXPath("/json/@odata.nextLink") ? getXText() : "");
		}
		else if (listType == 2)
		{
			setSearchNextLink(this.hasXPath("/json/@odata.nextLink") ? getXText() : "");
		}
		else if (listType == 3)
		{
			mSharedNextLink.set(this.hasXPath("/json/@odata.nextLink") ? getXText() : "");
		}

		/*  Remaining list types do not save next or delta links */
		mLastListType = listType;
	}
	/**
	 * For a shared listing the fields are read from each entry's remoteItem object. Each parsed
	 * item is added to Resources and then reported through notifyResource in response order.
	 */
	private void parseResources()
	{
		DriveItem i;
		TextBuffer url = new TextBuffer();
		setXPath("/json/value");
		int size = getXChildCount();
		for (int idx = 1; idx <= size; idx++)
		{
			i = new DriveItem();
			url.setFormat(mListSharedResources ? "/json/value/[%d]/remoteItem" : "/json/value/[%d]", new Object[] { idx });
			parseResource(url.getValue(), i);
			addResource(i);
			notifyResource(i.getId(), i.getName(), i.getPath(), i.getDescription(), i.getType(), i.getCreatedTime(), i.getModifiedTime(), i.getSize(), i.getETag(), i.isDeleted());
		}
	}
	/**
	 * Reads each field only when it is present, so missing fields keep the DriveItem's defaults.
	 * The deleted flag and the type depend only on whether "/deleted" and "/file" are present. The
	 * path is rebuilt from the parent reference path and the item name.
	 */
	private void parseResource(String ev, DriveItem i)
	{
		TextBuffer tmppath = new TextBuffer();
		if (hasXSubPath(ev, "/folder/childCount"))
		{
			i.setChildCount(getXInt());
		}
		if (hasXSubPath(ev, "/fileSystemInfo/createdDateTime"))
		{
			i.setClientCreatedTime(getXText());
		}
		if (hasXSubPath(ev, "/fileSystemInfo/lastModifiedDateTime"))
		{
			i.setClientModifiedTime(getXText());
		}
		if (hasXSubPath(ev, "/file/hashes/crc32Hash"))
		{
			i.setCrc32Hash(getXText());
		}
		if (hasXSubPath(ev, "/createdDateTime"))
		{
			i.setCreatedTime(getXText());
		}
		i.setDeleted(hasXSubPath(ev, "/deleted"));
		if (hasXSubPath(ev, "/description"))
		{
			i.setDescription(getXText());
		}
		if (hasXSubPath(ev, "/parentReference/driveId"))
		{
			i.setDriveId(getXText());
		}
		if (hasXSubPath(ev, "/eTag"))
		{
			i.setETag(getXText());
		}
		if (hasXSubPath(ev, "/id"))
		{
			i.setId(getXText());
		}
		if (hasXSubPath(ev, "/file/mimeType"))
		{
			i.setMimeType(getXText());
		}
		if (hasXSubPath(ev, "/lastModifiedDateTime"))
		{
			i.setModifiedTime(getXText());
		}
		if (hasXSubPath(ev, "/name"))
		{
			i.setName(getXText());
		}
		if (hasXSubPath(ev, "/parentReference/id"))
		{
			i.setParentId(getXText());
		}
		i.setPath("");
		if (hasXSubPath(ev, "/parentReference/path"))
		{
			tmppath.set(getXText());
			// Keeps the text after the first ':', so a parent path of "/drive/root:/Docs" and the
			// name "a.txt" give the parent path "/Docs" and the path "/Docs/a.txt".
			i.setParentPath(tmppath.substringFrom(tmppath.indexOf(':') + 1));
			if (tmppath.length() > 0)
			{
				tmppath.setFormat("%s/%s", i.getParentPath(), i.getName());
				i.setPath(tmppath.getValue());
			}
		}
		if (hasXSubPath(ev, "/file/hashes/quickXorHash"))
		{
			i.setQuickXorHash(getXText());
		}
		if (hasXSubPath(ev, "/file/hashes/sha1Hash"))
		{
			i.setSha1Hash(getXText());
		}
		if (hasXSubPath(ev, "/size"))
		{
			i.setSize(getXLong());
		}
		i.setType(hasXSubPath(ev, "/file") ? 0 : 1);
		if (hasXSubPath(ev, "/webUrl"))
		{
			i.setWebUrl(getXText());
		}
		// Select the first hash type that has a value
		for (int prevMaxAttempts = 2; prevMaxAttempts >= 0; prevMaxAttempts--)
		{
			// Tries hash types 2, 1 and 0 in that order and keeps the first one whose hash is
			// non-empty; if all three are empty, the type ends at 0.
			i.setHashType(prevMaxAttempts);
			if ((textLength(i.getHash()) > 0))
			{
				break;
			}
		}
	}
	/**
	 * Reads the session expiry and then the start of the first expected range. For example,
	 * "26214400-" sets startByte to 26214400. A missing entry, or one that starts with '-', throws
	 * 600.
	 */
	private void parseUploadResponse()
	{
		TextBuffer tmpnr = new TextBuffer();

		this.jsonParser.setPath("/json/expirationDateTime");
		uploadExpDate.set(this.jsonParser.getText());

		// Get the first remaining range
		this.jsonParser.setPath("/json/nextExpectedRanges/[1]");
		tmpnr.set(this.jsonParser.getText());
		int pos = tmpnr.indexOf('-');
		if (pos > 0)
		{
			tmpnr.keepRange(0, pos);
			startByte = tmpnr.toLong();
		}
		else
		{
			throw new AsnException(600,"Could not parse upload response.");
		}
	}
	private void setConflictBehavior()
	{
		// Rename takes priority over the inherited overwrite flag, so the result is rename, else
		// replace, else fail.
		mConflictBehavior.set(mRenameIfExists ? "rename" : overwrite ? "replace" : "fail");
	}
	// This is the base method for creating an upload session
	private void createUploadSession(DriveItem item, boolean isNewFile)
	{
		TextBuffer url = new TextBuffer();
		TextBuffer nh = new TextBuffer();
		TextBuffer or = new TextBuffer();
		or.set(getOtherHeaders());
		nh.set(getOtherHeaders());
		if (nh.length() > 0 && !nh.endsWith("\r\n"))
		{
			nh.append("\r\n");
		}
		if (!isNewFile && textLength(item.getETag()) > 0)
		{
			nh.appendFormat("If-Match: %s\r\n", new Object[] { item.getETag() });
		}

		/*  prepare to send the request */
		if (isNewFile)
		{
			// With "/Docs" selected and the name "a.txt", this gives
			// "/me/drive/root:/Docs/a.txt:/createUploadSession".
			appendResourcePath("createUploadSession", item.getName(), url);
		}
		else
		{
			appendItemPath("createUploadSession", "", item.getPath(), url);
		}
		setConflictBehavior();
		resetJsonWriter();
		this.jsonWriter.beginObject();
		this.jsonWriter.writeName("item");
		this.jsonWriter.beginObject();
		this.jsonWriter.writeValue("@microsoft.graph.conflictBehavior", isNewFile ? mConflictBehavior.getValue() : "replace", 2);
		if (isNewFile)
		{
			this.jsonWriter.writeValue("name", item.getName(), 2);
			if (mClientCreatedTime.length() > 0 || mClientModifiedTime.length() > 0)
			{
				this.jsonWriter.writeName("fileSystemInfo");
				this.jsonWriter.beginObject();
				writeJsonValue("createdDateTime", mClientCreatedTime.getValue(), 2);
				writeJsonValue("lastModifiedDateTime", mClientModifiedTime.getValue(), 2);
				this.jsonWriter.endObject();
			}
		}
		this.jsonWriter.endObject();
		this.jsonWriter.endObject();

		/*  Send the request */
		try
		{
			setOtherHeaders(nh.getValue());
			sendText(url.getValue(), 2, this.jsonWriter.getJson());
		}
		finally
		{
			setOtherHeaders(or.getValue());
		}

		/*  Save the results */
		if (!readXValue("/json/expirationDateTime", uploadExpDate) || !readXValue("/json/uploadUrl", uploadUrl))
		{
			throw new AsnException(600, "Failed to create upload session.");
		}
	}
	// Replaces the "root" alias with the id of the drive's root folder
	private void resolveRootId(TextBuffer path)
	{
		if (!path.equalsIgnoreCase("root"))
		{
			return;
		}
		TextBuffer url = new TextBuffer();
		appendDriveRoot(url);
		url.append("/root");
		addQueryParam("$select", "id");
		sendText(url.getValue(), 1, "");
		setXPath("/json/id");
		path.set(getXText());
	}
	// Use this method to upload the currently selected resource
	private void uploadItem(DriveItem item, boolean isNewFile)
	{
		if (resumableUpload && startByte > 0L && uploadUrl.length() == 0)
		{
			throw new AsnException(609, "ResumeURL must be set before attempting to resume an upload.");
		}
		prepareUpload();
		TextBuffer url = new TextBuffer();
		boolean resumed = false;
		long firstByte = getDataSize(uploadBuffer);
		if (item.getType() == 0 && (firstByte != 0L || isNewFile))
		{
			if ((firstByte > 0L || uploadSource != null))
			{
				if (canResume())
				{
					getResumeKey(url);
					openResumeState(url.getValue(), true, uploadBuffer, uploadSource);
					resumed = true;
					firstByte = getResumeOffset(url.getValue());
				}
			}

			TextBuffer nh = new TextBuffer();
			TextBuffer oh = new TextBuffer();
			int prevMaxAttempts = getMaxAttempts();
			try
			{
				nh.set(getContentType());
				oh.set(getOtherHeaders());
				clearUploadData();
				uploadInProgress = true;
				// A zero firstByte, such as a new file with an empty buffer, is sent as a single
				// request to the ".../content" segment, with the conflict behavior as a query
				// parameter.
				if (firstByte == 0L)
				{
					TextBuffer path = new TextBuffer();
					appendResourcePath("content", item.getName(), path);
					setConflictBehavior();
					addQueryParam("@microsoft.graph.conflictBehavior", mConflictBehavior.getValue());
					setContentType("application/octet-stream");
					try
					{
						beginUpload(0L);
						sendText(path.getValue(), 5, "");
					}
					finally
					{
						endUpload();
					}
				}
				else
				{
					/*  Create an upload session (if not already created) */
					if (!resumableUpload || startByte <= 0L)
					{
						// A new session is created unless a resumable upload is continuing from a
						// non-zero startByte, whose uploadUrl was checked at the top.
						createUploadSession(item, isNewFile);
					}
					setContentType("application/octet-stream");
					if (resumableUpload)
					{
						/*    Use the resumable method */
						setMaxAttempts(0);
						// Max attempts is changed only for the resumable loop; the finally block
						// puts prevMaxAttempts back.
						uploadResumable(firstByte, uploadBuffer, url.getValue());
					}
					else
					{
						/*  Upload the content in a single request */
						uploadChunk(firstByte, url.getValue());
					}
				}
			}
			finally
			{
				// The finally block restores the content type, headers and max attempts, closes
				// any resume state and clears uploadInProgress, whether the upload succeeded or
				// threw.
				if (resumed)
				{
					closeResumeState(url.getValue());
				}
				setContentType(nh.getValue());
				setOtherHeaders(oh.getValue());
				setMaxAttempts(prevMaxAttempts);
				uploadInProgress = false;
				finishRequest();
			}
		}
	}
	private void checkResourceSelected()
	{
		// A selection needs a non-empty RemoteId or RemotePath; RelativePath or a special folder
		// on its own is not enough.
		if (mRemoteId.length() == 0 && mRemotePath.length() == 0)
		{
			throw new AsnException(604, "A resource must be selected using RemoteId or RemotePath before attempting this operation.");
		}
	}
	/**
	 * Sends the item's name and description back with If-Match when it has an eTag. The parent is
	 * given by id, with "root" resolved, or else by a "/drive/root:" path, so a parent path of
	 * "/Docs" becomes "/drive/root:/Docs". After success, the configured client times are copied
	 * onto the local item.
	 */
	private void patchItem(DriveItem item)
	{
		TextBuffer path = new TextBuffer();
		TextBuffer nh = new TextBuffer();
		TextBuffer or = new TextBuffer();
		TextBuffer pathid = new TextBuffer();
		or.set(getOtherHeaders());
		nh.set(getOtherHeaders());
		if (nh.length() > 0 && !nh.endsWith("\r\n"))
		{
			nh.append("\r\n");
		}
		if (textLength(item.getETag()) > 0)
		{
			nh.appendFormat("If-Match: %s\r\n", new Object[] { item.getETag() });
		}

		/*  Prepare to send the request */
		appendItemPath("", item.getId(), item.getPath(), path);
		setConflictBehavior();
		resetJsonWriter();
		this.jsonWriter.beginObject();
		this.jsonWriter.writeValue("@microsoft.graph.conflictBehavior", mConflictBehavior.getValue(), 2);
		this.jsonWriter.writeValue("name", item.getName(), 2);
		writeJsonValue("description", item.getDescription(), 2);
		/*  Add parent path information */
		pathid.set(item.getParentId());
		resolveRootId(pathid);
		if (pathid.length() > 0)
		{
			this.jsonWriter.writeName("parentReference");
			this.jsonWriter.beginObject();
			this.jsonWriter.writeValue("id", pathid.getValue(), 2);
			this.jsonWriter.endObject();
		}
		else if (textLength(item.getParentPath()) > 0)
		{
			pathid.set("/drive/root:");
			pathid.append(item.getParentPath());
			this.jsonWriter.writeName("parentReference");
			this.jsonWriter.beginObject();
			this.jsonWriter.writeValue("path", pathid.getValue(), 2);
			this.jsonWriter.endObject();
		}
		if (mClientCreatedTime.length() > 0 || mClientModifiedTime.length() > 0)
		{
			this.jsonWriter.writeName("fileSystemInfo");
			this.jsonWriter.beginObject();
			writeJsonValue("createdDateTime", mClientCreatedTime.getValue(), 2);
			writeJsonValue("lastModifiedDateTime", mClientModifiedTime.getValue(), 2);
			this.jsonWriter.endObject();
		}
		this.jsonWriter.endObject();
		/*  Send the request */
		try
		{
			setOtherHeaders(nh.getValue());
			sendText(path.getValue(), 7, this.jsonWriter.getJson());
		}
		finally
		{
			setOtherHeaders(or.getValue());
		}

		/*  Get the results */
		if (mClientCreatedTime.length() > 0)
		{
			item.setClientCreatedTime(mClientCreatedTime.getValue());
		}
		if (mClientModifiedTime.length() > 0)
		{
			item.setClientModifiedTime(mClientModifiedTime.getValue());
		}
	}
	// This method uploads a single chunk (using the entire content)
	private void uploadChunk(long size, String uploadUrl)
	{
		setContentRange(0L, size - 1L, size);
		boolean isLastRange = readChunkData(uploadUrl);
		if (isLastRange && uploadBuffer.length() == 0)
		{
			return;
		}
		try
		{
			beginUpload(size);
			mEncodeQueryValues = true;
			mFullUrl = true;
			bodyIsStream = true;
			if (isLastRange)
			{
				sendRequest(this.uploadUrl.getValue(), 5, uploadBuffer.getBytes(), uploadBuffer.length(), true);
			}
			else
			{
				sendText(this.uploadUrl.getValue(), 5, "");
			}
		}
		finally
		{
			endUpload();
		}
	}
	// This method uploads the specified buffer at the specified position
	@Override
	protected void uploadBuffer(BinaryBuffer data, long position)
	{
		mEncodeQueryValues = true;
		mFullUrl = true;
		bodyIsStream = true;
		setContentRange(startByte, startByte + data.length() - 1L, position);
		sendRequest(uploadUrl.getValue(), 5, data.getBytes(), data.length(), true);
		startByte = position;
		TextBuffer tmpcode = new TextBuffer();
		tmpcode.set(getStatusLine());
		if (tmpcode.contains("202"))
		{
			parseUploadResponse();
		}
	}
	// This method sets the Content-Range header
	private void setContentRange(long start, long end, long size)
	{
		// Replaces the whole other-headers value with this single line; the callers restore their
		// saved headers afterwards.
		TextBuffer newHdr = new TextBuffer();
		newHdr.append("Content-Range: bytes ");
		newHdr.appendLong(start);
		newHdr.appendChar('-');
		newHdr.appendLong(end);
		newHdr.appendChar('/');
		newHdr.appendLong(size);
		newHdr.append("\r\n");
		setOtherHeaders(newHdr.getValue());
	}
	// This method builds the URL used by sendRequest()
	private void buildUrl(String resource, TextBuffer url)
	{
		if (!mFullUrl)
		{
			url.set(mEndpoint.getValue());
			url.append("/v1.0");
		}
		url.append(resource);
		url.normalize();
		if (mIsNextLinkRequest)
		{
			return;
		}
		for (int i = 0; i < extraHeaders.size(); i++)
		{
			HttpNameValue nvp = (HttpNameValue)extraHeaders.get(i);
			addQueryParam(nvp.getName(), nvp.getValue());
		}
		int tp = url.indexOf('?');
		if (tp > -1)
		{
			StringList params = new StringList();
			// For example, "/x?a=1&b" is cut to "/x", with "a" getting the value "1" and "b" an
			// empty value. A pair such as "=x", which has no name, is skipped.
			splitText(url.substringFrom(tp + 1), "&", params);
			url.keepRange(0, tp);
			TextBuffer nvc = new TextBuffer();
			TextBuffer nvc2 = new TextBuffer();
			for (int i = 0; i < params.size(); i++)
			{
				nvc.set(params.get(i));
				tp = nvc.indexOf('=');
				if (tp >= 0 && tp < (nvc.length() - 1))
				{
					if (tp <= 0)
					{
						continue;
					}
					else
						nvc2.set(nvc.substringFrom(tp + 1));
					nvc.keepRange(0, tp);
				}
				else
				{
					nvc2.clear();
				}

				// Upload URLs come pre-encoded, so with this flag set their pairs are decoded
				// first and not encoded twice by the append loop below.
				if (mEncodeQueryValues)
				{
					nvc.decodeUrl();
					nvc2.decodeUrl();
					if (UrlTools.isEncoded(nvc2.getText()))
					{
						nvc2.equalsText(nvc2.getText());
					}
				}
				addQueryParam(nvc.getValue(), nvc2.getValue());
			}
		}
		for (int i = 0; i < queryParams.size(); i++)
		{
			HttpNameValue nvp = (HttpNameValue)queryParams.get(i);
			url.appendChar(i > 0 ? '&' : '?');
			url.appendEncoded(nvp.getName());
			url.appendChar('=');
			url.appendEncoded(nvp.getValue());
		}
	}
	// Use this base method for all requests
	@Override
	protected void sendRequest(String resource, int method, byte[] data, int dataLen, boolean validate)
	{
		// A negative dataLen means the whole array is sent.
		if (dataLen < 0)
		{
			dataLen = data.length;
		}
		// Use the value from the authentication helper when none was set explicitly
		if (mAuthHelper.hasRefreshToken() && !bodyIsStream && mRequestBody.length() == 0)
		{
			if (mAuthHelper.isAutomaticRefresh())
			{
				mAuthHelper.refreshToken(false);
			}
			super.setRequestBody(mAuthHelper.resetState());
		}

		TextBuffer url = new TextBuffer();
		TextBuffer requestBody1 = new TextBuffer();
		try
		{
			// For stream bodies, the base body is saved and emptied so that only data is sent. It
			// is restored in the finally block, but only when it was non-empty.
			if (bodyIsStream)
			{
				//  Temporarily clear the request body 
				requestBody1.set(super.getRequestBody());
				super.setRequestBody("");
			}
			buildUrl(resource, url);
			setUrl(url.getValue());
			setRequestData(data, 0, dataLen);
			performRequest(method, validate);
		}
		finally
		{
			if (requestBody1.length() > 0)
			{
				super.setRequestBody(requestBody1.getValue());
			}
			// Upload data is kept while uploadItem is running so that later chunks can still read
			// it. Every request then ends in finishRequest, which resets the one-shot flags.
			if (!uploadInProgress)
			{
				clearUploadData();
			}
			closeRequest();
			finishRequest();
		}
	}

	// This method gets called after every request
	@Override
	protected void finishRequest()
	{
		// Resets the one-shot flags, so the next request defaults to a relative endpoint URL with
		// the query parameters added and no stream body.
		mFullUrl = false;
		mIsNextLinkRequest = false;
		bodyIsStream = false;
		mEncodeQueryValues = false;
		super.finishRequest();
	}

	// This method receives error notifications
	@Override
	protected void handleError(TextBuffer message)
	{
		TextBuffer sb = new TextBuffer();
		resetJsonParser();
		try
		{
			this.jsonParser.setInput(message.getValue());
			this.jsonParser.parse();
			sb.set("Server Error");
			if (this.hasXPath("/json/error/code"))
			{
				sb.appendFormat(" [%s]: ", new Object[] { getXText() });
			}
			else
			{
				sb.append(": ");
			}
			this.jsonParser.setPath("/json/error/message");
			sb.append(this.jsonParser.getText());
		}
		catch (Exception ex)
		{
			sb.set("Unable to parse the response error from the received data.");
		}


		/*  Raise an exception */
		if (sb.contains("accessDenied") || sb.contains("unauthenticated") || sb.contains("Unauthorized"))
		{
			throw new AsnException(603, sb.getValue());
		}
		else
		{
			throw new AsnException(600, sb.getValue());
		}
	}

	@Override
	public void notifyProgress(int num, int count, boolean[] cancel)
	{
		// Drops the event when the owner did not implement ResponseListener.
		if (listener != null)
		{
			listener.notifyProgress(num, count, cancel);
		}
	}

	@Override
	public void notifyResource(String itemId, String itemNamePart, String itemPath, String itemCtag, int itemType, String clientCreatedTime, String clientModifiedTime, long itemSize, String itemETag, boolean moreExist)
	{
		if (listener != null)
		{
			listener.notifyResource(itemId, itemNamePart, itemPath, itemCtag, itemType, clientCreatedTime, clientModifiedTime, itemSize, itemETag, moreExist);
		}
	}

	// Resets the client state
	private void resetState()
	{
		mEncodeQueryValues = false;
		bodyIsStream = false;
		mFullUrl = false;
		mIsNextLinkRequest = false;
		mLastListType = -1;
		mListDrivesScope = 0;
		mListSharedResources = false;
		mMaxResults = -1;
		mRenameIfExists = false;
		setContentType("application/json");
		setMaxAttempts(1);
		mDeltaNextLink.clear();
		mConflictBehavior.clear();
		mClientState.clear();
		mServiceVersion.set("0.0");
		mLastError.clear();
		mCopyStatusUrl.clear();
		mCopyToDrive.clear();
		mCreateLinkScope.set("anonymous");
		mDriveId.clear();
		mResourceCache.clear();
		mLastRemoteId.clear();
		mEndpoint.set("https://graph.microsoft.com");
		mGroupId.clear();
		queryParams.clear();
		mDeltaLink.clear();
		mRelativePath.clear();
		mRemoteId.clear();
		mRemotePath.clear();
		mResources.clear();
		uploadBuffer.clear();
		mChildrenNextLink.clear();
		uploadUrl.clear();
		mSearchNextLink.clear();
		mSharedNextLink.clear();
		mSiteId.clear();
		mUserId.clear();
		mSpecialFolder.clear();
		mClientCreatedTime.clear();
		mClientModifiedTime.clear();
		uploadExpDate.clear();
		mRequestBody.clear();
		//  Reset the authentication helper 
		mAuthHelper.configure("https://login.microsoftonline.com/common/oauth2/v2.0/authorize",
				"https://login.microsoftonline.com/common/oauth2/v2.0/token", "");
	}

	/**
	 * Cleared only by resetState; nothing else in this class reads or writes it.
	 */
	private Vector mResourceCache = new Vector();
	/**
	 * Despite its name, buildUrl turns each entry into a query parameter.
	 */
	private Vector extraHeaders = new Vector();
	/**
	 * Holds only DriveItem objects; getResource relies on this for its cast.
	 */
	private Vector mResources = new Vector();
	private TextBuffer mRequestBody = new TextBuffer();
	private TextBuffer mDeltaNextLink = new TextBuffer();
	private TextBuffer mClientState = new TextBuffer();
	private TextBuffer mServiceVersion = new TextBuffer();
	private TextBuffer mLastError = new TextBuffer();
	private TextBuffer mCopyStatusUrl = new TextBuffer();
	private TextBuffer mCopyToDrive = new TextBuffer();
	private TextBuffer mCreateLinkScope = new TextBuffer();
	private TextBuffer mDriveId = new TextBuffer();
	private TextBuffer mLastRemoteId = new TextBuffer();
	private TextBuffer mEndpoint = new TextBuffer();
	private TextBuffer mGroupId = new TextBuffer();
	private int mListDrivesScope;
	private boolean mListSharedResources;
	private int mMaxResults;
	private TextBuffer mDeltaLink = new TextBuffer();
	private TextBuffer mRelativePath = new TextBuffer();
	private TextBuffer mRemoteId = new TextBuffer();
	private TextBuffer mRemotePath = new TextBuffer();
	private boolean mRenameIfExists;
	/**
	 * Holds the content to upload and also receives the content that uploadContent downloads.
	 */
	private BinaryBuffer uploadBuffer = new BinaryBuffer();
	private TextBuffer mChildrenNextLink = new TextBuffer();
	/**
	 * Session URL set by createUploadSession; uploadChunk and uploadBuffer send their ranges to
	 * it.
	 */
	private TextBuffer uploadUrl = new TextBuffer();
	private TextBuffer mSearchNextLink = new TextBuffer();
	private TextBuffer mSharedNextLink = new TextBuffer();
	private TextBuffer mSiteId = new TextBuffer();
	private TextBuffer mClientCreatedTime = new TextBuffer();
	private TextBuffer mClientModifiedTime = new TextBuffer();
	private TextBuffer uploadExpDate = new TextBuffer();
	private TextBuffer mUserId = new TextBuffer();
	private TextBuffer mSpecialFolder = new TextBuffer();
	private ResponseListener listener = null;
	private DriveOAuthClient mAuthHelper;
	private TextBuffer mConflictBehavior = new TextBuffer();
	/**
	 * One-shot flag: query pairs are decoded in buildUrl before being encoded again.
	 */
	private boolean mEncodeQueryValues;
	/**
	 * One-shot flag: the data array is the whole body, and the base request body is held back for
	 * this request.
	 */
	private boolean bodyIsStream;
	/**
	 * One-shot flag: the resource is an absolute URL and gets no endpoint prefix.
	 */
	private boolean mFullUrl;
	/**
	 * One-shot flag: buildUrl adds no query parameters to this request.
	 */
	private boolean mIsNextLinkRequest;
	/**
	 * The list type of the previous fetchList call, or -1 after a reset; it decides whether new
	 * results are appended or replace the list.
	 */
	private int mLastListType;
}
