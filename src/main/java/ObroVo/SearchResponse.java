package ObroVo;

import java.util.List;

/**
 * The answer to one search of a service client: the rows of the page it read, or the error the
 * search ended with.
 */
class SearchResponse {
	private final List<ConnectionProperties2> rows;
	private final Exception error;

	public SearchResponse(List<ConnectionProperties2> rows, Exception error) {
		this.rows = rows;
		this.error = error;
	}

	public List<ConnectionProperties2> getRows() {
		return this.rows;
	}

	public Exception getError() {
		return this.error;
	}
}
