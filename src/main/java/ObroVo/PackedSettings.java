/*
 * Gives typed access to the positional values of a ColumnDefinition. Slots 0 to 7 parse as long
 * and fall back to 0, value 8 parses as a boolean defaulting to false, and the other flags read
 * single bits through isBitSet.
 */
package ObroVo;

class PackedSettings extends ColumnDefinition {
   public long 	getSlot0() 		{ return parseLong( getValue( 0 ), (long) 0 ); }
   public long 	getSlot1() 		{ return parseLong( getValue( 1 ), (long) 0 ); }
   public long 	getSlot2() 		{ return parseLong( getValue( 2 ), (long) 0 ); }
   public long 	getSlot3() 		{ return parseLong( getValue( 3 ), (long) 0 ); }
   public long 	getSlot4() 		{ return parseLong( getValue( 4 ), (long) 0 ); }
   public long 	getSlot5() 		{ return parseLong( getValue( 5 ), (long) 0 ); }
   public long 	getSlot6() 		{ return parseLong( getValue( 6 ), (long) 0 ); }
   public long 	getSlot7() 		{ return parseLong( getValue( 7 ), (long) 0 ); }
   public boolean isFlag8() 		{ return parseBoolean( getValue( 8 ), false ); }
   public boolean isFlag0() 		{ return isBitSet( 0 ); }
   public boolean isFlag2() 		{ return isBitSet( 2 ); }
   public boolean isFlag3() 		{ return isBitSet( 3 ); }
   public boolean isFlag5() 		{ return isBitSet( 5 ); }
   public boolean isFlag6() 		{ return isBitSet( 6 ); }
   public boolean isFlag7() 		{ return isBitSet( 7 ); }
   /**
    * Setters exist only for slots 0 to 6 and value 8; slot 7 and the bit flags have getters but no
    * setter here.
    */
   public void setSlot0( long value ) { setValue( formatLong( value ), 0 ); }
   public void setSlot1( long value ) { setValue( formatLong( value ), 1 ); }
   public void setSlot2( long value ) { setValue( formatLong( value ), 2 ); }
   public void setSlot3( long value ) { setValue( formatLong( value ), 3 ); }
   public void setSlot4( long value ) { setValue( formatLong( value ), 4 ); }
   public void setSlot5( long value ) { setValue( formatLong( value ), 5 ); }
   public void setSlot6( long value ) { setValue( formatLong( value ), 6 ); }
   public void setFlag8( boolean value )  { setValue( formatBoolean( value ), 8 ); }
   
   /**
    * Every instance starts with the same descriptor and flag value, set before any getter or
    * setter can run.
    */
   public PackedSettings()
   {
      setDescriptor( createDescriptor( 19L ) );
      setFlags( 192 );
   }
}
