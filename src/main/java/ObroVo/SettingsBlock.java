/*
 * Typed view over numbered fields of a ColumnDefinition: 0 created time, 1 modified time, 2
 * digest, 3 sequence number, 4 enabled, 5 visible, 6 version, 9 active, 10 restricted. The getters
 * pass 0L or false as the conversion fallback, except getVersion.
 */
package ObroVo;

class SettingsBlock extends ColumnDefinition {

    public long getCreatedTime() {
        return this.toLong(this.getField(0), 0L);
    }

    public long getModifiedTime() {
        return this.toLong(this.getField(1), 0L);
    }

    public boolean isEnabled() {
        return this.toBoolean(this.getField(4), false);
    }

    public boolean isVisible() {
        return this.toBoolean(this.getField(5), false);
    }

    public int getVersion() {
        return this.toInt(this.getField(6));
    }

    public boolean isLocked() {
        // True when field 1, the one setModifiedTime writes, is present, whatever its value.
        return this.hasField(1);
    }

    public void setCreatedTime(long l) {
        this.setField(this.wrapLong(l), 0);
    }

    public void setModifiedTime(long l) {
        this.setField(this.wrapLong(l), 1);
    }

    public void setDigest(byte[] digest) {
        this.setField(this.wrapBytes(digest), 2);
    }

    public void setSequenceNumber(long l) {
        this.setField(this.wrapLong(l), 3);
    }

    public void setEnabled(boolean enabled) {
        this.setField(this.wrapBoolean(enabled), 4);
    }

    public void setVisible(boolean visible) {
        this.setField(this.wrapBoolean(visible), 5);
    }

    public void setVersion(int version) {
        this.setField(this.wrapInt(version), 6);
    }

    public void setActive(boolean on) {
        this.setField(this.wrapBoolean(on), 9);
    }

    public void setRestricted(boolean restricted) {
        this.setField(this.wrapBoolean(restricted), 10);
    }

    public SettingsBlock() {
        // Every new block starts restricted with sequence number 0; the other numbered fields keep
        // whatever the descriptor built by createDescriptor provides.
        this.setDescriptor(this.createDescriptor(20L));
        this.setFlags(192);
        this.setRestricted(true);
        this.setSequenceNumber(0L);
    }
}
