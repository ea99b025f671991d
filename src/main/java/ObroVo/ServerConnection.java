package ObroVo;

import java.net.Socket;

public class ServerConnection extends PacketSession
   implements ConnectionListener, Cloneable {

   private PacketDispatcher dispatcher = null;
   private int pendingFlag = 0;
   
   /**
    * Whether this connection is active
    */
   protected boolean active = false;
   
   /**
    * Key identifying this connection to the dispatcher
    */
   protected String sessionKey = null; 
   private  byte[] packetBuffer = ServerConnection.defaultBuffer;
   
   /**
    * @param dispatcher - the packet dispatcher
    * @param socket - the socket of the connection
    * @param listener - passed on to the session
    * @param key - the key identifying this connection
    */
   ServerConnection( 
      PacketDispatcher dispatcher, 
      Socket socket,
      Object listener,
      String key )
   {
      super( null, socket, listener );
      this.dispatcher = dispatcher;
      this.sessionKey = key;
   }
   
   /**
    * setContext - sets the user context
    * 
    * @param what the user context
    */
   public void setContext( String what )
   {
      if ( runtime.getUserContext() != null )
         runtime.getUserContext().setUser( what );
   }
   
   /**
    * getContext - get the current user context, "*" if there is none
    */
   public String getContext()
   {
      if ( runtime.getUserContext() != null )
         return runtime.getUserContext().getUser();
      return "*";
   }

   /**
    * setActive - set whether this connection is active
    */
   @Override
   public void setActive( boolean value )
   {
      this.active = value;
   }
   
   /**
    * isActive - whether this connection is active
    */
   @Override
   public boolean isActive()
   {
      return this.active ;
   }
   
   /**
    * getSessionKey - get the key for this connection
    */
   public String getSessionKey()
   {
      return this.sessionKey;
   }
   
   /**
    * updateFlagState - set the pending flag from the session state
    */
   @Override
   public void updateFlagState()
   {
      this.pendingFlag = checkPending()? 0x10 : 0;  
   }
   
   /**
    * onStatus - route a connection status to the dispatcher
    */
   @Override
   public void onStatus( int status, String info )
   {
      this.dispatcher.routeStatus( (Object) this.sessionKey, status, info );
   }
   
   /**
    * flushPending - let the dispatcher flush this connection
    */
   @Override
   public void flushPending()
   {
      this.dispatcher.flush( this.sessionKey );
   }

   /**
    * onPacket - route a packet to the dispatcher
    * 
    * @param packet the complete packet
    */
   @Override
   public void onPacket( byte[] packet, boolean isOwnPackets )
   {
      // While the pending flag is set, a packet starting with 14 00 00 0C
      // only clears the flag and is not routed.
      if ( pendingFlag > 0 && 
         packet[ 0 ] == 0x14 && packet[ 1 ] == 0x0 && packet[ 2 ] == 0x0 && packet[ 3 ] == 0x0C )
      {
         pendingFlag = 0;
         return;
      }
      pendingFlag = 0;
      this.dispatcher.routePacket( (Object) this.sessionKey, packet, isOwnPackets );
   }
   
   /**
    * onMessage - route a message to the dispatcher
    * 
    * @param number the message number
    * @param text the text of the message
    */
   @Override
   public void onMessage( int number, String text )
   {
      this.dispatcher.routeMessage( (Object) this.sessionKey, number, text );
   }
   
   /**
    * onNotice - route a notice to the dispatcher
    * 
    * @param type the message category
    * @param text the message text
    */
   @Override
   public void onNotice( int type, String text )
   {
      this.dispatcher.routeNotice( (Object) this.sessionKey, type, text );
   }
   
   /**
    * onFrame - route a frame to the dispatcher
    */      
   @Override
   public void onFrame( byte[] cookie, String tableCookie, String lastContext, 
      String name, boolean[] datasets )
   {
      this.dispatcher.routeFrame( this.sessionKey, cookie, tableCookie, lastContext, name, 
         datasets );
   }
   
   /**
    * onName - route a name to the dispatcher
    */ 
   @Override
   public void onName( String value )
   {
      this.dispatcher.routeName( this.sessionKey, value );
   }
   
   /**
    * onBlob - route a frame to the dispatcher; the name is not passed on
    */   
   @Override
   public void onBlob( String name, byte[] cookie, 
      String magic, String info, String lastBlob, boolean[] datasets )
   {
      this.dispatcher.routeFrame( this.sessionKey, cookie, magic, info, lastBlob, datasets );
   }
   
   /**
    * onPair - route the value of a name/value pair to the dispatcher
    */   
   @Override
   public void onPair( String name, String value )
   {
      this.dispatcher.routeName( this.sessionKey, value );
   }
   
   /** onTable - route table meta data to the dispatcher; the first value is not passed on
    */   
   @Override
   public void onTable( String value1, String value2,
      String value3, int[] value4, String[] value5, String[] value6,
      String[] value7 )
   {
      this.dispatcher.routeTable( this.sessionKey, value2, value3, value4, value5, value6, value7 );
   }
   
   /**
    * Clone is not supported by the connection
    */
   @Override
   public Object clone()
   {
      throw new AsnException( 702, "Clone is not supported by Connection." );
   }
}
