package ObroVo;

/**
 * The link settings of an Atom feed writer; a new one is made whenever the writer is reset.
 */
class LinkBuilder {
}
