package ObroVo;

/**
 * The common base of the writers that metadata (tables, views, columns, keys, indexes) is written
 * out to; MetaDataWriter adds the write calls.
 */
public interface MetaDataOutput {
}
