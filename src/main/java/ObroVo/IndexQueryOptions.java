package ObroVo;

/**
 * What an index lookup asks for: only unique indexes, a quick answer, the indexes made sure of
 * (read from the source), and whether approximate statistics will do.
 */
class IndexQueryOptions {
    public boolean unique;
    public boolean quick;
    public boolean ensure;
    public boolean approximate;
}
