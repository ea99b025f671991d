/*
 * Holds two byte arrays in public fields, first and second.
 */
package ObroVo;

class BytePair
{
    public byte[] first;
    public byte[] second;
}
