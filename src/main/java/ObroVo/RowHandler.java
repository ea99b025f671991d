package ObroVo;

public interface RowHandler extends Handler {
	// marker interface
}
