package ObroVo;

import java.util.PriorityQueue;

/*
 * Queue of HuffmanNodes ordered by weight, lightest first. It starts with a leaf for each symbol
 * whose frequency is not 0; fewer than two such symbols make a trivial heap (error 132), for which
 * no tree is built.
 */
class NodeQueue
{
  public int count = 0;

  private final PriorityQueue<HuffmanNode> heap = new PriorityQueue<HuffmanNode>(64,
      (a, b) -> Integer.compare(a.weight, b.weight));

  public NodeQueue(short[] frequencies, int length) throws AsnException
  {
    for (int i = 0; i < length; i++)
    {
      if (frequencies[i] != 0)
      {
        insert(new HuffmanNode(i, frequencies[i] & 0xFFFF));
      }
    }

    if (count < 2)
    {
      throw new AsnException(132, "Trivial heap.");
    }
  }

  public void insert(HuffmanNode node)
  {
    heap.add(node);
    count++;
  }

  public HuffmanNode removeFirst() throws AsnException
  {
    if (count == 0)
    {
      throw new AsnException(132, "The heap is empty.");
    }

    count--;
    return heap.poll();
  }
}
