package ObroVo;

class TransactionNode extends LinkedNodeChain
{
  private Connection3 transaction;

  public TransactionNode(Connection3 conn)
  {
    this.transaction = conn;
  }

  @Override
  public String getType()
  {
    return "TX";
  }

  @Override
  public String getName()
  {
    return this.transaction.getName();
  }

  @Override
  public int getDepth()
  {
    return 5;
  }

  @Override
  public Connection3 getTransaction()
  {
    return this.transaction;
  }

  @Override
  public Connection3 getTransactionHolder()
  {
    return this.transaction;
  }
}
