package ObroVo;

/**
 * How complete a metadata cache entry is: nothing cached, some entries cached, or every entry
 * of the source cached (so that a miss means "does not exist").
 */
enum CacheState {
	Empty,
	Partial,
	Full
}
