package ObroVo;

import java.util.Vector;

/*
 * A QPACK table (RFC 9204). The static table holds the 99 predefined fields (Appendix A),
 * addressed by their index. A dynamic table holds the inserted fields within its capacity in
 * bytes, evicting the oldest first; its entries are addressed by their absolute index, the
 * number of inserts before them, and insertCount is the number of inserts so far.
 */
class HeaderTable
{
	private static final String[] STATIC_TABLE = {
		":authority", "",
		":path", "/",
		"age", "0",
		"content-disposition", "",
		"content-length", "0",
		"cookie", "",
		"date", "",
		"etag", "",
		"if-modified-since", "",
		"if-none-match", "",
		"last-modified", "",
		"link", "",
		"location", "",
		"referer", "",
		"set-cookie", "",
		":method", "CONNECT",
		":method", "DELETE",
		":method", "GET",
		":method", "HEAD",
		":method", "OPTIONS",
		":method", "POST",
		":method", "PUT",
		":scheme", "http",
		":scheme", "https",
		":status", "103",
		":status", "200",
		":status", "304",
		":status", "404",
		":status", "503",
		"accept", "*/*",
		"accept", "application/dns-message",
		"accept-encoding", "gzip, deflate, br",
		"accept-ranges", "bytes",
		"access-control-allow-headers", "cache-control",
		"access-control-allow-headers", "content-type",
		"access-control-allow-origin", "*",
		"cache-control", "max-age=0",
		"cache-control", "max-age=2592000",
		"cache-control", "max-age=604800",
		"cache-control", "no-cache",
		"cache-control", "no-store",
		"cache-control", "public, max-age=31536000",
		"content-encoding", "br",
		"content-encoding", "gzip",
		"content-type", "application/dns-message",
		"content-type", "application/javascript",
		"content-type", "application/json",
		"content-type", "application/x-www-form-urlencoded",
		"content-type", "image/gif",
		"content-type", "image/jpeg",
		"content-type", "image/png",
		"content-type", "text/css",
		"content-type", "text/html; charset=utf-8",
		"content-type", "text/plain",
		"content-type", "text/plain;charset=utf-8",
		"range", "bytes=0-",
		"strict-transport-security", "max-age=31536000",
		"strict-transport-security", "max-age=31536000; includesubdomains",
		"strict-transport-security", "max-age=31536000; includesubdomains; preload",
		"vary", "accept-encoding",
		"vary", "origin",
		"x-content-type-options", "nosniff",
		"x-xss-protection", "1; mode=block",
		":status", "100",
		":status", "204",
		":status", "206",
		":status", "302",
		":status", "400",
		":status", "403",
		":status", "421",
		":status", "425",
		":status", "500",
		"accept-language", "",
		"access-control-allow-credentials", "FALSE",
		"access-control-allow-credentials", "TRUE",
		"access-control-allow-headers", "*",
		"access-control-allow-methods", "get",
		"access-control-allow-methods", "get, post, options",
		"access-control-allow-methods", "options",
		"access-control-expose-headers", "content-length",
		"access-control-request-headers", "content-type",
		"access-control-request-method", "get",
		"access-control-request-method", "post",
		"alt-svc", "clear",
		"authorization", "",
		"content-security-policy", "script-src 'none'; object-src 'none'; base-uri 'none'",
		"early-data", "1",
		"expect-ct", "",
		"forwarded", "",
		"if-range", "",
		"origin", "",
		"purpose", "prefetch",
		"server", "",
		"timing-allow-origin", "*",
		"upgrade-insecure-requests", "1",
		"user-agent", "",
		"x-forwarded-for", "",
		"x-frame-options", "deny",
		"x-frame-options", "sameorigin",
	};

	private final boolean dynamic;
	private final Vector entries = new Vector();	// oldest first
	private long capacity = 0;
	private long size = 0;
	public long insertCount = 0;

	public HeaderTable(boolean dynamic)
	{
		this.dynamic = dynamic;
		if (!dynamic)
		{
			for (int i = 0; i < STATIC_TABLE.length; i += 2)
				entries.add(new HeaderField(STATIC_TABLE[i], STATIC_TABLE[i + 1]));
		}
	}

	public long getInsertCount()
	{
		return insertCount;
	}

	public long getCapacity()
	{
		return capacity;
	}

	/** Sets the capacity of the dynamic table, evicting the entries that no longer fit. */
	public void setCapacity(long capacity)
	{
		this.capacity = capacity;
		evict(0);
	}

	/** The entry at the index: the static index, or the absolute index of a dynamic entry. */
	public HeaderField getEntry(int index)
	{
		int i = dynamic ? (int) (index - firstIndex()) : index;
		if (i < 0 || i >= entries.size())
			throw new AsnException(514, "Invalid " + (dynamic ? "dynamic" : "static") + " table index: " + index);
		return (HeaderField) entries.get(i);
	}

	/** The index of the field with this name and value, or -1. */
	public int indexOf(String name, String value)
	{
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			HeaderField f = (HeaderField) entries.get(i);
			if (f.getName().equals(name) && f.getValue().equals(value))
				return toIndex(i);
		}
		return -1;
	}

	/** The index of a field with this name, or -1. */
	public int indexOfName(String name)
	{
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			if (((HeaderField) entries.get(i)).getName().equals(name))
				return toIndex(i);
		}
		return -1;
	}

	/** Whether the field fits in the dynamic table (evicting older entries as needed). */
	public boolean canInsert(String name, String value)
	{
		return dynamic && new HeaderField(name, value).size() <= capacity;
	}

	/** Adds the field to the dynamic table and returns its absolute index. */
	public int insert(String name, String value)
	{
		HeaderField field = new HeaderField(name, value);
		if (!dynamic || field.size() > capacity)
			throw new AsnException(513, "The entry " + name + " does not fit in the dynamic table (capacity " + capacity + ")");
		evict(field.size());
		entries.add(field);
		size += field.size();
		return (int) (insertCount++);
	}

	/** Empties the dynamic table. */
	public void clear()
	{
		if (dynamic)
		{
			entries.clear();
			size = 0;
			insertCount = 0;
		}
	}

	private long firstIndex()
	{
		return insertCount - entries.size();
	}

	private int toIndex(int i)
	{
		return dynamic ? (int) (firstIndex() + i) : i;
	}

	// drops the oldest entries until an entry of the given size fits
	private void evict(long room)
	{
		while (dynamic && !entries.isEmpty() && size + room > capacity)
		{
			HeaderField oldest = (HeaderField) entries.remove(0);
			size -= oldest.size();
		}
	}
}
