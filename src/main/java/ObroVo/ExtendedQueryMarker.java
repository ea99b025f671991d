package ObroVo;

/**
 * 标记类，用于指示查询应被视为扩展查询。
 */
public class ExtendedQueryMarker extends QueryMarker {
}
