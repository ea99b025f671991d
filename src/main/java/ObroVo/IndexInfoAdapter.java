package ObroVo;

class IndexInfoAdapter extends LinkedNodeChain {
   private Connection3 owner;

   public IndexInfoAdapter(Connection3 symbols) {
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
   public Connection3 getParent() {
      return this.owner;
   }

   @Override
   public Connection3 getOwner() {
      return this.owner;
   }
}
