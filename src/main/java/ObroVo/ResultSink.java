package ObroVo;

public interface ResultSink extends ServiceInterface2 {
}
