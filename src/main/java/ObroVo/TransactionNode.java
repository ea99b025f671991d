/*
 * Tree node of type TX at fixed depth 5 that takes its name from the wrapped NamedNode and returns
 * that same node as both its transaction and its transaction holder.
 */
package ObroVo;

class TransactionNode extends LinkedNodeChain
{
  private NamedNode transaction;

  public TransactionNode(NamedNode conn)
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
  public NamedNode getTransaction()
  {
    return this.transaction;
  }

  @Override
  public NamedNode getTransactionHolder()
  {
    return this.transaction;
  }
}
