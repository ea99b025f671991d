package ObroVo;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/*
 * A Kerberos GSS-API security context for SSH (RFC 4462), made through the JDK: the user's
 * credentials come from a JAAS Kerberos login (password, key tab or ticket cache; extra login
 * module options as "name=value" pairs separated by ';' or spaces) and the context is set up with
 * the service principal (e.g. "host/server.example.com"). authenticate runs the token exchange of
 * gssapi-with-mic authentication through the subclass's exchangeToken, then signs the MIC data;
 * initialize, getToken, continueContext, update, getMic and verifyMic serve the GSS-API key exchange.
 */
abstract class GssContext
{
	private static final String KRB5_MECHANISM = "1.2.840.113554.1.2.2";
	private static final String KRB5_PRINCIPAL_NAME = "1.2.840.113554.1.2.2.1";

	private Subject subject = null;
	private GSSContext context = null;
	private byte[] token = null;
	private byte[] mic = null;

	/** A progress message. */
	public abstract void onMessage(String message);

	/** Sends our token to the server and returns its answer (null when none). */
	public abstract byte[] exchangeToken(byte[] token);

	public void onUserName(String username)
	{
	}

	/** The data the MIC of gssapi-with-mic covers. */
	public byte[] getMicData()
	{
		return null;
	}

	public void sendMic(byte[] rawMic)
	{
	}

	/** Runs gssapi-with-mic authentication with the callbacks of the context. */
	public static void authenticate(GssContext callbacks, String user, String keyTab, String password, String servicePrincipal,
			String moduleOptions, String realm, String kdc, boolean setKerberosProperties)
	{
		callbacks.initialize(user, keyTab, password, servicePrincipal, moduleOptions, realm, kdc, setKerberosProperties);
		try
		{
			byte[] out = callbacks.token;
			while (true)
			{
				byte[] in = (out == null) ? null : callbacks.exchangeToken(out);
				if (callbacks.context.isEstablished())
					break;
				if (in == null)
					throw new AsnException(1032, "The GSS-API token exchange ended before the context was established");
				out = callbacks.step(in);
			}
			callbacks.onUserName(callbacks.context.getSrcName().toString());
			byte[] data = callbacks.getMicData();
			if (data != null)
				callbacks.sendMic(callbacks.context.getMIC(data, 0, data.length, new MessageProp(0, false)));
		}
		catch (AsnException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AsnException(e, 1032, "GSS-API authentication failed: " + AsnException.describe(e));
		}
	}

	/** Logs in and makes the first token of the context (see getToken). */
	public void initialize(String user, String keyTab, String password, String servicePrincipal, String moduleOptions,
			String realm, String kdc, boolean setKerberosProperties)
	{
		try
		{
			if (setKerberosProperties && !StringUtil.isEmpty(realm) && !StringUtil.isEmpty(kdc))
			{
				System.setProperty("java.security.krb5.realm", realm);
				System.setProperty("java.security.krb5.kdc", kdc);
			}
			subject = login(user, keyTab, password, moduleOptions, realm);
			onMessage("Logged in to Kerberos as " + user + ".");

			final String principal = servicePrincipal;
			context = (GSSContext) Subject.doAs(subject, new PrivilegedExceptionAction()
			{
				public Object run() throws Exception
				{
					GSSManager manager = GSSManager.getInstance();
					GSSName server = manager.createName(principal, new Oid(KRB5_PRINCIPAL_NAME));
					GSSContext c = manager.createContext(server, new Oid(KRB5_MECHANISM), null, GSSContext.DEFAULT_LIFETIME);
					c.requestMutualAuth(true);
					c.requestInteg(true);
					return c;
				}
			});
			token = step(new byte[0]);
		}
		catch (AsnException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AsnException(e, 1032, "Cannot acquire Kerberos credentials: " + AsnException.describe(e));
		}
	}

	public byte[] getToken()
	{
		return token;
	}

	/** Continues the context with the server's token; getToken then gives our next token. */
	public void continueContext(byte[] serverToken)
	{
		try
		{
			token = step(serverToken);
		}
		catch (Exception e)
		{
			throw new AsnException(e, 1032, "GSS-API context failed: " + AsnException.describe(e));
		}
	}

	/** Continues the context with the server's token (if any) and makes the MIC of the data. */
	public void update(byte[] serverToken, byte[] micData)
	{
		try
		{
			if (serverToken != null && !context.isEstablished())
				token = step(serverToken);
			mic = context.getMIC(micData, 0, micData.length, new MessageProp(0, false));
		}
		catch (Exception e)
		{
			throw new AsnException(e, 1032, "GSS-API MIC failed: " + AsnException.describe(e));
		}
	}

	public byte[] getMic()
	{
		return mic;
	}

	/** Continues the context with the server's token (if any) and checks the server's MIC of the data. */
	public boolean verifyMic(byte[] serverToken, byte[] micData, byte[] serverMic)
	{
		try
		{
			if (serverToken != null && !context.isEstablished())
				token = step(serverToken);
			context.verifyMIC(serverMic, 0, serverMic.length, micData, 0, micData.length, new MessageProp(0, false));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// one call of initSecContext with the logged-in subject's credentials
	private byte[] step(final byte[] input) throws Exception
	{
		return (byte[]) Subject.doAs(subject, new PrivilegedExceptionAction()
		{
			public Object run() throws Exception
			{
				return context.initSecContext(input, 0, input.length);
			}
		});
	}

	private static Subject login(final String user, String keyTab, final String password, String moduleOptions, String realm) throws Exception
	{
		final Map options = new HashMap();
		String principal = (user == null ? "" : user);
		if (!StringUtil.isEmpty(realm) && principal.indexOf('@') < 0 && principal.length() > 0)
			principal = principal + "@" + realm;
		if (principal.length() > 0)
			options.put("principal", principal);
		if (!StringUtil.isEmpty(keyTab))
		{
			options.put("useKeyTab", "true");
			options.put("keyTab", keyTab);
			options.put("doNotPrompt", "true");
		}
		else if (StringUtil.isEmpty(password))
		{
			options.put("useTicketCache", "true");
			options.put("doNotPrompt", "true");
		}
		if (!StringUtil.isEmpty(moduleOptions))
		{
			String[] pairs = moduleOptions.split("[;\\s]+");
			for (int i = 0; i < pairs.length; i++)
			{
				int eq = pairs[i].indexOf('=');
				if (eq > 0)
					options.put(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
			}
		}

		Configuration configuration = new Configuration()
		{
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name)
			{
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		CallbackHandler handler = new CallbackHandler()
		{
			public void handle(Callback[] callbacks)
			{
				for (int i = 0; i < callbacks.length; i++)
				{
					if (callbacks[i] instanceof NameCallback)
						((NameCallback) callbacks[i]).setName(user);
					else if (callbacks[i] instanceof PasswordCallback)
						((PasswordCallback) callbacks[i]).setPassword(password == null ? new char[0] : password.toCharArray());
				}
			}
		};
		LoginContext login = new LoginContext("SSH", new Subject(), handler, configuration);
		login.login();
		return login.getSubject();
	}
}
