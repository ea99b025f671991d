package ObroVo;

/*
 * Node of the tree that HuffmanTree builds: a leaf stands for a symbol and its frequency, an inner
 * node joins two subtrees and weighs their sum.
 */
class HuffmanNode
{
  public int symbol = -1;

  public int weight = 0;

  public HuffmanNode left = null;

  public HuffmanNode right = null;

  public HuffmanNode(int symbol, int weight)
  {
    this.symbol = symbol;
    this.weight = weight;
  }

  public HuffmanNode(HuffmanNode left, HuffmanNode right)
  {
    this.left = left;
    this.right = right;
    this.weight = left.weight + right.weight;
  }

  /**
   * Stores the depth of each leaf below this node, which is at the given depth, as the code
   * length of its symbol.
   */
  public void assignLengths(byte[] lengths, int depth)
  {
    if (left == null)
    {
      lengths[symbol] = (byte) depth;
      return;
    }

    left.assignLengths(lengths, depth + 1);
    right.assignLengths(lengths, depth + 1);
  }
}
