/*
 * Presents a named node as an index entry of type IX at depth 3, named after the wrapped node,
 * which is also returned as both parent and owner.
 */
package ObroVo;

class IndexInfoAdapter extends LinkedNodeChain {
   private NamedNode owner;

   public IndexInfoAdapter(NamedNode symbols) {
      this.owner = symbols;
   }

   @Override
   public String getType() {
      return "IX";
   }

   @Override
   public String getName() {
      return this.owner.getName();
   }

   @Override
   public int getDepth() {
      return 3;
   }

   @Override
   public NamedNode getParent() {
      return this.owner;
   }

   @Override
   public NamedNode getOwner() {
      return this.owner;
   }
}
