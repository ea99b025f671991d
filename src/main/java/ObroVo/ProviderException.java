/*
 * Exception carrying a code and argument text, passed on to AsnException.
 */
package ObroVo;

class ProviderException extends AsnException
{
	ProviderException(int code, String arg)
	{
		super(code, arg);
	}

	ProviderException(Throwable source, int code, String arg)
	{
		super(source, code, arg);
	}
}
