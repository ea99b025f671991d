package ObroVo;

public abstract class SlotHolder {
    protected int index;
    protected KeySizes[] items;

    public SlotHolder() {}

    public void setIndex(int idx) throws ProtocolException {
        if (!CryptoUtil.containsIndex(items, idx)) {
            CryptoUtil.onInvalidIndex(items);
        }
        index = idx;
    }
}
