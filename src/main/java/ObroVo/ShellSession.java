/*
 * An SSH client that opens an interactive shell on a session channel, requesting a PTY when
 * enabled. When a shell prompt or prompt expression is configured, connect keeps reading until
 * onStdout sees the prompt at the end of the buffered output. Along the way onStdout answers an
 * extra user or password prompt by sending the configured reply. Prompt strings and replies are
 * set and read through named config properties, and reset restores the defaults. Host key, status,
 * error and output events go to the connector when it implements ShellListener.
 */
package ObroVo;

public class ShellSession extends SshClient
{
//
// field(s) and member variables
//

private byte[] shellPrompt         = EMPTY_BYTES;
/**
 * Prompt and reply bytes for a second login step seen after the shell starts; empty means the step
 * is not used.
 */
private byte[] extraUserPrompt     = EMPTY_BYTES;
private byte[] extraUser           = EMPTY_BYTES;
private byte[] extraPasswordPrompt = EMPTY_BYTES;
private byte[] extraPassword       = EMPTY_BYTES;
private String shellPromptExpression = "";
private BufferedOutput outputBuffer  = new BufferedOutput();
private ShellListener listener      = null;

//
// constructor(s)
//

public ShellSession(Object connector, Object connection)
{
  super(connector, connection);

  // Events are forwarded only when the connector implements ShellListener; otherwise they are
  // dropped.
  if (connector instanceof ShellListener)
    {
    listener = (ShellListener)connector;
    }

  // Besides clearing prompts, this turns PTY use on and sets terminal type "vt100" on the
  // inherited fields.
  resetState();
  return;
}

//
// method(s)
//

private void resetState()
{
  shellPrompt          = EMPTY_BYTES;
  usePty            = true;
  terminalType     = "vt100";
  extraUserPrompt      = EMPTY_BYTES;
  extraUser            = EMPTY_BYTES;
  extraPasswordPrompt  = EMPTY_BYTES;
  extraPassword        = EMPTY_BYTES;
  shellPromptExpression = "";
  // A fresh buffer so output from an earlier session cannot satisfy a prompt check.
  outputBuffer = new BufferedOutput();
  return;
}

@Override
public void setConnector(Object connector)
{
  // A connector that is not a ShellListener leaves the previous listener in place.
  if (connector instanceof ShellListener)
    {
    listener = (ShellListener)connector;
    }

  super.setConnector(connector);
  return;
}

@Override
public void reset()
{
  super.reset();
  resetState();
  return;
}

@Override
protected String config(ConfigProperty property)
{
  // For each handled name, a get returns the current value as text, while a set stores the new
  // value and then returns an empty string.
  if (property.isNamed("ShellPrompt"))
    {
    if (property.isGet())
      {
      return StringUtil.fromBytes(shellPrompt);
      }

    shellPrompt = StringUtil.toBytes(property.getValue());
    }
  else if (property.isNamed("ShellPromptExpression"))
    {
    if (property.isGet())
      {
      return shellPromptExpression;
      }

    shellPromptExpression = property.getValue();
    }
  else if (property.isNamed("ExtraUserPrompt"))
    {
    if (property.isGet())
      {
      return StringUtil.fromBytes(extraUserPrompt);
      }

    extraUserPrompt = StringUtil.toBytes(property.getValue());
    }
  else if (property.isNamed("ExtraUser"))
    {
    if (property.isGet())
      {
      return StringUtil.fromBytes(extraUser);
      }

    extraUser = StringUtil.toBytes(property.getValue());
    }
  else if (property.isNamed("ExtraPasswordPrompt"))
    {
    if (property.isGet())
      {
      return StringUtil.fromBytes(extraPasswordPrompt);
      }

    extraPasswordPrompt = StringUtil.toBytes(property.getValue());
    }
  else if (property.isNamed("ExtraPassword"))
    {
    if (property.isGet())
      {
      return StringUtil.fromBytes(extraPassword);
      }

    extraPassword = StringUtil.toBytes(property.getValue());
    }
  else if (property.isNamed("UpdateTerminalSize") && property.isGet())
    {
    // UpdateTerminalSize acts only as a get and only with a PTY, resending the current size; a set
    // of that name falls through to the superclass.
    if (usePty)
      {
      changeWindowSize(sessionChannel,terminalWidth,terminalHeight,terminalPixelWidth);
      }
    }
  else if (property.isNamed("StripANSI"))
    {
    if (property.isGet())
      {
      return isStripANSI() ? "True" : "False";
      }

    setStripANSI(property.getBoolean());
    }
  else
    {
    return super.config(property);
    }

  return "";
}

@Override
protected void connect()
{
  // connectLock serializes connects, and finishConnect runs in the finally block even when a step
  // throws.
  synchronized(connectLock)
    {
    try
      {
      super.connect();

      sessionChannel = openChannel("session");

      if (usePty)
        {
        // The PTY must be requested before the shell service starts on the channel.
        requestPty(sessionChannel,getTerminalType(),terminalWidth,terminalHeight,terminalPixelWidth,StringUtil.fromBytes(terminalModes));
        }

      startService(sessionChannel,"shell",(String)null);

      if ((shellPrompt.length > 0) ||
          ((shellPromptExpression != null) && (shellPromptExpression.length() > 0)))
        {
        // readData drives the onStdout callbacks, which set promptFound once the prompt is seen.
        while (!promptFound)
          {
          readData();
          }
        }
      }
    finally
      {
      finishConnect();
      }
    }
}

@Override
public void onHostKey(int id,String hostKey)
{
  if (listener != null)
    {
    listener.serverKeyReceived(id,hostKey);
    }

  return;
}

@Override
public void onStatus(int id,String text)
{
  if (listener != null)
    {
    listener.statusReceived(id,text);
    }

  return;
}

@Override
public void onError(int errorCode,String errorText)
{
  if (listener != null)
    {
    listener.errorReceived(errorCode,errorText);
    }

  return;
}

@Override
public void onStderr(byte[] data)
{
   if (listener != null)
      listener.stderrReceived(data);

  return;
}

@Override
public void onStdout(byte[] data)
{
  if (listener != null)
    {
    listener.stdoutReceived(data);
    }

  if ((shellPrompt.length > 0) ||
      ((shellPromptExpression != null) && (shellPromptExpression.length() > 0)))
    {
    // Output is buffered only while a prompt is configured, since the buffer exists only for
    // prompt detection.
    outputBuffer.append(data);
    
    // support of second level shell prompts and user prompts

    if (containsPrompt(outputBuffer.getBytes(),extraUserPrompt))
    {
    	send(withLineEnding(extraUser));
    }
    else if(containsPrompt(outputBuffer.getBytes(),extraPasswordPrompt))
    {
    	send(withLineEnding(extraPassword));
    }
    else
    {
		promptFound = (containsPrompt(outputBuffer.getBytes(),shellPrompt) || matchesPattern(outputBuffer.getBytes(),shellPromptExpression));
    }
    
    outputBuffer.consume(data);
    }
}

private byte[] withLineEnding(byte[] text)
{
  String value = StringUtil.fromBytes(text);

  // The line ending is added only when missing, so "admin" is sent as "admin" followed by
  // getEOL().
  if (!value.endsWith(getEOL()))
    {
    value = value + getEOL();
    }

  return StringUtil.toBytes(value);
}

private boolean containsPrompt(byte[] output,byte[] prompt)
{
  // An empty prompt never matches, so extra prompts that were never set are ignored.
  if (prompt.length <= 0)
    {
    return false;
    }

  boolean found = BufferedOutput.endsWith(output,prompt);

  if (!found)
    {
    int trimmedLength = output.length;

    // Trailing spaces (0x20) are trimmed and the check retried, so output "host$ " matches prompt
    // "host$".
    while ((trimmedLength > 0) && (output[trimmedLength - 1] == 0x20))
      {
      trimmedLength--;
      }

    // The retry happens only when at least one space was removed and some output remains.
    if ((trimmedLength > 0) && (trimmedLength < output.length))
      {
      byte[] trimmed = new byte[trimmedLength];
      System.arraycopy(output,0,trimmed,0,trimmedLength);
      found = BufferedOutput.endsWith(trimmed,prompt);
      }
    }

  return found;
}

private boolean matchesPattern(byte[] output,String expression)
{
  // An unset expression never matches, leaving detection to the byte prompt.
  if ((expression == null) || (expression.length() <= 0))
    {
    return false;
    }

  RegexMatcher matcher = new RegexMatcher(expression,2);

  return matcher.matches(StringUtil.fromBytes(output));
}

}
