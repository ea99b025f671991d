/*
 * Node of the binary trie of BitTrieDecoder: a link to its parent, a child for a 0 bit and one
 * for a 1 bit, and the symbol that a leaf stands for.
 */
package ObroVo;

class TrieNode {

    TrieNode parent;
    TrieNode zeroChild;
    TrieNode oneChild;
    char symbol;

    TrieNode(TrieNode parent, TrieNode zeroChild, TrieNode oneChild){
        this.parent = parent;
        this.zeroChild = zeroChild;
        this.oneChild = oneChild;
    }
}
