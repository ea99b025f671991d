package ObroVo;

import java.util.ArrayDeque;

/**
 * A first-in, first-out queue of protocol items.
 */
class ItemQueue extends ArrayDeque<Object>
{
}
