/*
 * Sends and receives length-prefixed frames over a queue session, taking the host, port, linked
 * name, queue id and channel id from a ChannelConfig. sendBytes prefixes each payload with a
 * two-byte length and retargets the session when the config has changed. Incoming bytes collect in
 * partialBuffers, keyed by linked name and queue id, until whole frames can go to config.deliver.
 * Error, status and message events reach the source object only when it implements
 * MetadataListener.
 */
package ObroVo;

import java.util.Hashtable;

class FramedChannel extends QueueSession implements ChannelHandler
{
  private ChannelConfig             config         = null;
  private MetadataListener        listener       = null;
  private Hashtable      partialBuffers = new Hashtable();
  
  private boolean active = false;
  
  public FramedChannel(Object source, Object bridge, ChannelConfig config)
  {
    super (null, bridge);
    
    this.config = config;
    
    if (source instanceof MetadataListener)
    {
      this.listener = (MetadataListener) source;
    }
    
    // Config mode 2 puts the session into passive mode.
    if (this.config.getMode() == 2)
    {
      this.setPassiveMode(true);
    }
  }
  
  @Override
  public boolean isActive()
  {
    return active;
  }
  
  @Override
  public void setActive(boolean value)
  {
    // Activating an already active channel throws code 104, while deactivating is always allowed.
    // In either case the channel id is applied again and all partly received frames are dropped.
    if (this.isActive() && value)
    {
      throw new AsnException(104, "Control is already Active.");
    }
    
    setChannel(config.getChannelId());
    
    active = value;
    partialBuffers = new Hashtable();
  }
  
  @Override
  public void sendBytes(byte[] buffer) throws AsnException
  {
    if((buffer == null) || (buffer.length == 0))
    {
      return;
    }
    
    int count = buffer.length;
    
    String linkedName = config.getLinkedName();
    int queueId = config.getQueueId();
    
    // Each frame is prefixed with its length in two bytes.
    byte[] framed = StringUtil.concat(StringUtil.toBytes(count, 2), buffer);
    // count now includes the prefix, so send writes the whole framed array.
    count = count + 2;
    
    this.setFlags(0);
    
    if (isConnected())
    {
      // When a connected session's linked name or queue id differs from the config, control is
      // turned off for the old target and on for the new one.
      if (!this.getLinkedName().equals(linkedName) || this.getQueueId() != queueId)
      {
        this.sendControl(false);
        this.setLinkedName(linkedName);
        this.setQueueId(queueId);
        this.sendControl(true);
      }
    }
    else
    {
      this.setRemoteHost(config.getRemoteHost());
      this.setRemotePort(config.getRemotePort());
      this.setLinkedName(linkedName);
      this.setQueueId(queueId);
      this.sendControl(true);
    }
    
    send(framed, 0, count);
  }
  
  private void sendControl(boolean on)
  {
    // Control is sent on channel 60, and the config's channel id is restored afterwards so that
    // data goes back out on its own channel.
    setChannel(60);
    this.setControl(on);
    setChannel(config.getChannelId());
  }

  private void reassemble(byte[] bytes, String linkedName, int queueId)
  {
    String key = linkedName + ":" + queueId;
    
    BufferedOutput bobuffer = null;
    
    if (!partialBuffers.containsKey(key))
    {
      bobuffer = new BufferedOutput();
      
      HashUtil.put(partialBuffers, key, bobuffer);
    }
    else
    {
      bobuffer = (BufferedOutput)HashUtil.get(partialBuffers, key);
    }
    
    bobuffer.append(bytes);
    
    // Loops while the buffer holds a whole frame. For example, 7 buffered bytes whose first two
    // give 3 yield the payload at offsets 2 to 4; then 5 bytes are removed and the remaining 2
    // wait for more data.
    while (bobuffer.size() >= 2 && bobuffer.size() >= StringUtil.toInt(bobuffer.toByteArray(), 0, 2) + 2)
    {
      int totalLength = StringUtil.toInt(bobuffer.toByteArray(), 0, 2);
      byte[] buffer = new byte[totalLength];
      System.arraycopy(bobuffer.toByteArray(), 2, buffer, 0, totalLength);
      
      config.deliver(buffer, linkedName, queueId);
      
      bobuffer.remove(0, totalLength + 2);
      
      try
      {
        processEvents(false, false);
      }
      catch (AsnException ex)
      {
      }
    }    
  }
  
  @Override
  public void handleIncoming(byte[] bytes, boolean more)
  {
    reassemble(bytes, getLinkedName(), getQueueId());
  }
  
  @Override
  public void onError(int code, String message)
  {
    if (listener != null)
    {
      listener.onMessage(code, message);
    }
  }
  
  @Override
  public void onStatus(String status)
  {
    if (listener != null)
    {
      listener.onValue(this.getRemoteName(), this.getQueueId(), status);
    }
  }
  
  @Override
  public void notifyMessage(byte[] body, String topic, String messageType,
      String descriptor, boolean[] kv)
  {
    if (listener != null)
    {
      listener.onBinary(getLinkedName(), this.getQueueId(), body, topic, messageType, descriptor, kv);
    }
  }
  
  @Override
  public void resumeChannel()
  {
    super.resume();
  }
  
  @Override
  public void closeChannel()
  {
    super.disconnect();
  }
  
  @Override
  public void flushChannel()
  {
    super.flush();
  }
}
