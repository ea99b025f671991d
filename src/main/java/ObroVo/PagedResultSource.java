package ObroVo;

import java.util.List;

public interface PagedResultSource {

	List<DataRecord> getRecords();

	void reset();

}
