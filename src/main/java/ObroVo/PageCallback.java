package ObroVo;

import java.util.List;

/**
 * Told of each page that a page iterator has read: its number (from 1) and its rows.
 */
interface PageCallback {
    void onPage(int pageNumber, List<ConnectionProperties2> rows);
}
