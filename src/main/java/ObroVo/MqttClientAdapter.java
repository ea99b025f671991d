/*
 * Wraps a client connection as a protocol client set up for mqtt and forwards the send, flush and
 * write calls to the wrapped connection. sendBody is the only override that also runs the base
 * implementation before forwarding. run marks the base run loop as active so that writeBytes drops
 * the output produced during it.
 */
package ObroVo;

class MqttClientAdapter extends ProtocolClient
{
    private ClientConnection target = null;
    private boolean inRun = false;

    public MqttClientAdapter(ClientConnection proxy)
    {
        // The base client gets no connection of its own, only the proxy's settings; configure runs
        // after target is set.
        super(null, proxy.settings);
        target = proxy;
        configure();
    }

    @Override
    public void run()
    {
        inRun = true;

        try
        {
            super.run();
        }
        finally
        {
            // finally clears the flag even if the loop throws, so later writes are forwarded
            // again.
            inRun = false;
        }
    }

    @Override
    public void sendHeader(int code,
        String text)
    {
         target.sendHeader(code, text);
    }

    @Override
    public void sendBody(int code,
        String text)
    {
        super.sendBody(code, text);
        target.sendBody(code, text);
    }

    @Override
    public void sendData(int code,
        String text)
    {
        target.sendData(code, text);
    }

    @Override
    public void flush()
    {
        target.flush();
    }

    @Override
    public void sendMessage(String text)
    {
        target.sendMessage(text);
    }

    @Override
    protected void writeBytes(int code,
       byte[] data, boolean flag,
       boolean last)
    {
        // bytes produced while the base run loop is active are not forwarded
        if (!inRun)
        {
            // code and last are not passed on; only the data and flag reach the target.
            target.writeBytes(data, flag);
        }
    }

    @Override
    public void sendPacket(String name,
        int code, String text, String detail)
    {
        target.sendPacket(name, code, text, detail);
    }

    @Override
    public void sendFrame(byte[] data,
        String name, String text, String detail,
        boolean[] flags)
    {
        target.sendFrame(
            data, name, text, detail, flags);
    }

    private void configure()
    {
        // The protocol name mqtt, mode 2 and flag false are the same for every adapter.
        setProtocol("mqtt");
        setMode(2);
        setFlag(false);
    }
}
