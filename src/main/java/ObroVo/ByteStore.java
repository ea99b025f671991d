/*
 * Declares byte arrays stored and loaded by name, with names read by index.
 */
package ObroVo;

interface ByteStore {
    String nameAt(int index);

    void store(String name, byte[] data);

    byte[] load(String name);
}
