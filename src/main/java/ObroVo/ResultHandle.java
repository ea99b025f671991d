package ObroVo;

public interface ResultHandle extends DataHandle {
}
