package ObroVo;

class WrappingCursor extends TelemetryStep implements RecordIterator
{
    protected WrappingCursor(final ClientConfig box, final ColumnAlterSpec set, final TraceSink traceSink) {
        super(box, set, traceSink);
    }

    @Override
    public boolean isAtEnd() throws Exception {
        if (this.delegate instanceof RecordIterator) {
            return ((RecordIterator)this.delegate).isAtEnd();
        }
        return false;
    }

    @Override
    public boolean isBeforeStart() {
        return this.delegate instanceof RecordIterator && ((RecordIterator)this.delegate).isBeforeStart();
    }

    @Override
    public boolean nextResultSet() throws Exception {
        return this.delegate instanceof RecordIterator && ((RecordIterator)this.delegate).nextResultSet();
    }

    @Override
    public boolean isRowSource() {
        return this.delegate instanceof RowSource
                || (this.delegate instanceof RecordIterator && ((RecordIterator)this.delegate).isRowSource());
    }
}
