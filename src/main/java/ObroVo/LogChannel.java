/*
 * Exposes three log levels, info, error and warning, as readable and writable values. A write
 * stores the message as the latest for its level and passes it, with the context's details id, to
 * the context's log writer; a read returns that latest message.
 */
package ObroVo;

import java.util.Vector;

class LogChannel extends LogChannelBase {
    public static String logSuffix = "_log";

    LogWriter logWriter = null;
    ExecutionContext2 context = null;

    String infoMessage = "";
    String errorMessage = "";
    String warningMessage = "";

    public LogChannel(ExecutionContext2 context) {
        this.objectName = LogChannel.logSuffix;
        this.context = context;
    }

    @Override
    public FetchQuery getObject(String s, boolean flag) {
        // Returns itself whatever the name, so any object lookup resolves to this channel.
        return this;
    }

    @Override
    public String getValue(String name, boolean flag) {
        // Names match case-insensitively; any other name returns null.
        if (name.toLowerCase().equals("info")) {
            return infoMessage;
        } if (name.toLowerCase().equals("error")) {
            return errorMessage;
        } if (name.toLowerCase().equals("warning")) {
            return warningMessage;
        } 
        
        return null;
    }

    // stores the last message of a level and forwards it to the log writer
    @Override
    public void setValue(String name, String value) {
        // The writer is taken from the context on the first write and kept; while the context has
        // none, the write is dropped and the stored message stays unchanged. Unknown names are
        // ignored.
        if (logWriter == null) {
            logWriter = context.logWriter;
        }

        if (logWriter == null) {
            return;
        }

        if (name.toLowerCase().equals("info")) {
            infoMessage = value;
            logWriter.write(this.context.details.id, "info", value);
        }
        else if (name.toLowerCase().equals("error")) {
            errorMessage = value;
            logWriter.write(this.context.details.id, "error", value);
        }
        else if (name.toLowerCase().equals("warning")) {
            warningMessage = value;
            logWriter.write(this.context.details.id, "warning", value);
        }
    }

    @Override
    public Vector getPropertyNames(String s, boolean flag) {
        Vector<String> vector = new Vector<>();

        vector.add("error");
        vector.add("info");
        vector.add("warning");

        return vector;
    }
}
