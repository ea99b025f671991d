/*
 * Computes HMAC digests of strings with the JDK Mac API, keyed by a function parameter, while
 * apply returns its input unchanged. computeHmac reads the optional flags, rejects a call without
 * a key, and returns empty data or a missing algorithm as given. Otherwise it hashes the UTF-8
 * bytes of the data and encodes the digest as Base64 or hex. Any failure while preparing the key
 * or hashing is rethrown as ConnectorException2.
 */
package ObroVo;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Calculates an HMAC (Hash Message Authentication Code) over a string value and returns a hash value.
 */
public class HmacFunction extends FunctionBase implements AttributeResolver {
    /**
     * Defined HMAC algorithm options
     */
    public enum HmacAlgorithm
    {
        /**
         * Constant names are used verbatim as both the Mac and SecretKeySpec algorithm names, so
         * they must match standard JCA names.
         */
        HmacMD5,
        HmacSHA256,
        HmacSHA512,
        HmacSHA1
    }

    /**
     * Returns the value unchanged.
     */
    @Override
    public String evaluate(String data, String[] parameters) throws ConnectorException2
    {
        return data;
    }

    /**
     * Calculates a hash value over the data.
     * @param data The input string to hash
     * @param parameters The function parameters. Parameter 0 is the secret key (taken as UTF-8 bytes unless parameter 2 is true). Parameter 1, is a boolean value: true = use base64 encoding (default), false = use hexadecimal. Parameter 2, is an optional boolean value: true = base64 decode the secret key before using it, false = use the secret key as-is (default).
     * @param algorithm The algorithm to use to calculate the hash 
     * @return The hash value, or the data itself when it is empty or no algorithm is given
     * @throws ConnectorException2 If no secret key is given or the hash cannot be computed
     */
    public String computeHmac(String data, String[] parameters, HmacAlgorithm algorithm) throws ConnectorException2
    {
        boolean useBase64 = true;
        boolean decodeKey = false;
        byte[] authenticationKey;
        String value;

        if(parameters.length > 2)
        {
            decodeKey = StringUtils.toBoolean(parameters[2], false);
        }

        if(parameters.length > 1)
        {
            useBase64 = StringUtils.toBoolean(parameters[1], true);
        }

        // The key check comes before the empty-data shortcut, so a missing key fails even when
        // there is nothing to hash.
        if(parameters.length < 1)
        {
            throw new ConnectorException2(StringUtils.getName(this), "You must provide a secret key as the first parameter.");
        }

        // Null or empty data and a null algorithm return the data unchanged, without hashing.
        if(StringUtils.isEmpty(data) || algorithm == null)
        {
            return data;
        }

        try
        {
            if(decodeKey)
            {
                // secret key is base64 encoded
                authenticationKey = StringUtils.decodeBase64(parameters[0]);
            }
            else
            {
                // secret key should be used as-is
                authenticationKey = parameters[0].getBytes(StandardCharsets.UTF_8);
            }

            Mac hmac = Mac.getInstance(algorithm.name());
            // An empty key makes SecretKeySpec throw IllegalArgumentException, and an unknown
            // algorithm makes Mac.getInstance throw; both are converted by the catch below.
            hmac.init(new SecretKeySpec(authenticationKey, algorithm.name()));

            // The digest length is fixed by the algorithm: 16 bytes for HmacMD5, 20 for HmacSHA1,
            // 32 for HmacSHA256 and 64 for HmacSHA512. For example, HmacSHA256 gives 44 Base64
            // characters or 64 hex digits.
            byte[] hashBytes = hmac.doFinal(data.getBytes(StandardCharsets.UTF_8));

            if(!useBase64)
            {
                value = StringUtils.valueToString(StringUtils.toHex(hashBytes, true));
            }
            else
            {
                value = StringUtils.encodeBase64(hashBytes);
            }
        }
        catch (Exception e)
        {
            // The new exception carries the text of e and the cause of e, not e itself.
            throw new ConnectorException2(StringUtils.getName(this), e.toString(), e.getCause());
        }

        return value;
    }
}
