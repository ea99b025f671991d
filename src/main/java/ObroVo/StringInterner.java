/*
 * Deduplicates substrings of a StringBuilder: intern hashes the range, searches a chained hash
 * table for an equal stored string and returns it, or stores a new substring and returns that. The
 * table starts with 32 buckets and doubles whenever the entry count reaches the bucket count,
 * reusing stored hashes to redistribute entries.
 */
package ObroVo;

class StringInterner {
    private int hashSeed;
    private Entry[] buckets;
    private int mask = 31;
    private int size = 0;

    class Entry {
        public String text;
        public int hash;
        public Entry next;

        public Entry(String text, int hash, Entry next) {
            this.text = text;
            this.hash = hash;
            this.next = next;
        }
    }

    public StringInterner() {
        buckets = new Entry[mask + 1];
        hashSeed = (int) HashUtil.randomSeed();
    }

    public String intern(StringBuilder text, int begin, int end) {
        int hash, hash2;
        Entry entry;
        int length = end - begin;
        // An empty or reversed range returns an empty string without touching the table.
        if (length <= 0)
            return "";

        // The hash mixes a per-instance random seed, the length and every character, then folds
        // high bits down with three shifts; masking with the positive mask keeps the bucket index
        // non-negative even for a negative hash.
        hash = hashSeed + length;

        int hashIndex = begin;
        hash += text.charAt(hashIndex) ^ (hash << 7);

        ++hashIndex;
        while (hashIndex < end) {
            hash += text.charAt(hashIndex) ^ (hash << 7);
            ++hashIndex;
        }

        hash -= hash >> 17;
        hash -= hash >> 11;
        hash -= hash >> 5;

        entry = buckets[hash & mask];
        while (entry != null) {
            // Full hashes are compared before characters to skip most mismatches within a shared
            // bucket.
            if (entry.hash == hash) {
                if (regionEquals(entry.text, text, begin, end))
                    return entry.text;
            }

            entry = entry.next;
        }

        return addEntry(text.substring(begin, end), hash);
    }

    private String addEntry(String value, int hash) {
        int index = hash & mask;
        Entry newEntry = new Entry(value, hash, buckets[index]);
        buckets[index] = newEntry;
        // size is compared before incrementing: with mask 31, the 32nd insert triggers growth to
        // 64 buckets and mask 63.
        if (size++ == mask)
            resize();

        return value;
    }

    private void resize() {
        int newMask = (mask << 1) + 1;
        Entry[] newBuckets = new Entry[newMask + 1];
        Entry[] buckets = this.buckets;

        for (int i = 0; i < buckets.length; i++) {
            Entry entry = buckets[i];
            while (entry != null) {
                int index = entry.hash & newMask;
                Entry next = entry.next;
                entry.next = newBuckets[index];
                newBuckets[index] = entry;
                entry = next;
            }
        }

        this.buckets = newBuckets;
        this.mask = newMask;
    }

    public static boolean regionEquals(String a, StringBuilder b, int offset, int end) {
        int length = end - offset;
        if (length != a.length())
            return false;

        for (int i = 0; i < length; i++) {
            if (a.charAt(i) != b.charAt(offset + i))
                return false;
        }

        return true;
    }
}
