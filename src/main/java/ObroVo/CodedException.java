/*
 * Package-private exception that passes an error code and detail straight to AsnException.
 */
package ObroVo;

class CodedException extends AsnException {
	CodedException(int errorCode, String errorDetail) {
		super(errorCode, errorDetail);
	}
}
