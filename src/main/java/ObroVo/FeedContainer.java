/*
 * Holds one FeedElement named "feed", which the constructor creates and getFeed returns, together
 * with counters that start at zero and an enabled flag that starts false; clone delegates to the
 * superclass.
 */
package ObroVo;

public class FeedContainer extends HeaderBase
{
  private int            fetchCount = 0;
  private int            skipCount  = 0;
  private int            totalCount = 0;
  private int            limitCount = 0;
  private FeedElement feed       = null;
  public boolean         enabled    = false;

  /**
   * Creates a feed container holding a new element named "feed".
   */
  public FeedContainer()
  {
    this.feed = new FeedElement();
    this.feed.setName("feed");
  }

  public FeedElement getFeed()
  {
    return this.feed;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
