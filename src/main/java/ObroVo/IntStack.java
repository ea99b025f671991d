/*
 * Growable stack of primitive ints in an array that starts at 16 slots and doubles once full; pop
 * or peek on an empty stack throws ArrayIndexOutOfBoundsException, and clear keeps the array.
 */
package ObroVo;

class IntStack
{
    private int[] elements;
    private int capacity;
    private int size;

    public IntStack()
    {
        elements = new int[16];
        capacity = 16;
        size = 0;
    }

    public void clear()
    {
        size = 0;
    }

    public void push(int value)
    {
        elements[size++] = value;

        if (size == capacity)
        {
            capacity *= 2;
            int[] grown = new int[capacity];
            System.arraycopy(elements, 0, grown, 0, size);
            elements = grown;
        }
    }

    public int pop()
    {
        return elements[--size];
    }

    public int peek()
    {
        return elements[size - 1];
    }

    public int depth()
    {
        return size;
    }
}
