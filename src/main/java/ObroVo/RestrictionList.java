package ObroVo;

import java.util.ArrayList;

/**
 * The groups of restrictions of a join key, any one of which holds.
 */
public class RestrictionList extends ArrayList<RestrictionGroup> {
}
