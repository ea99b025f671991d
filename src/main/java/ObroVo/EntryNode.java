package ObroVo;

/**
 * An entry of an Atom feed: the "entry" element that stands for it in the feed document.
 */
class EntryNode {
    private final FeedElement node = new FeedElement("entry");

    public FeedElement getNode() {
        return this.node;
    }
}
