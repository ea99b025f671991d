/*
 * Encodes a SEQUENCE OF elements that accepts only AlgorithmIdentifier entries, and uses
 * AlgorithmIdentifier as its element factory.
 */
package ObroVo;

class RdnSequenceObject extends AsnSequenceOf
{
	public RdnSequenceObject()
	{
		tag = 48; // SEQUENCE
	}

	@Override
	 public void encode(BitWriter b) throws AsnException
	{
		BitWriter enc = new BitWriter();

		for (int i = 0; i < this.elements.size(); i++)
		{
			Object asnObj = this.elements.get(i);

			if (asnObj instanceof AlgorithmIdentifier)
			{
				((AlgorithmIdentifier) asnObj).encode(enc);
			}
			else
			{
				// Any other element type aborts the whole encoding before anything is written to
				// b.
				throw new AsnException(
					222,
					"Type validation error in RDNSequence.");
			}
		}

		// The tag is applied only after every element is in enc, so it wraps the complete content.
		enc.wrap(tag);

		b.write(enc.toByteArray());
	}

	@Override
	 protected ByteBlockBase newElement()
	{
		return new AlgorithmIdentifier();
	}
}
