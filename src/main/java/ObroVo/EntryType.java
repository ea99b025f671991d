package ObroVo;

/**
 * The kinds of metadata that the metadata caches keep apart.
 */
enum EntryType {
	Schemas,
	Tables,
	Views,
	Procedures
}
