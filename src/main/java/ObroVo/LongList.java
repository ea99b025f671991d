package ObroVo;

import java.util.ArrayList;

/**
 * A growable list of long values, such as the offsets of a ProtocolState.
 */
class LongList extends ArrayList<Long>
{
}
