package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The warnings a result produced while it was read, each with its code and category, in the
 * order they came.
 */
class WarningList implements WarningSink
{
	private final List<String> messages = new ArrayList<String>();
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<LogCategory> categories = new ArrayList<LogCategory>();

	public synchronized void add(int code, LogCategory category, String message)
	{
		codes.add(Integer.valueOf(code));
		categories.add(category);
		messages.add(message);
	}

	public synchronized void addAll(WarningList other)
	{
		if (other == null || other == this)
			return;
		synchronized (other)
		{
			for (int i = 0; i < other.messages.size(); i++)
				add(other.codes.get(i).intValue(), other.categories.get(i), other.messages.get(i));
		}
	}

	public synchronized int size()
	{
		return messages.size();
	}

	public synchronized String getMessage(int index)
	{
		return messages.get(index);
	}
}
