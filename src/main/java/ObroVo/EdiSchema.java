package ObroVo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the parser knows of a transaction set: the names of its segments and its loops. A loop
 * starts with its first segment and holds the segments listed for it. A schema is read from the
 * text file "&lt;id&gt;.txt" of the schema folder, one declaration a line ('#' starts a comment):
 * "segment TAG Name of the segment" or "loop LoopName FIRSTTAG TAG TAG ...".
 */
class EdiSchema {
    private final String id;
    private final Map<String, String> segmentNames = new HashMap<String, String>();
    private final Map<String, List<String>> loops = new LinkedHashMap<String, List<String>>();

    EdiSchema(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    static EdiSchema load(String id, String folder) throws EdiException {
        File file = new File(folder, id + ".txt");
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new EdiException(1005, "Could not read the schema " + file + ": " + AsnException.describe(e));
        }
        EdiSchema schema = new EdiSchema(id);
        for (String raw : lines) {
            String line = raw.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            if (words[0].equals("segment") && words.length >= 2) {
                schema.segmentNames.put(words[1], line.substring(line.indexOf(words[1]) + words[1].length()).trim());
            } else if (words[0].equals("loop") && words.length >= 3) {
                schema.loops.put(words[1], java.util.Arrays.asList(words).subList(2, words.length));
            } else {
                throw new EdiException(1006, "Invalid line in the schema " + file + ": " + line);
            }
        }
        return schema;
    }

    /** The name of a segment, or its tag when the schema does not name it. */
    public String getSegmentName(String tag) {
        String name = this.segmentNames.get(tag);
        return name == null || name.length() == 0 ? tag : name;
    }

    /** The loop that a segment with this tag starts, or null. */
    public String getLoopStartedBy(String tag) {
        for (Map.Entry<String, List<String>> loop : this.loops.entrySet()) {
            if (loop.getValue().get(0).equals(tag)) {
                return loop.getKey();
            }
        }
        return null;
    }

    /** Whether the loop holds segments with this tag (after its first one). */
    public boolean isInLoop(String loopName, String tag) {
        List<String> tags = this.loops.get(loopName);
        return tags != null && tags.indexOf(tag) > 0;
    }
}
