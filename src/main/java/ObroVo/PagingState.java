/*
 * Holds the paging position of a query: the last record id, page number, two cookie strings and a
 * total count. reset, which the constructor also calls, sets the id and page to -1 and the count
 * to 0, and clears both cookies. Nothing in this class sets totalCount except reset and clone.
 */
package ObroVo;

public class PagingState implements Cloneable {
    private long lastRecordId;
    private TextBuffer cookie = new TextBuffer();
    private int pageNumber;
    private TextBuffer pagingCookie = new TextBuffer();
    private long totalCount;

    public PagingState() {
        this.reset();
    }

    public void reset() {
        this.lastRecordId = -1L;
        this.pageNumber = -1;
        this.totalCount = 0L;
        this.cookie.clear();
        this.pagingCookie.clear();
    }

    public long getLastRecordId() {
        return this.lastRecordId;
    }

    public void setLastRecordId(long value) {
        this.lastRecordId = value;
    }

    public String getCookie() {
        return this.cookie.getText();
    }

    public void setCookie(String value) {
        this.cookie.setText(value);
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setPageNumber(int value) {
        this.pageNumber = value;
    }

    public String getPagingCookie() {
        return this.pagingCookie.getText();
    }

    public void setPagingCookie(String value) {
        this.pagingCookie.setText(value);
    }

    public long getTotalCount() {
        return this.totalCount;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the numbers but would share the cookie buffers. Giving the copy its
        // own buffers keeps later cookie changes on one object from showing in the other.
        PagingState copy = (PagingState) super.clone();
        copy.cookie = new TextBuffer();
        copy.cookie.setText(this.cookie.getText());
        copy.pagingCookie = new TextBuffer();
        copy.pagingCookie.setText(this.pagingCookie.getText());
        return copy;
    }
}
