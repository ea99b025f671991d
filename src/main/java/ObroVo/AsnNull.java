/*
 * The ASN.1 NULL value. Set as the payload of a structure that CipherStructure encodes, it stands
 * for content that is not in the encoding but streamed into its place afterwards.
 */
package ObroVo;

final class AsnNull
{
}
