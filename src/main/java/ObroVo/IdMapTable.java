package ObroVo;

import java.util.ArrayList;

/**
 * The id mappings of a ProtocolState: each maps an id to its alternative id.
 */
class IdMapTable extends ArrayList<IdMapTable.Mapping>
{
    static class Mapping
    {
        int id;
        int altId;

        Mapping(int id, int altId)
        {
            this.id = id;
            this.altId = altId;
        }
    }
}
