/*
 * Contract for passing byte ranges in and out, reporting readiness and the available amount, and
 * receiving leveled status notifications.
 */
package ObroVo;

public interface EventSink
{
  public void receiveData(String relative, byte []buffer, int offset, int length);
  
  public boolean isReady();

  public void sendData(String endpoint, byte[] buffer, int offset, int i);
  
  public int getAvailable();
  
  public void notifyStatus(int level, String category, String text);

}
