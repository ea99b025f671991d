/*
 * Declares the calls a metadata writer receives: named integer, text, lookup-entry, relationship,
 * record and flag values, plus a group of index-based calls. Extending EventListener, a tagging
 * interface with no methods, lets implementations be registered wherever that listener type is
 * expected.
 */
package ObroVo;

import java.util.EventListener;

public interface MetadataWriter2
    extends EventListener
{

    public abstract void writeIntField(String name, int value, String label);

    public abstract void writeTextField(String name, String value);

    public abstract void writeLookupEntry(String name, String key, String value);

    public abstract void writeRelationship(String name, String source, String target);

    public abstract void writeTimestampedRecord(String name, String type, String value, String label, String description, long timestamp);

    public abstract void writeFullRecord(String name, long timestamp, String type, String value, String label, String description, String source, String 
        target, String note);

    public abstract void writeIndexedText(int index, String text);

    public abstract void writeIndex(int index);

    public abstract void writeIndexedRecord(int index, long timestamp, int count, String text);

    public abstract void closeIndex(int index);

    public abstract void writeFlags(String name, boolean flags[]);
}
