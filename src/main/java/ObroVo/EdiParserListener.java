/*
 * Declares a parser listener type that adds no members to ByteSink.
 */
package ObroVo;

interface EdiParserListener extends ByteSink
{

}
