/*
 * Supplies a list of WarningInfo records and a reset hook.
 */
package ObroVo;

import java.util.List;

public interface PagedResultSource {

	List<WarningInfo> getRecords();

	void reset();

}
