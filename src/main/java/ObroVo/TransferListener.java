/*
 * A callback interface of twelve void methods through which events are reported: codes and text,
 * named text, items, event ids, data with coding details, names, flags, key-value pairs, progress
 * ranges, directory-style entries and positioned data blocks.
 */
package ObroVo;

public interface TransferListener
{
void    onCode(int code);

void    onText(int code, String text);

void    onNamedText(int code, String name, String text);

void    onItem(String type, String localFile, String path, int mode);

void    onEvent(int eventID);

void    onData(byte[] data, String coding, String type, String client, boolean[] kids);

void    onName(String name);

void    onFlags(int size, int ver, boolean[] data);

void    onPair(String key, String value);

void    onRange(int type, long position, long total, int delta);

void    onEntry(String type, String owner, String name, int mode, String modified, long size, String device);

void    onBlock(int size, long position, int delta, byte[] data);
}
