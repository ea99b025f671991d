package ObroVo;

import java.util.Vector;

/*
 * An ACK frame (type 0x02, 0x03 with ECN counts): the acknowledged packet numbers as ranges from
 * the largest down (RFC 9000, 19.3). ranges holds long[] {smallest, largest} pairs, highest first;
 * ackDelay is the encoded delay (microseconds shifted right by the ack delay exponent).
 */
class AckFrame extends QuicFrame
{
	public long largestAcked;
	public long ackDelay;
	public Vector ranges = new Vector();
	public long ect0;
	public long ect1;
	public long ecnCe;

	public AckFrame()
	{
		this.frameType = 0x02;
	}

	/** An ACK of the ranges (long[] {smallest, largest}, highest first). */
	public AckFrame(Vector ranges, long ackDelay)
	{
		this.frameType = 0x02;
		this.ranges = ranges;
		this.ackDelay = ackDelay;
		this.largestAcked = ((long[]) ranges.get(0))[1];
	}

	public boolean isAcked(long packetNumber)
	{
		for (int i = 0; i < ranges.size(); i++)
		{
			long[] r = (long[]) ranges.get(i);
			if (packetNumber >= r[0] && packetNumber <= r[1])
				return true;
		}
		return false;
	}

	@Override
	public void read(ByteBuffer buf)
	{
		largestAcked = buf.readVarInt();
		ackDelay = buf.readVarInt();
		long count = buf.readVarInt();
		long high = largestAcked;
		long low = high - buf.readVarInt();
		ranges = new Vector();
		ranges.add(new long[] { low, high });
		for (long i = 0; i < count; i++)
		{
			high = low - buf.readVarInt() - 2;
			low = high - buf.readVarInt();
			if (low < 0)
				throw new AsnException(0x07, "Invalid ACK range");
			ranges.add(new long[] { low, high });
		}
		if (frameType == 0x03)
		{
			ect0 = buf.readVarInt();
			ect1 = buf.readVarInt();
			ecnCe = buf.readVarInt();
		}
	}

	@Override
	public void write(ByteBuffer buf)
	{
		buf.writeVarInt(frameType);
		long[] first = (long[]) ranges.get(0);
		buf.writeVarInt(first[1]);
		buf.writeVarInt(ackDelay);
		buf.writeVarInt(ranges.size() - 1);
		buf.writeVarInt(first[1] - first[0]);
		long low = first[0];
		for (int i = 1; i < ranges.size(); i++)
		{
			long[] r = (long[]) ranges.get(i);
			buf.writeVarInt(low - r[1] - 2);
			buf.writeVarInt(r[1] - r[0]);
			low = r[0];
		}
		if (frameType == 0x03)
		{
			buf.writeVarInt(ect0);
			buf.writeVarInt(ect1);
			buf.writeVarInt(ecnCe);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("ACK: (Largest: " + largestAcked + ", Delay: " + ackDelay + ", Ranges:");
		for (int i = 0; i < ranges.size(); i++)
		{
			long[] r = (long[]) ranges.get(i);
			sb.append(" [" + r[0] + "-" + r[1] + "]");
		}
		return sb.append(")").toString();
	}
}
