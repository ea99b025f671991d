package ObroVo;

class WrappingCursor extends TelemetryStep implements RecordIterator
{
    protected WrappingCursor(final ClientConfig box, final ColumnAlterSpec set, final TraceSink traceSink) {
        super(box, set, traceSink);
    }

    @Override
    public boolean isAtEnd() throws Exception {
        if (this.cursor instanceof RecordIterator) {
            return ((RecordIterator)this.cursor).isAtEnd();
        }
        return false;
    }

    @Override
    public boolean isBeforeStart() {
        return this.cursor instanceof RecordIterator && ((RecordIterator)this.cursor).isBeforeStart();
    }
}
