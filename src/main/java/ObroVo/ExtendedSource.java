package ObroVo;

public interface ExtendedSource extends ServiceInterface2  {
  // marker interface
}
