/*
 * Maps slash-separated paths onto bucket and object calls of StorageClientBase. Each public
 * operation normalizes the path, splits it with PathUtils.split into a location part and a steps
 * part, resolves the location to a bucket id and then issues the storage call. Bucket names met
 * while listing are cached in two parallel lists, keyList of names and valueList of ids, so later
 * lookups can skip the listing. The helpers reuse the shared pathBuilder and timeBuilder, so
 * concurrent calls on one instance would overwrite each other's text.
 */
package ObroVo;

class PathTreeStore extends StorageClientBase {
    private TextBuffer pathBuilder = new TextBuffer();
    private TimestampFormatter timeFormatter = new TimestampFormatter();
    private TextBuffer timeBuilder = new TextBuffer();
    private StringList valueList = new StringList();
    private StringList keyList = new StringList();

    public PathTreeStore(Object source, Object options) {
        super(source, options);
    }

    /**
     * A zero timestamp yields empty text; if formatting throws, the plain number is written
     * instead, e.g. 42 becomes the text 42.
     */
    public String formatTime(long timestamp) {
        this.timeBuilder.clear();
        if (timestamp == 0) return this.timeBuilder.getText();
        try {
            this.timeFormatter.setTime(timestamp);
            this.timeFormatter.format(timeBuilder, "yyyy-MM-ddTHH:mm:ss.xxx'Z'");
        } catch (Exception e) {
            this.timeBuilder.setNumber(timestamp);
        }
        return this.timeBuilder.getText();
    }

    /**
     * True only while deleteRecursive resolves its bucket, and reset in finally even if resolution
     * throws.
     */
    public boolean inProgress = false;

    /**
     * Strips one leading and one trailing slash, e.g. /a/b/ becomes a/b and //a becomes /a; the
     * text lives in the shared pathBuilder.
     */
    private String normalizePath(String path) {
        this.pathBuilder.setText(path);
        if (this.pathBuilder.startsWith("/")) this.pathBuilder.removeFirst(1);
        if (this.pathBuilder.endsWith("/"))
            this.pathBuilder.keepRange(0, this.pathBuilder.length() - 1);
        return this.pathBuilder.getText();
    }

    /**
     * Empty and root paths are skipped, and a name already cached keeps its first id, so a later
     * listing never replaces it.
     */
    private void registerPath(String path, String name) {
        if (lengthOf(path) == 0 || compareText("/", path) == 0)
            return;
        String key = normalizePath(path);
        if (this.keyList.indexOf(key) < 0) {
            this.keyList.add(key);
            this.valueList.add(name);
        }
    }

    /**
     * Searches valueList, the ids, not keyList, so the entry removed is the one whose id equals
     * the argument; both lists lose the same index to stay aligned.
     */
    private void removeKey(String path) {
        int index = this.valueList.indexOf(path);
        if (index > -1) {
            this.keyList.removeAt(index);
            this.valueList.removeAt(index);
        }
    }

    /**
     * Looks up the normalized path among cached names and copies the matching id into result;
     * empty and root paths never match.
     */
    private boolean lookupPath(String path, TextBuffer result) {
        if (lengthOf(path) == 0 || compareText("/", path) == 0)
            return false;
        String key = normalizePath(path);
        int index = this.keyList.indexOf(key);
        if (index > -1) {
            result.setText(this.valueList.get(index));
            return true;
        }
        return false;
    }

    /**
     * Tries the cache first; on a miss it lists buckets, caching each name and id until the first
     * name equal to the leading step, whose id goes into result. Buckets after the match are not
     * cached. With no match, result is cleared and error 604 names the step. Because the location
     * is copied into steps before anything is written, callers may pass the same buffer as
     * location and result.
     */
    private void resolvePath(String location, TextBuffer result) {
        TextBuffer steps = new TextBuffer();
        steps.setText(normalizePath(location));
        if (lookupPath(steps.getText(), result)) return;
        TextBuffer firstStep = new TextBuffer();
        TextBuffer remainder = new TextBuffer();
        PathUtils.split(steps.getText(), firstStep, remainder, true);
        listBuckets();
        boolean resolved = false;
        for (int i = 0; i < getBucketList().size(); i++) {
            BucketInfo entry = (BucketInfo) getBucketList().get(i);
            registerPath(entry.getName(), entry.getId());
            if (firstStep.textEquals(entry.getName())) {
                result.setText(entry.getId());
                resolved = true;
                break;
            }
        }
        if (!resolved) {
            result.clear();
            TextBuffer message = new TextBuffer();
            message.setText("Bucket not found: ");
            message.append(firstStep.getText());
            throw new AsnException(604, message.getText());
        }
    }

    /**
     * After resolvePath, locationBuffer holds the bucket id rather than the name, and the steps
     * part is the object key deleted.
     */
    public void removeItem(String id) {
        TextBuffer locationBuffer = new TextBuffer();
        TextBuffer stepsBuffer = new TextBuffer();
        PathUtils.split(normalizePath(id), locationBuffer, stepsBuffer, true);
        resolvePath(locationBuffer.getText(), locationBuffer);
        deleteObject(locationBuffer.getText(), stepsBuffer.getText());
    }

    /**
     * Same split and resolution as removeItem, but deletes a folder under the steps part instead
     * of an object.
     */
    public void removeEmpty(String id) {
        TextBuffer locationBuffer = new TextBuffer();
        TextBuffer stepsBuffer = new TextBuffer();
        PathUtils.split(normalizePath(id), locationBuffer, stepsBuffer, true);
        resolvePath(locationBuffer.getText(), locationBuffer);
        deleteFolder(locationBuffer.getText(), stepsBuffer.getText());
    }

    /**
     * With no location it only lists buckets. Otherwise it sets a / delimiter when includeSelf is
     * false and a prefix ending in a slash, e.g. steps a/b become a/b/, then lists objects page by
     * page until getNextMarker is empty. The finally block clears delimiter, prefix and marker so
     * later listings are not filtered.
     */
    public void deleteRecursive(String id, boolean includeSelf) {
        TextBuffer locationBuffer = new TextBuffer();
        TextBuffer stepsBuffer = new TextBuffer();
        PathUtils.split(normalizePath(id), locationBuffer, stepsBuffer, true);
        if (locationBuffer.length() == 0) {
            listBuckets();
        } else {
            try {
                this.inProgress = true;
                resolvePath(locationBuffer.getText(), locationBuffer);
            } finally {
                this.inProgress = false;
            }
            if (!includeSelf)
                setDelimiter("/");
            if (stepsBuffer.length() > 0) {
                if (!stepsBuffer.endsWith("/"))
                    stepsBuffer.append("/");
                setPrefix(stepsBuffer.getText());
            }
            try {
                while (true) {
                    listObjects(locationBuffer.getText());
                    if (lengthOf(getNextMarker()) <= 0)
                        break;
                }
            } finally {
                setDelimiter("");
                setPrefix("");
                setMarker("");
            }
        }
    }

    /**
     * No steps means a bucket is created and its returned id cached under the name; otherwise an
     * object is created with the steps ending in a slash, e.g. a/b becomes a/b/.
     */
    public void createEntry(String id) {
        TextBuffer locationBuffer = new TextBuffer();
        TextBuffer stepsBuffer = new TextBuffer();
        PathUtils.split(normalizePath(id), locationBuffer, stepsBuffer, true);
        if (stepsBuffer.length() == 0) {
            String generatedId = createBucket(locationBuffer.getText(), "");
            registerPath(locationBuffer.getText(), generatedId);
        } else {
            if (!stepsBuffer.endsWith("/"))
                stepsBuffer.append("/");
            resolvePath(locationBuffer.getText(), locationBuffer);
            createObject(locationBuffer.getText(), stepsBuffer.getText());
        }
    }

    /**
     * Deleting a whole bucket first pages through its uploads, then walks the entries from last to
     * first, aborting those whose postal field is start and removing the rest, before deleting the
     * bucket and dropping its cache entry by id. With steps present, only the object with a
     * trailing slash added is deleted.
     */
    public void deleteItem(String id) {
        TextBuffer locationBuffer = new TextBuffer();
        TextBuffer stepsBuffer = new TextBuffer();
        PathUtils.split(normalizePath(id), locationBuffer, stepsBuffer, true);
        resolvePath(locationBuffer.getText(), locationBuffer);
        if (stepsBuffer.length() == 0) {
            do {
                listUploads(locationBuffer.getText());
            } while (lengthOf(getNextToken()) > 0);
            ContactRecord sysEntry = null;
            for (int i = getEntries().size() - 1; i >= 0; i--) {
                sysEntry = (ContactRecord) getEntries().get(i);
                if (compareText("start", sysEntry.getPostal()) == 0) {
                    abortEntry(sysEntry.getStreet());
                    continue;
                }
                removeEntry(sysEntry.getStreet());
            }
            deleteBucket(locationBuffer.getText());
            removeKey(locationBuffer.getText());
        } else {
            if (!stepsBuffer.endsWith("/"))
                stepsBuffer.append("/");
            deleteObject(locationBuffer.getText(), stepsBuffer.getText());
        }
    }

    /**
     * Without force, the existence check uses the location name before resolvePath turns it into
     * an id, and a clash raises error 608.
     */
    public void createItem(String id, boolean force) {
        TextBuffer locationBuffer = new TextBuffer();
        TextBuffer stepsBuffer = new TextBuffer();
        PathUtils.split(normalizePath(id), locationBuffer, stepsBuffer, true);
        if (!force && objectExists(locationBuffer.getText(), stepsBuffer.getText()))
            throw new AsnException(608, "Item with the same name already exists.");
        resolvePath(locationBuffer.getText(), locationBuffer);
        createObject(locationBuffer.getText(), stepsBuffer.getText());
    }

    /**
     * Lists the source bucket fully, then scans entries from last to first for one whose city
     * equals the source steps and uses its street as the key to copy; with no match the steps
     * themselves are copied into the destination bucket and steps.
     */
    public void moveItem(String id, String destinationId) {
        TextBuffer sourceLocationBuffer = new TextBuffer();
        TextBuffer sourceStepsBuffer = new TextBuffer();
        TextBuffer destinationLocationBuffer = new TextBuffer();
        TextBuffer destinationStepsBuffer = new TextBuffer();
        PathUtils.split(normalizePath(id), sourceLocationBuffer, sourceStepsBuffer, true);
        PathUtils.split(destinationId, destinationLocationBuffer, destinationStepsBuffer, true);
        resolvePath(destinationLocationBuffer.getText(), destinationLocationBuffer);
        resolvePath(sourceLocationBuffer.getText(), sourceLocationBuffer);
        do {
            listObjects(sourceLocationBuffer.getText());
        } while (lengthOf(getNextToken()) > 0);
        ContactRecord mapping = null;
        for (int i = getEntries().size() - 1; i >= 0; i--) {
            mapping = (ContactRecord) getEntries().get(i);
            if (compareText(sourceStepsBuffer.getText(), mapping.getCity()) == 0) {
                sourceStepsBuffer.setText(mapping.getStreet());
                break;
            }
        }
        copyObject(sourceStepsBuffer.getText(), destinationLocationBuffer.getText(), destinationStepsBuffer.getText());
    }
}
