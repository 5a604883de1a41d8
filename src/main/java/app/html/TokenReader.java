/*
 * A Reader over characters kept in the shared SlotCache array in blocks of 8192 characters,
 * chained through the cache's nextLinks table. writeChar appends characters and asks linkSlot for
 * a new block when the current one fills. measure walks the chain to compute the length. rewind
 * moves reading to the first block, and read follows the chain until length characters have been
 * returned. Content is written after construction or reset, then measured, then rewound before it
 * can be read.
 */
package app.html;

import java.io.Reader;
import java.net.URL;

final class TokenReader extends Reader
{
    private SlotCache blocks;
    URL url;
    private int writeIndex;
    private int writeLimit;
    private char[] buffer;
    private String name;
    /**
     * A block index shifted left by 13, that is times 8192, gives the block's first position in
     * buffer.
     */
    int startBlock;
    private int readIndex;
    private int readLimit;
    int length;
    private int block;
    private int remaining;
    boolean open;
    
    TokenReader(final SlotCache blocks, final URL url, final String name, final int startBlock) {
        this.blocks = blocks;
        this.url = url;
        this.name = name;
        this.startBlock = startBlock;
        this.buffer = blocks.chars;
        this.reset();
    }
    
    final void writeChar(final int value) {
        if (this.writeIndex >= this.writeLimit) {
            // When the current block is full, linkSlot supplies the next block index, and writing
            // continues at its start.
            this.writeIndex = this.blocks.linkSlot(this.startBlock) << 13;
            this.writeLimit = this.writeIndex + 8192;
        }
        this.buffer[this.writeIndex] = (char)value;
        ++this.writeIndex;
    }
    
    public final void reset() {
        this.open = false;
        this.length = 0;
        // Writing restarts at the first block; blocks already linked behind it are not released
        // here.
        this.writeIndex = this.startBlock << 13;
        this.writeLimit = this.writeIndex + 8192;
    }
    
    final void measure() {
        final SlotCache blocks = this.blocks;
        int startBlock = this.startBlock;
        int length = 0;
        while (startBlock != -1) {
            ++length;
            startBlock = blocks.nextLinks[startBlock];
        }
        this.length = length;
        // The length is the number of blocks times 8192, minus the unused tail of the block being
        // written: 3 blocks with 100 characters in the last give 24576-8092=16484. This assumes
        // writing ended in the last block of the chain.
        this.length = (this.length << 13) - this.writeLimit + this.writeIndex;
        this.open = false;
    }
    
    final void rewind() {
        this.block = this.startBlock;
        this.readIndex = this.block << 13;
        this.readLimit = this.readIndex + 8192;
        this.remaining = this.length;
        this.open = true;
    }
    
    final String getName() {
        return this.name;
    }
    
    @Override
    public final int read() {
        // Once length characters have been read, the reader reports end of stream and clears open.
        if (this.remaining <= 0) {
            this.open = false;
            return -1;
        }
        // At the end of a block, reading jumps to the next block in the chain.
        if (this.readIndex >= this.readLimit) {
            this.block = this.blocks.nextLinks[this.block];
            this.readIndex = this.block << 13;
            this.readLimit = this.readIndex + 8192;
        }
        final char c = this.buffer[this.readIndex];
        ++this.readIndex;
        --this.remaining;
        return c;
    }
    
    @Override
    public final int read(final char[] buf, final int off, int len) {
        int n = 0;
        int n2;
        while (len > 0 && (n2 = this.read()) >= 0) {
            buf[off + n] = (char)n2;
            --len;
            ++n;
        }
        if (n == 0) {
            n = -1;
        }
        return n;
    }
    
    @Override
    public final void close() {
        // Only clears the flag; the characters stay in the shared cache.
        this.open = false;
    }
}
