/*
 * Builds a binary trie once, at construction, from every code and symbol pair in CodeTable, then
 * decodes one whole bit sequence at a time by walking it from the root. Insert and decode share
 * the root and the same branch rule: a byte equal to 1 takes the one branch, and any other value
 * takes the zero branch.
 */
package ObroVo;

class BitTrieDecoder {

    private TrieNode root;

    BitTrieDecoder(){
        root = new TrieNode(null, null, null);

        buildTree();
    }

    private void buildTree(){
        for(int i=0; i< CodeTable.count(); i++){
            insert(CodeTable.codeAt(i), CodeTable.symbolAt(i));
        }
    }

    private void insert(byte[] bits, char ch){

        TrieNode currentNode = root;

        for(int i=0; i<bits.length; i++){
            if(bits[i] != 1){

                if(currentNode.zeroChild == null)
                    currentNode.zeroChild = new TrieNode(currentNode, null, null);

                currentNode = currentNode.zeroChild;

            } else{
                if(currentNode.oneChild == null)
                    currentNode.oneChild = new TrieNode(currentNode, null, null);

                currentNode = currentNode.oneChild;
            }
        }


        // Overwrites any symbol already stored here, so a duplicate code keeps the later table
        // entry.
        currentNode.symbol = ch;
    }

    public boolean decode(byte[] bytes, StringBuffer buffer){
        TrieNode currentNode = root;

        for(int i=0; i<bytes.length; i++){
            currentNode = (bytes[i] == 1) ? currentNode.oneChild: currentNode.zeroChild;
        }

        // only a leaf node holds a complete symbol
        if(currentNode.zeroChild == null && currentNode.oneChild == null){
            buffer.append(currentNode.symbol);
            return true;
        }

        return false;
    }

}
