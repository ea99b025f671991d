package ObroVo;

import java.util.ArrayList;

/**
 * The restrictions of a join key that hold together.
 */
public class RestrictionGroup extends ArrayList<Restriction> {
}
