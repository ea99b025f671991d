package ObroVo;

/**
 * Consumer - accept a general result
 */
public interface Consumer
{
   /**
    * accept - receive the operation result
    */
   public void accept( Object obj ) throws Exception;
}
