package ObroVo;

import java.nio.charset.StandardCharsets;

/**
 * A TCP connection that carries numbered channels in frames: the channel (one byte), the flags
 * (one byte), the payload length (four bytes, big-endian) and the payload. Channel 60 carries the
 * control messages that link the data that follows to a queue: on or off (one byte), the queue id
 * (four bytes) and the linked name (UTF-8). A control message from the peer links the data that
 * it sends next the same way. Data frames of the current channel go to handleIncoming, connection
 * events to onStatus and errors to onError. Unless the session is passive a thread reads what
 * arrives; a passive session reads only when resume or processEvents is called.
 */
abstract class QueueSession extends TcpClient
{
  public static final int CONTROL_CHANNEL = 60;
  private static final int HEADER_LENGTH = 6;

  private final Object inputLock = new Object();
  private final BufferedOutput input = new BufferedOutput();
  private int channel = 0;
  private int flags = 0;
  private String linkedName = "";
  private int queueId = 0;
  private boolean passiveMode = false;
  private Thread reader = null;

  protected QueueSession(Object source, Object identity)
  {
    super(source, identity);
  }

  /** Takes the payload of a data frame; more is true when further frames are already buffered. */
  public abstract void handleIncoming(byte[] bytes, boolean more);

  public abstract void onError(int code, String message);

  public abstract void onStatus(String status);

  public void setPassiveMode(boolean passive)
  {
    this.passiveMode = passive;
  }

  /** The channel that send writes to. */
  public void setChannel(int channel)
  {
    this.channel = channel;
  }

  /** The flags of the frames that send writes. */
  public void setFlags(int flags)
  {
    this.flags = flags;
  }

  public String getLinkedName()
  {
    return linkedName;
  }

  public void setLinkedName(String name)
  {
    this.linkedName = name == null ? "" : name;
  }

  public int getQueueId()
  {
    return queueId;
  }

  public void setQueueId(int id)
  {
    this.queueId = id;
  }

  /** The peer as host:port. */
  public String getRemoteName()
  {
    return getRemoteHost() + ":" + getRemotePort();
  }

  /** Writes len bytes from off as one frame of the current channel. */
  public void send(byte[] buffer, int off, int len) throws AsnException
  {
    byte[] frame = new byte[HEADER_LENGTH + len];
    frame[0] = (byte) channel;
    frame[1] = (byte) flags;
    StringUtil.writeLong(len, frame, 2, 4);
    System.arraycopy(buffer, off, frame, HEADER_LENGTH, len);
    send(frame);
  }

  /**
   * Sends the control message that links (on) or unlinks (off) the current linked name and
   * queue id on the current channel; linking connects first when the session is not connected.
   */
  public void setControl(boolean on) throws AsnException
  {
    if (on && !isConnected())
    {
      connect();
      if (!passiveMode)
      {
        startReader();
      }
    }
    byte[] name = linkedName.getBytes(StandardCharsets.UTF_8);
    byte[] message = new byte[5 + name.length];
    message[0] = (byte) (on ? 1 : 0);
    StringUtil.writeLong(queueId, message, 1, 4);
    System.arraycopy(name, 0, message, 5, name.length);
    send(message, 0, message.length);
  }

  /**
   * Handles what has arrived. With wait it first waits (up to the timeout) for input; with
   * untilClosed it goes on until the connection ends.
   */
  public void processEvents(boolean wait, boolean untilClosed) throws AsnException
  {
    do
    {
      if (wait && !waitForData())
      {
        if (!isConnected())
        {
          break;
        }
        if (!untilClosed)
        {
          return;
        }
      }
      synchronized (inputLock)
      {
        processPending();
      }
    }
    while (untilClosed && isConnected());
  }

  /** A passive session waits for and handles the next input; an active one restarts its reader. */
  public void resume() throws AsnException
  {
    if (passiveMode)
    {
      processEvents(true, false);
    }
    else if (isConnected())
    {
      startReader();
    }
  }

  /** Handles what has already arrived, without waiting. */
  public void flush() throws AsnException
  {
    processEvents(false, false);
  }

  private synchronized void startReader()
  {
    if (reader != null && reader.isAlive())
    {
      return;
    }
    reader = new Thread(new Runnable()
    {
      public void run()
      {
        processEvents(true, true);
      }
    }, "QueueSession");
    reader.setDaemon(true);
    reader.start();
  }

  @Override
  public void receiveData(byte[] data, boolean signal)
  {
    synchronized (inputLock)
    {
      input.append(data);
      while (input.size() >= HEADER_LENGTH)
      {
        byte[] buf = input.getBuffer();
        int frameChannel = buf[0] & 0xFF;
        int length = StringUtil.toInt(buf, 2, 4);
        if (input.size() < HEADER_LENGTH + length)
        {
          break;
        }
        byte[] payload = new byte[length];
        System.arraycopy(buf, HEADER_LENGTH, payload, 0, length);
        input.remove(0, HEADER_LENGTH + length);

        if (frameChannel == CONTROL_CHANNEL && length >= 5)
        {
          String name = new String(payload, 5, length - 5, StandardCharsets.UTF_8);
          int id = StringUtil.toInt(payload, 1, 4);
          if (payload[0] != 0)
          {
            setLinkedName(name);
            setQueueId(id);
            onStatus("Linked to " + name + ":" + id + ".");
          }
          else
          {
            onStatus("Unlinked from " + name + ":" + id + ".");
          }
        }
        else if (frameChannel == channel)
        {
          handleIncoming(payload, input.size() > 0);
        }
        // frames of other channels are not this session's
      }
    }
  }

  @Override
  public void resetClient()
  {
    channel = 0;
    flags = 0;
    linkedName = "";
    queueId = 0;
    passiveMode = false;
    synchronized (inputLock)
    {
      input.reset();
    }
  }

  @Override
  public void fireInfo(int level, String text)
  {
    onStatus(text);
  }

  @Override
  public void fireTable(String from, int level, String to, String text)
  {
    onStatus(text);
  }

  @Override
  public void fireWarning(int level, String text)
  {
    onStatus(text);
  }

  @Override
  public void fireFailure(int level, String text)
  {
    onError(level, text);
  }
}
