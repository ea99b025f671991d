package ObroVo;

/**
 * EntityConsumer - accept an entity result
 */
public interface EntityConsumer
{
   /**
    * accept - receive an entity (Record)
    */
   public void accept( Object obj ) throws ConnectorException2;
}
