package ObroVo;

public interface ExtendedSource extends ServiceInterface  {
  // marker interface
}
