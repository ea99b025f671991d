/*
 * Stack of strings with an integer counter for each entry, stored in two parallel arrays that grow
 * together.
 */
package ObroVo;

class StringStack {
    private String[] items;
    // a counter kept alongside each stacked string
    private int[] integers;
    private int capacity;
    private int amount;
    private int pointer;

    public StringStack() {
        this.items = new String[16];
        this.integers = new int[16];
        this.capacity = 16;
        this.amount = 0;
        this.pointer = 0;
    }

    public void push(String value) {
        // When full, both arrays double in size and the live entries are copied; the seventeenth
        // push, for example, grows capacity from 16 to 32.
        if (this.amount == this.capacity) {
            this.capacity *= 2;
            String[] tempItems = new String[this.capacity];
            System.arraycopy(this.items, 0, tempItems, 0, this.amount);
            this.items = tempItems;
            int[] tempTokens = new int[this.capacity];
            System.arraycopy(this.integers, 0, tempTokens, 0, this.amount);
            this.integers = tempTokens;
        }
        this.items[this.amount] = value;
        // Each new entry starts its counter at zero.
        this.integers[this.amount] = 0;
        ++this.amount;
    }

    public void pop() {
        // Only shrinks the count, and the slot keeps its old reference until a later push
        // overwrites it.
        --this.amount;
    }

    public void setDepth(int value) {
        this.pointer = value;
    }

    /**
     * peek and the top-count methods index amount minus one, so they need a non-empty stack.
     */
    public String peek() {
        return this.items[this.amount - 1];
    }

    public void setTopCount(int count) {
        this.integers[this.amount - 1] = count;
    }

    public void incrementTopCount() {
        int[] integers = this.integers;
        int amount = this.amount - 1;
        ++integers[amount];
    }

    public int getSize() {
        return this.amount;
    }
}
