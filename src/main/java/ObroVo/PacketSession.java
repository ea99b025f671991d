package ObroVo;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The server side of one client connection that speaks in MySQL-style packets: a three-byte
 * little-endian payload length and a sequence number, then the payload. connect starts a thread
 * that reads the packets from the socket; each complete packet (header and payload) goes to
 * onPacket, marked as one of the exchange under way when its sequence number is not 0, then
 * flushPending lets the owner write what it answered and updateFlagState notes whether more
 * input is already waiting (checkPending). The user context lives from connect to disconnect.
 */
public abstract class PacketSession
   implements ConnectionListener {

   /** The user that the connection works for. */
   public static class UserContext
   {
      private String user = "*";

      public void setUser( String user )
      {
         this.user = user;
      }

      public String getUser()
      {
         return this.user;
      }
   }

   /** The state of the session while it runs. */
   public static class SessionRuntime
   {
      private UserContext userContext = null;

      public UserContext getUserContext()
      {
         return this.userContext;
      }
   }

   /** The empty buffer that a connection's packet buffer holds before a packet arrives. */
   protected static final byte[] defaultBuffer = new byte[ 0 ];

   protected final SessionRuntime runtime = new SessionRuntime();
   protected final Object parent;
   protected final Object listener;
   private Socket socket;
   private InputStream input = null;
   private Thread reader = null;

   protected PacketSession( Object parent, Socket socket, Object listener )
   {
      this.parent = parent;
      this.socket = socket;
      this.listener = listener;
   }

   public abstract void setActive( boolean value );

   public abstract boolean isActive();

   /** Called after each packet was handled. */
   public abstract void updateFlagState();

   /** True when more input has already arrived than was handled. */
   protected boolean checkPending()
   {
      try
      {
         return this.input != null && this.input.available() > 0;
      }
      catch ( IOException e )
      {
         return false;
      }
   }

   /** Starts reading the packets of the connection. */
   @Override
   public void connect() throws ConnectorException2
   {
      if ( this.socket == null || this.socket.isClosed() )
         throw new ConnectorException2( "[Connection]", "The connection has no open socket." );
      try
      {
         this.input = new BufferedInputStream( this.socket.getInputStream() );
      }
      catch ( IOException e )
      {
         throw new ConnectorException2( "[Connection]", AsnException.describe( e ), e );
      }
      this.runtime.userContext = new UserContext();
      setActive( true );
      this.reader = new Thread( new Runnable() {
         public void run()
         {
            readPackets();
         }
      }, "PacketSession" );
      this.reader.setDaemon( true );
      this.reader.start();
   }

   /** Reports an error of the connection as its status. */
   @Override
   public void reportError( int code, String message ) throws ConnectorException2
   {
      onStatus( code, message );
   }

   /** Closes the connection. */
   @Override
   public void disconnect()
   {
      Socket s = this.socket;
      this.socket = null;
      this.runtime.userContext = null;
      setActive( false );
      if ( s != null )
      {
         try
         {
            s.close();
         }
         catch ( IOException e )
         {
            onStatus( AsnException.codeOf( e ), AsnException.describe( e ) );
         }
      }
   }

   private void readPackets()
   {
      try
      {
         while ( this.socket != null )
         {
            byte[] header = new byte[ 4 ];
            if ( !readFully( header, 0, 4, true ) )
               break;
            int length = ( header[ 0 ] & 0xFF ) | ( ( header[ 1 ] & 0xFF ) << 8 ) | ( ( header[ 2 ] & 0xFF ) << 16 );
            byte[] packet = new byte[ 4 + length ];
            System.arraycopy( header, 0, packet, 0, 4 );
            readFully( packet, 4, length, false );
            onPacket( packet, header[ 3 ] != 0 );
            flushPending();
            updateFlagState();
         }
      }
      catch ( IOException e )
      {
         if ( this.socket != null )
            reportError( AsnException.codeOf( e ), AsnException.describe( e ) );
      }
      disconnect();
   }

   // Reads len bytes; false when the connection ended before the first byte and atStart is set.
   private boolean readFully( byte[] buf, int off, int len, boolean atStart ) throws IOException
   {
      int done = 0;
      while ( done < len )
      {
         int n = this.input.read( buf, off + done, len - done );
         if ( n < 0 )
         {
            if ( atStart && done == 0 )
               return false;
            throw new EOFException( "The connection ended inside a packet." );
         }
         done += n;
      }
      return true;
   }
}
