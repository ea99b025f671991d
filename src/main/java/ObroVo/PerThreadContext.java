/*
 * Holds one CryptoSettings value per thread. current returns the calling thread's value, which is
 * null until set on that thread because initialValue returns null; a value of another type makes
 * the cast fail.
 */
package ObroVo;

public final class PerThreadContext
{
    private static ThreadContextHolder holder;
    
    public static CryptoSettings current() {
        return (CryptoSettings)PerThreadContext.holder.get();
    }
    
    static {
        PerThreadContext.holder = new ThreadContextHolder();
    }
    
    static class ThreadContextHolder extends ThreadLocal
    {
        private ThreadContextHolder() {
        }
        
        @Override
        public Object initialValue() {
            return null;
        }
    }
}
