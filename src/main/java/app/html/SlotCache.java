/*
 * Keeps downloaded character data in a fixed buffer split into slots of 8192 chars, each
 * TokenReader owning a chain of slots. allocate gives a new open reader its first slot, and
 * linkSlot appends further slots to a chain. findLoaded hands back a closed reader for the same
 * resource, rewound for rereading. File and jam URLs are never cached. When no slot is free, the
 * first closed reader is evicted and its whole chain freed.
 */
package app.html;

import java.net.URL;
import java.util.Vector;

final class SlotCache {

    /**
     * Slot i occupies chars from i * 8192. nextLinks[i] names the next slot in its chain, or -1 at
     * the end.
     */
    char[] chars;
    int[] nextLinks;
    /**
     * Slot states: 0 is free, 2 is a reader's first slot, and 1 is a slot linked on by linkSlot.
     */
    private int[] inUse;
    private Vector entries;
    private int slotCount;
    /**
     * Position where findFreeSlot resumes its search, so slots are handed out in rotation.
     */
    private int cursor = 0;

    // the buffer is split into slots of 8192 chars each
    SlotCache(int size) {
        // A size below 8192 gives no slots. E.g. 20000 gives 2 slots and a 16384-char buffer; the
        // remainder is dropped.
        this.slotCount = size / 8192;
        this.chars = new char[this.slotCount << 13];
        this.nextLinks = new int[this.slotCount];
        this.inUse = new int[this.slotCount];

        for (int i = 0; i < this.slotCount; ++i) {
            this.nextLinks[i] = -1;
            this.inUse[i] = 0;
        }

        this.entries = new Vector();
    }

    final synchronized TokenReader findLoaded(URL url) {
        String protocol;
        if (!(protocol = url.getProtocol()).equals("file") && !protocol.equals("jam")) {
            // Open readers are skipped; the first closed reader for the same resource is rewound
            // and returned.
            for (int i = 0; i < this.entries.size(); ++i) {
                TokenReader entry;
                if (DownloadSaver.sameResource(url, (entry = (TokenReader) this.entries.elementAt(i)).url)
                        && !entry.open) {
                    entry.rewind();
                    return entry;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    final synchronized TokenReader allocate(URL url, String name) {
        String protocol;
        if (!(protocol = url.getProtocol()).equals("file") && !protocol.equals("jam")) {
            int slot = this.findFreeSlot();
            this.inUse[slot] = 2;
            TokenReader reader;
            (reader = new TokenReader(this, url, name, slot)).open = true;
            this.entries.addElement(reader);
            return reader;
        } else {
            return null;
        }
    }

    /**
     * Searches from the cursor to the end, then wraps from 0 up to where it began, leaving the
     * cursor on the slot it returns.
     */
    private synchronized int findFreeSlot() {
        int start = this.cursor;

        while (this.cursor < this.slotCount) {
            if (this.inUse[this.cursor] == 0) {
                return this.cursor;
            }

            ++this.cursor;
        }

        this.cursor = 0;

        while (this.cursor < start) {
            if (this.inUse[this.cursor] == 0) {
                return this.cursor;
            }

            ++this.cursor;
        }

        // no free slot: evict the first closed entry and release its chain of slots
        TokenReader victim = null;
        int next = 0;

        for (int i = 0; i < this.entries.size(); ++i) {
            if (!(victim = (TokenReader) this.entries.elementAt(i)).open) {
                this.entries.removeElementAt(i);
                break;
            }

            victim = null;
        }

        // Thrown when every reader is still open, since then nothing can be freed.
        if (victim == null) {
            throw new IllegalStateException("no free slot");
        }

        // The victim's whole chain is freed and its first slot returned, so an eviction always
        // yields a slot.
        this.cursor = victim.startBlock;

        for (int slot = this.cursor; slot >= 0; slot = next) {
            this.inUse[slot] = 0;
            next = this.nextLinks[slot];
            this.nextLinks[slot] = -1;
        }

        return this.cursor;
    }

    /**
     * Walks the chain from first to its last slot and links a newly found free slot after it,
     * returning that slot. Finding the slot may evict a closed reader.
     */
    final int linkSlot(int first) {
        int slot = this.findFreeSlot();

        int last;
        for (last = first; this.nextLinks[last] >= 0; last = this.nextLinks[last]) {
        }

        this.nextLinks[last] = slot;
        this.inUse[slot] = 1;
        return slot;
    }
}
