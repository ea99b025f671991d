package ObroVo;

/** Told of a drive client's transfer progress (cancel[0] stops it) and of every resource it lists. */
public interface ResponseListener
{
	void notifyProgress(int num, int count, boolean[] cancel);

	void notifyResource(String itemId, String itemNamePart, String itemPath, String itemCtag, int itemType, String clientCreatedTime, String clientModifiedTime, long itemSize, String itemETag, boolean moreExist);
}
