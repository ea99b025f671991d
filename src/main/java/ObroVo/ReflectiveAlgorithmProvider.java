/*
 * Adapts an arbitrary provider class, loaded by name, to the algorithm-provider contract by
 * calling same-named public methods on it through reflection. Every list query and factory call
 * goes through invokeMethod, and factory calls pass the algorithm name as the single String
 * argument via createInstance, which adds the requested kind of algorithm to the error message.
 * Any reflection failure surfaces as a CryptoException. The TLS hash lookup falls back to the
 * plain hash lookup when the provider's TLS-specific call fails.
 */
package ObroVo;

import java.lang.reflect.Method;
import java.util.List;

class ReflectiveAlgorithmProvider extends AlgorithmProviderBase {
    private String algorithmName = "";
    private Object provider = null;

    private static Object invokeMethod(Object obj, String methodName, Object[] params) throws CryptoException {
        try {
            // Parameter types come from the arguments' runtime classes and getMethod needs an
            // exact public match, so a String argument finds only a method declared with a String
            // parameter; null params selects a no-argument method.
            Class[] types = new Class[0];
            if (params != null) {
                types = new Class[params.length];
                for (int i = 0; i < params.length; i++)
                    types[i] = params[i].getClass();
            }

            Method method = obj.getClass().getMethod(methodName, types);
            return method.invoke(obj, params);
        } catch (Exception e) {
            throw new CryptoException("Could not call method \"" + methodName + "\": method does not exist.");
        }
    }

    private static Object createInstance(Object provider, String methodName, String algorithmName,
            String message) throws CryptoException {
        try {
            return invokeMethod(provider, methodName, new Object[] { algorithmName });
        } catch (Exception e) {
            throw new CryptoException(
                    "Could not create instance of " + message + " \"" + algorithmName + "\": " + AsnException.describe(e));
        }
    }

    public ReflectiveAlgorithmProvider(String providerName) throws Exception {
        // The field named algorithmName ends up holding the provider class name, which getName
        // returns.
        Class providerClass = Class.forName(providerName);
        provider = createProvider(providerClass);
        algorithmName = providerName;
    }

    @Override
    public String getName() {
        return algorithmName;
    }

    @Override
    public List getAsymmetricAlgorithms() throws CryptoException {
        return (List) invokeMethod(provider, "getAsymmetricAlgorithms", null);
    }

    @Override
    public List getKeyedHashAlgorithms() throws CryptoException {
        return (List) invokeMethod(provider, "getKeyedHashAlgorithms", null);
    }

    @Override
    public List getSymmetricAlgorithms() throws CryptoException {
        return (List) invokeMethod(provider, "getSymmetricAlgorithms", null);
    }

    @Override
    public SlotHolder getAsymmetricAlgorithm(String name) throws CryptoException {
        return (SlotHolder) createInstance(provider, "getAsymmetricAlgorithm", name, "asymmetric algorithm");
    }

    @Override
    public AbstractByteTransform getHashAlgorithm(String name) throws CryptoException {
        return (AbstractByteTransform) createInstance(provider, "getHashAlgorithm", name, "hash algorithm");
    }

    @Override
    public AbstractByteTransform getTlsHashAlgorithm(String name) throws CryptoException {
        // Any failure of the TLS-specific call is swallowed and the general hash lookup is tried
        // with the same name.
        try {
            return (AbstractByteTransform) createInstance(provider, "getTlsHashAlgorithm", name, "tls hash algorithm");
        } catch (CryptoException e) {
        }

        return getHashAlgorithm(name);
    }

    @Override
    public KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws CryptoException {
        return (KeyedHashAlgorithm) createInstance(provider, "getKeyedHashAlgorithm", name, "keyed hash algorithm");
    }

    @Override
    public RandomSource getRandomNumberGenerator(String name) throws CryptoException {
        return (RandomSource) createInstance(provider, "getRandomNumberGenerator", name, "random number generator");
    }

    @Override
    public GcmEngine getSymmetricAlgorithm(String name) throws CryptoException {
        return (GcmEngine) createInstance(provider, "getSymmetricAlgorithm", name, "symmetric algorithm");
    }
}
