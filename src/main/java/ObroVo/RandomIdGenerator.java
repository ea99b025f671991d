/*
 * Makes a hex id of one to eight characters from the 32-bit hash of a random UUID.
 */
package ObroVo;

import java.util.UUID;

class RandomIdGenerator
{
    public static String newRandomId() {
        return Integer.toHexString(UUID.randomUUID().hashCode());
    }
}
