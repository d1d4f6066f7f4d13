/*
 * Parses an FLV stream tag by tag as a resumable state machine: read() keeps its place in state,
 * pendingSkip and the tag fields, so each call continues where the previous one stopped. The file
 * header decides which of the audio and video readers to create. Each tag is then routed by type
 * to those readers or to the script reader, or skipped. The script reader's duration and keyframe
 * tables decide whether a seekable IndexedSeekMap or an UnseekableMap is sent, and how sample
 * times are offset. init must be called before read, and seek moves the state machine back.
 */
package flv;

import immutable.FixedList;

import parsing.StreamParseException;

import bytes.ByteReader;

import java.util.List;

import container.IndexedSeekMap;
import container.DiscardingOutput;
import container.ContainerExtractor;
import container.InputSource;
import container.ExtractorSink;
import container.SeekPosition;
import container.UnseekableMap;

public final class FlvExtractor implements ContainerExtractor {
    public ExtractorSink output;
    public AudioTagPayloadReader audioReader;
    public VideoTagPayloadReader videoReader;
    public final ScriptTagPayloadReader scriptReader;
    /**
     * Set once the first audio or video tag yields a sample; until then sample times are not
     * offset.
     */
    public boolean seenKeyframe;
    /**
     * Added to tag times once seenKeyframe is set; it is either zero or the negated time of the
     * first sampled tag.
     */
    public long timestampOffsetUs;
    /**
     * True once any seek map has been sent; from then on script tags are skipped, so metadata
     * after the first audio or video tag is never parsed.
     */
    public boolean seekMapSent;
    /**
     * Parser step: 1 file header, 2 skip pendingSkip bytes, 3 tag header, 4 tag body; seek() moves
     * it back to 1 or 3.
     */
    public int state = 1;
    /**
     * Bytes to skip in state 2, set after the file header and after every tag.
     */
    public int pendingSkip;
    public final ByteReader probeBuffer = new ByteReader(4);
    public final ByteReader fileHeaderBuffer = new ByteReader(9);
    public final ByteReader tagHeaderBuffer = new ByteReader(11);
    /**
     * Grown on demand by readTagPayload and reused for every tag.
     */
    public final ByteReader tagDataBuffer = new ByteReader();
    public int tagType;
    public int tagDataSize;
    public long tagTimestampUs;

    /**
     * The script reader writes to a DiscardingOutput and starts with the duration-unknown sentinel
     * and empty keyframe tables, so case 4 treats the stream as having no metadata until an
     * onMetaData tag is parsed.
     */
    public FlvExtractor() {
        ScriptTagPayloadReader scriptTagPayloadReader = new ScriptTagPayloadReader(new DiscardingOutput());
        scriptTagPayloadReader.durationUs = -9223372036854775807L;
        scriptTagPayloadReader.keyframeTimesUs = new long[0];
        scriptTagPayloadReader.keyframeFilePositions = new long[0];
        scriptReader = scriptTagPayloadReader;
    }

    @Override
    public void release() {
    }

    @Override
    public ContainerExtractor unwrap() {
        return this;
    }

    /**
     * Only peeks, running three checks in order: the signature, a masked test of the next two
     * bytes, and a zero 4-byte value found right after the header, whose size the header itself
     * gives.
     */
    @Override
    public boolean sniff(InputSource input) {
        ByteReader probeBuffer = this.probeBuffer;
        byte[] probeData = probeBuffer.data;
        input.peekFully(probeData, 0, 3);
        probeBuffer.setPosition(0);
        // "FLV" signature
        if (probeBuffer.readUnsignedInt24() != 4607062) {
            return false;
        } else {
            // The peek position is already past the 3 signature bytes, so this reads the two bytes
            // after them; any bit picked out by the mask rejects the input.
            input.peekFully(probeBuffer.data, 0, 2);
            probeBuffer.setPosition(0);
            if ((probeBuffer.readUnsignedShort() & 250) != 0) {
                return false;
            } else {
                input.peekFully(probeBuffer.data, 0, 4);
                probeBuffer.setPosition(0);
                int headerSize = probeBuffer.readInt();
                // Rewinds so the header size is counted from the first byte of the stream.
                input.resetPeekPosition();
                input.advancePeekPosition(headerSize);
                input.peekFully(probeBuffer.data, 0, 4);
                probeBuffer.setPosition(0);
                return probeBuffer.readInt() == 0;
            }
        }
    }

    @Override
    public void init(ExtractorSink output) {
        this.output = output;
    }

    /**
     * Returns -1 when a header read finds no more input and 0 after a tag payload has been
     * consumed; header steps and skipped tags loop without returning, so one call may pass several
     * tags.
     */
    @Override
    public int read(InputSource input, SeekPosition seekPositionHolder) throws StreamParseException {
        com.bumptech.glide.d_2.h(this.output);

        while(true) {
            while(true) {
                boolean sampleRead;
                long timeUs;
                switch(this.state) {
                    case 1:
                        if (!input.tryReadFully(this.fileHeaderBuffer.data, 0, 9, true)) {
                            return -1;
                        }

                        this.fileHeaderBuffer.setPosition(0);
                        // Skips the 4 bytes before the flags byte; masks 4 and 1 decide which
                        // readers to create, and readers that already exist are kept.
                        this.fileHeaderBuffer.skipBytes(4);
                        int flags = this.fileHeaderBuffer.readUnsignedByte();
                        boolean hasAudio = (flags & 4) != 0;
                        boolean hasVideo = (flags & 1) != 0;
                        if (hasAudio && this.audioReader == null) {
                            // Track ids 8 and 9 match the tag types that case 4 sends to these
                            // readers.
                            this.audioReader = new AudioTagPayloadReader(this.output.track(8, 1));
                        }

                        if (hasVideo && this.videoReader == null) {
                            this.videoReader = new VideoTagPayloadReader(this.output.track(9, 2));
                        }

                        this.output.endTracks();
                        // readInt() - 5 equals (header size - 9) + 4: header bytes beyond the 9
                        // already read, plus the 4-byte field that state 2 also skips after every
                        // tag. A header size of 9 gives a skip of 4.
                        this.pendingSkip = this.fileHeaderBuffer.readInt() - 5;
                        this.state = 2;
                        break;
                    case 2:
                        input.skipFully(this.pendingSkip);
                        this.pendingSkip = 0;
                        this.state = 3;
                        break;
                    case 3:
                        if (!input.tryReadFully(this.tagHeaderBuffer.data, 0, 11, true)) {
                            return -1;
                        }

                        this.tagHeaderBuffer.setPosition(0);
                        this.tagType = this.tagHeaderBuffer.readUnsignedByte();
                        this.tagDataSize = this.tagHeaderBuffer.readUnsignedInt24();
                        this.tagTimestampUs = (long)this.tagHeaderBuffer.readUnsignedInt24();
                        // The high byte goes above the 24 low bits, then milliseconds become
                        // microseconds: low bits of 1000 with a high byte of 0 give 1000 ms, or
                        // 1,000,000 us.
                        this.tagTimestampUs |= (long)(this.tagHeaderBuffer.readUnsignedByte() << 24);
                        this.tagTimestampUs *= 1000L;
                        this.tagHeaderBuffer.skipBytes(3);
                        this.state = 4;
                        break;
                    case 4:
                        sampleRead = false;
                        // Before the first sample, time is 0 if no duration is known and the raw
                        // tag time otherwise; after it, the offset is added.
                        if (this.seenKeyframe) {
                            timeUs = this.tagTimestampUs + this.timestampOffsetUs;
                        } else if (this.scriptReader.durationUs == -9223372036854775807L) {
                            timeUs = 0L;
                        } else {
                            timeUs = this.tagTimestampUs;
                        }

                        boolean consumedData = true;
                        if (this.tagType == 8 && this.audioReader != null) {
                            // An audio or video tag that arrives before any seek map commits the
                            // stream to an UnseekableMap.
                            if (!this.seekMapSent) {
                                this.output.seekMap(new UnseekableMap(-9223372036854775807L));
                                this.seekMapSent = true;
                            }

                            AudioTagPayloadReader audioReader = this.audioReader;
                            ByteReader audioData = this.readTagPayload(input);
                            audioReader.parseHeader(audioData);
                            sampleRead = this.audioReader.parsePayload(timeUs, audioData);
                        } else if (this.tagType == 9 && this.videoReader != null) {
                            if (!this.seekMapSent) {
                                this.output.seekMap(new UnseekableMap(-9223372036854775807L));
                                this.seekMapSent = true;
                            }

                            VideoTagPayloadReader videoReader = this.videoReader;
                            ByteReader videoData = this.readTagPayload(input);
                            // The payload is already read either way; a failed header parse skips
                            // the payload parse and no sample is counted.
                            if (videoReader.parseHeader(videoData) && this.videoReader.parsePayload(timeUs, videoData)) {
                                sampleRead = true;
                            }
                        } else if (this.tagType != 18 || this.seekMapSent) {
                            input.skipFully(this.tagDataSize);
                            consumedData = false;
                        } else {
                            ScriptTagPayloadReader scriptReader = this.scriptReader;
                            ByteReader metadata = this.readTagPayload(input);
                            scriptReader.parseMetaData(timeUs, metadata);
                            long durationUs = scriptReader.durationUs;
                            // A known duration sends an IndexedSeekMap built from the keyframe
                            // tables; otherwise no map is sent yet, and a later audio or video tag
                            // sends an UnseekableMap.
                            if (durationUs != -9223372036854775807L) {
                                ExtractorSink output = this.output;
                                IndexedSeekMap seekMap = new IndexedSeekMap(scriptReader.durationUs, scriptReader.keyframeFilePositions, scriptReader.keyframeTimesUs);
                                output.seekMap(seekMap);
                                this.seekMapSent = true;
                            }
                        }

                        // With no duration, if the first sample comes from a tag at 5000 ms, the
                        // offset becomes -5,000,000 us, so a later tag at 5040 ms gets 40,000 us;
                        // with a known duration the offset is 0.
                        if (!this.seenKeyframe && sampleRead) {
                            this.seenKeyframe = true;
                            this.timestampOffsetUs = this.scriptReader.durationUs == -9223372036854775807L ? -this.tagTimestampUs : 0L;
                        }

                        // The 4-byte field after each tag is skipped by state 2 before the next
                        // tag header.
                        this.pendingSkip = 4;
                        this.state = 2;
                        if (consumedData) {
                            return 0;
                        }
                        break;
                    default:
                        throw new IllegalStateException();
                }
            }
        }
    }

    /**
     * Position 0 restarts from the file header and clears seenKeyframe; any other position must be
     * at a tag header. Any pending skip is dropped.
     */
    @Override
    public void seek(long position, long timeUs) {
        if (position == 0L) {
            this.state = 1;
            this.seenKeyframe = false;
        } else {
            this.state = 3;
        }

        this.pendingSkip = 0;
    }

    @Override
    public List sniffFailureDetails() {
        return FixedList.EMPTY;
    }

    /**
     * Reads exactly tagDataSize bytes into the shared buffer and limits it to them, so the readers
     * cannot read past the tag. The array grows to at least double: at 4096 bytes, a 5000-byte tag
     * gets 8192 and a 10000-byte tag gets 10000. The next call overwrites the returned buffer.
     */
    public ByteReader readTagPayload(InputSource input) {
        int dataSize = this.tagDataSize;
        ByteReader buffer = this.tagDataBuffer;
        byte[] bufferToRead = buffer.data;
        if (dataSize > bufferToRead.length) {
            buffer.reset(0, new byte[Math.max(bufferToRead.length * 2, dataSize)]);
        } else {
            buffer.setPosition(0);
        }

        buffer.setLimit(this.tagDataSize);
        input.readFully(buffer.data, 0, this.tagDataSize);
        return buffer;
    }
}
