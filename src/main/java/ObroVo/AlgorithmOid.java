/*
 * Translates between algorithm names and dotted object identifiers using one fixed table of
 * name/OID pairs. toOid and toName scan the table in order and stop at the first match, so when
 * several names share an OID, toName returns whichever is listed first. Input that matches
 * nothing, is null or is empty comes back unchanged.
 */
package ObroVo;

class AlgorithmOid {
	public String name = "";

	public String oid = "";

	/**
	 * Order matters for reverse lookups: "1.2.840.113549.3.2" appears under four RC2 names, and
	 * toName answers "RC2" because it comes first; likewise SHA256 is listed before SHA-256.
	 */
	private static final AlgorithmOid[] ALGORITHMS = new AlgorithmOid[] { new AlgorithmOid("RC2", "1.2.840.113549.3.2"), new AlgorithmOid("RC2CBC40", "1.2.840.113549.3.2"),
			new AlgorithmOid("RC2CBC64", "1.2.840.113549.3.2"), new AlgorithmOid("RC2CBC128", "1.2.840.113549.3.2"), new AlgorithmOid("SHA1", "1.3.14.3.2.26"),
			new AlgorithmOid("MD2", "1.2.840.113549.2.2"), new AlgorithmOid("MD5", "1.2.840.113549.2.5"), new AlgorithmOid("MD2RSA", "1.2.840.113549.1.1.2"),
			new AlgorithmOid("MD4RSA", "1.2.840.113549.1.1.3"), new AlgorithmOid("MD5RSA", "1.2.840.113549.1.1.4"), new AlgorithmOid("SHA1RSA", "1.2.840.113549.1.1.5"),
			new AlgorithmOid("RC2CBC", "1.2.840.113549.3.2"), new AlgorithmOid("RC4", "1.2.840.113549.3.4"), new AlgorithmOid("DES", "1.3.14.3.2.7"),
			new AlgorithmOid("3DES", "1.2.840.113549.3.7"), new AlgorithmOid("DESCBC", "1.3.14.3.2.7"), new AlgorithmOid("3DESCBC", "1.2.840.113549.3.7"),
			new AlgorithmOid("DES_EDE3_CBC", "1.2.840.113549.3.7"), new AlgorithmOid("AES", "2.16.840.1.101.3.4.1.2"), new AlgorithmOid("AESCBC128", "2.16.840.1.101.3.4.1.2"),
			new AlgorithmOid("AESCBC192", "2.16.840.1.101.3.4.1.22"), new AlgorithmOid("AESCBC256", "2.16.840.1.101.3.4.1.42"),
			new AlgorithmOid("AESGCM", "2.16.840.1.101.3.4.1.6"), new AlgorithmOid("AESGCM128", "2.16.840.1.101.3.4.1.6"),
			new AlgorithmOid("AESGCM192", "2.16.840.1.101.3.4.1.26"), new AlgorithmOid("AESGCM256", "2.16.840.1.101.3.4.1.46"),
			new AlgorithmOid("SHA256", "2.16.840.1.101.3.4.2.1"), new AlgorithmOid("SHA-256", "2.16.840.1.101.3.4.2.1"), new AlgorithmOid("SHA384", "2.16.840.1.101.3.4.2.2"),
			new AlgorithmOid("SHA-384", "2.16.840.1.101.3.4.2.2"), new AlgorithmOid("SHA512", "2.16.840.1.101.3.4.2.3"), new AlgorithmOid("SHA-512", "2.16.840.1.101.3.4.2.3"),
			new AlgorithmOid("SHA224", "2.16.840.1.101.3.4.2.4"), new AlgorithmOid("SHA-224", "2.16.840.1.101.3.4.2.4") };

	public AlgorithmOid(String name, String oid) {
		this.name = name;
		this.oid = oid;
	}

	/**
	 * Exact, case-sensitive match on the name, so "sha1" is not found and is returned as given.
	 */
	static String toOid(String name) {
		String oid = name;
		if (name != null && name.length() > 0) {
			for (int i = 0; i < ALGORITHMS.length; i++) {
				if (name.equals(ALGORITHMS[i].name)) {
					oid = ALGORITHMS[i].oid;
					break;
				}
			}
		}
		return oid;
	}

	/**
	 * Reverse lookup by exact OID text; e.g. "1.3.14.3.2.7" yields "DES", not "DESCBC", since DES
	 * is earlier in the table.
	 */
	static String toName(String oid) {
		String name = oid;
		if (oid != null && oid.length() > 0) {
			for (int i = 0; i < ALGORITHMS.length; i++) {
				if (oid.equals(ALGORITHMS[i].oid)) {
					name = ALGORITHMS[i].name;
					break;
				}
			}
		}
		return name;
	}
}
