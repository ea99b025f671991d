package ObroVo;

/** A search result reference or referral of an LDAP server: the LDAP URL it points to. */
class LdapReference {
	private final String url;

	LdapReference(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
