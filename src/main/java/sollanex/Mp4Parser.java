/*
 * Parses ISO base media (MP4) box trees from a ByteReader into Box objects. readBox handles one
 * box whose header has already been read: it finds the class whose four-byte code matches, creates
 * it, lets parseContent read the box's own fields, lets parseChildren read nested boxes up to the
 * declared end, and then seeks the reader to that end. parseChildren reads each child header (32-
 * or 64-bit size, type, optional 16-byte uuid) and calls readBox again, so the recursion follows
 * the nesting in the stream. Lookups from class to code go through BOX_TYPES, and the recognised
 * classes are CHILD_CANDIDATES, a flat union of BOX_CLASSES and BoxChildMap. Malformed data raises
 * BoxParseException, or a RuntimeException for a zero box size, while unknown types are reported
 * through AdErrorReporter and skipped.
 */
package sollanex;

import androidx.annotation.NonNull;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ad.render.AdErrorReporter;
import stream.ByteReader;
import stream.ReadResult;

public class Mp4Parser {
    public static final String TAG = "com.elvovia.ad.internal.movie.partialcache.g";

    /**
     * Maps each box class to its four-character code as bytes. It is empty when declared and is
     * filled by the static block further down, which runs after the field initializers that come
     * before it in the text.
     */
    public static final Map<Class<?>, byte[]> BOX_TYPES = new HashMap<>();

    /**
     * Box classes accepted directly at file level; together with CHILD_MAP they make up
     * CHILD_CANDIDATES.
     */
    public static final Set<Class<? extends Box>> BOX_CLASSES = new HashSet<Class<? extends Box>>() {{
        add(FileTypeBox.class);
        add(ProgressiveDownloadInfoBox.class);
        add(MovieBox.class);
        add(MovieFragmentBox.class);
        add(MovieFragmentRandomAccessBox.class);
        add(MediaDataBox.class);
        add(FreeSpaceBox.class);
        add(SkipBox.class);
        add(MetaBox.class);
    }};

    /**
     * Maps a container class to the classes listed as its children. The shown code only flattens
     * it into CHILD_CANDIDATES, so readBox does not check that a child sits under the parent
     * listed here.
     */
    public static final Map<Class<? extends Box>, Set<Class<? extends Box>>> CHILD_MAP = new BoxChildMap();

    /**
     * Every class readBox can create: the file-level classes plus each key and each value of
     * CHILD_MAP. It must come after BOX_CLASSES and CHILD_MAP, because static field initializers
     * run in textual order and both would still be null otherwise. Classes that have a code in
     * BOX_TYPES but are not in this set, such as HintBox and ContentDescribesBox, are reported and
     * skipped by readBox.
     */
    public static final Set<Class<? extends Box>> CHILD_CANDIDATES = new HashSet<Class<? extends Box>>() {{
        addAll(BOX_CLASSES);
        for (final Map.Entry<Class<? extends Box>, Set<Class<? extends Box>>> entry : CHILD_MAP.entrySet()) {
            add(entry.getKey());
            addAll(entry.getValue());
        }
    }};

    static {
        // readBox compares these byte for byte with the type read from the stream, so each code
        // must be exactly four ASCII bytes.
        BOX_TYPES.put(FileTypeBox.class, "ftyp".getBytes());
        BOX_TYPES.put(MovieBox.class, "moov".getBytes());
        BOX_TYPES.put(MediaDataBox.class, "mdat".getBytes());
        BOX_TYPES.put(MovieHeaderBox.class, "mvhd".getBytes());
        BOX_TYPES.put(TrackBox.class, "trak".getBytes());
        BOX_TYPES.put(TrackHeaderBox.class, "tkhd".getBytes());
        BOX_TYPES.put(TrackReferenceBox.class, "tref".getBytes());
        BOX_TYPES.put(HintBox.class, "hint".getBytes());
        BOX_TYPES.put(ContentDescribesBox.class, "cdsc".getBytes());
        BOX_TYPES.put(MediaBox.class, "mdia".getBytes());
        BOX_TYPES.put(MediaHeaderBox.class, "mdhd".getBytes());
        BOX_TYPES.put(HandlerBox.class, "hdlr".getBytes());
        BOX_TYPES.put(MediaInformationBox.class, "minf".getBytes());
        BOX_TYPES.put(VideoMediaHeaderBox.class, "vmhd".getBytes());
        BOX_TYPES.put(SoundMediaHeaderBox.class, "smhd".getBytes());
        BOX_TYPES.put(HintMediaHeaderBox.class, "hmhd".getBytes());
        BOX_TYPES.put(NullMediaHeaderBox.class, "nmhd".getBytes());
        BOX_TYPES.put(DataInformationBox.class, "dinf".getBytes());
        // The trailing space in "url " and "urn " is part of the four-byte code, and the
        // comparison needs it.
        BOX_TYPES.put(DataEntryUrlBox.class, "url ".getBytes());
        BOX_TYPES.put(DataEntryUrnBox.class, "urn ".getBytes());
        BOX_TYPES.put(DataReferenceBox.class, "dref".getBytes());
        BOX_TYPES.put(SampleTableBox.class, "stbl".getBytes());
        BOX_TYPES.put(TimeToSampleBox.class, "stts".getBytes());
        BOX_TYPES.put(CompositionOffsetBox.class, "ctts".getBytes());
        BOX_TYPES.put(AvcSampleEntryBox.class, "avc1".getBytes());
        BOX_TYPES.put(Mp4aSampleEntryBox.class, "mp4a".getBytes());
        BOX_TYPES.put(SampleDescriptionBox.class, "stsd".getBytes());
        BOX_TYPES.put(SampleSizeBox.class, "stsz".getBytes());
        BOX_TYPES.put(CompactSampleSizeBox.class, "stz2".getBytes());
        BOX_TYPES.put(SampleToChunkBox.class, "stsc".getBytes());
        BOX_TYPES.put(ChunkOffsetBox.class, "stco".getBytes());
        BOX_TYPES.put(ChunkOffset64Box.class, "co64".getBytes());
        BOX_TYPES.put(SyncSampleBox.class, "stss".getBytes());
        BOX_TYPES.put(ShadowSyncSampleBox.class, "stsh".getBytes());
        BOX_TYPES.put(DegradationPriorityBox.class, "stdp".getBytes());
        BOX_TYPES.put(PaddingBitsBox.class, "padb".getBytes());
        BOX_TYPES.put(FreeSpaceBox.class, "free".getBytes());
        BOX_TYPES.put(SkipBox.class, "skip".getBytes());
        BOX_TYPES.put(EditBox.class, "edts".getBytes());
        BOX_TYPES.put(EditListBox.class, "elst".getBytes());
        BOX_TYPES.put(UserDataBox.class, "udta".getBytes());
        BOX_TYPES.put(CopyrightBox.class, "cprt".getBytes());
        BOX_TYPES.put(MovieExtendsBox.class, "mvex".getBytes());
        BOX_TYPES.put(MovieExtendsHeaderBox.class, "mehd".getBytes());
        BOX_TYPES.put(TrackExtendsBox.class, "trex".getBytes());
        BOX_TYPES.put(SampleDependencyTypeBox.class, "sdtp".getBytes());
        BOX_TYPES.put(SampleToGroupBox.class, "sbgp".getBytes());
        BOX_TYPES.put(SampleGroupDescriptionBox.class, "sgpd".getBytes());
        BOX_TYPES.put(SubSampleInformationBox.class, "subs".getBytes());
        BOX_TYPES.put(IPMPControlBox.class, "ipmc".getBytes());
        BOX_TYPES.put(ProgressiveDownloadInfoBox.class, "pdin".getBytes());
        BOX_TYPES.put(MovieFragmentBox.class, "moof".getBytes());
        BOX_TYPES.put(MovieFragmentRandomAccessBox.class, "mfra".getBytes());
        BOX_TYPES.put(MetaBox.class, "meta".getBytes());
        BOX_TYPES.put(AvcConfigurationBox.class, "avcC".getBytes());
        BOX_TYPES.put(ElementaryStreamDescriptorBox.class, "esds".getBytes());
    }

    /**
     * Base of every parsed box. readBox sets size, type and startOffset and then calls
     * parseContent and parseChildren in that order. Subclasses override parseContent to read their
     * own fields, which leaves the reader at the first child or at the box end.
     */
    public static abstract class Box {
        static {
            // UUID_TYPE is declared final at the end of the class and assigned here. parseChildren
            // compares each header type with it to decide whether 16 extended-type bytes follow.
            UUID_TYPE = "uuid".getBytes();
        }
        
        /**
         * readBox replaces this with the array read from the header, so the zeroed array only
         * exists before parsing.
         */
        public byte[] type = new byte[4];

        /**
         * Total size in bytes including the header, taken from the 32-bit field or from the 64-bit
         * large size.
         */
        public long size;

        /**
         * parseChildren fills this in stream order. Unknown boxes are skipped and never appear
         * here.
         */
        public final List<Box> children = new ArrayList<>();
        
        // start offset of the box in the reader
        public int startOffset = 0;
        
        /**
         * Bytes of this box not yet read: the box end (startOffset + size) minus the reader's
         * position. Example: startOffset 100, size 24 and position 116 give 8. Subclasses use it
         * to size trailing tables or to skip whole payloads.
         */
        public long remaining(@NonNull final ByteReader byteReader) {
            return startOffset + size - byteReader.position;
        }

        /**
         * Only a type check. readBox picks the class by matching the type, so the check passes on
         * that path. A class with no code in BOX_TYPES would fail, because Arrays.equals with a
         * null array is false. Subclasses call this first and then read their fields.
         */
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            if (Arrays.equals(type, Box.typeOf(getClass())) == false) {
                throw new BoxParseException("Box type mismatch");
            }
        }
        
        /**
         * Reads sibling boxes one after another until the reader reaches end, which readBox passes
         * as this box's end. Each pass reads one header and gives the rest to readBox, which
         * leaves the reader at that child's end, so the loop moves forward one child at a time.
         * Any bytes that parseContent left unread are treated as child headers.
         */
        public void parseChildren(@NonNull final ByteReader byteReader, final int end, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            while (true) {
                if (byteReader.position >= end) {
                    break;
                }
                Box box = null;
                try {
                    final int as32 = byteReader.readInt();
                    long size;
                    // The size field is an unsigned 32-bit value, so a negative int means the top
                    // bit was set. Example: 0xFFFFFFF0 reads as -16 and becomes 4294967280.
                    if (as32 < 0) {
                        size = as32 + 4294967296L; // unsigned int
                    } else {
                        size = as32;
                    }
                    final byte[] type = new byte[4];
                    final byte[] uuid = new byte[16];
                    // Starts with the 64-bit form (4 size + 4 type + 8 large size) and is reset to
                    // 8 below when the 32-bit size is used.
                    int headerSize = 4 + 4 + 8;
                    byteReader.readBytes(type);
                    // A size of 1 means the real size follows the type as a 64-bit value, so
                    // headerSize stays 16.
                    if (size == 1) {
                        size = byteReader.readLong(); // 64-bit large size
                    } else if (size == 0) {
                        // This is an unchecked exception. It is not turned into BoxParseException
                        // and passes through readBox and every enclosing parseChildren.
                        throw new RuntimeException("Box size = 0 is defined in ISO specification, but we do not support");
                    } else {
                        headerSize = 4 + 4;
                    }
                    // A "uuid" box carries 16 extended-type bytes after the size fields. They
                    // count toward headerSize so that readBox can find the box start. The uuid
                    // array is created on every pass, so readBox always receives it non-null from
                    // here. "uuid" has no class in BOX_TYPES, so readBox reports these boxes and
                    // seeks past them.
                    if (Arrays.equals(type, UUID_TYPE)) {
                        byteReader.readBytes(uuid);
                        headerSize += 16;
                    }
                    // readBox returns null for an unknown type after it has already moved the
                    // reader past that box, so nothing is added and the loop continues.
                    box = Mp4Parser.readBox(byteReader, size, type, uuid, headerSize, reporter);
                    if (box != null) {
                        children.add(box);
                    }
                } catch (final BufferUnderflowException e) {
                    throw new BoxParseException("buffer is insufficient", e);
                }
            }
        }
        
        /**
         * Returns null for classes without a code, such as the abstract bases.
         */
        public static byte[] typeOf(@NonNull final Class<?> clazz) {
            return BOX_TYPES.get(clazz);
        }

        public static final byte[] UUID_TYPE;
    }

    /**
     * Checked exception for malformed or unsupported box data. The two-argument form is used where
     * a BufferUnderflowException is wrapped.
     */
    public static class BoxParseException extends Exception {
        public BoxParseException(@NonNull final String message) {
            super(message);
        }

        public BoxParseException(@NonNull final String message, @NonNull final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * ftyp: two fixed 32-bit words, followed by compatible brands up to the box end.
     */
    public static class FileTypeBox extends Box {
        public final List<Integer> compatibleBrands = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            // The first two words (major brand and minor version in the ISO layout) are read only
            // to move the reader forward.
            byteReader.readInt();
            byteReader.readInt();
            // Brands are 4 bytes each. Example: size 24 leaves 24 − 8 header − 8 fixed = 8 bytes,
            // which is two brands. A remainder that is not a multiple of 4 is left for
            // parseChildren.
            for (long i = 0, count = remaining(byteReader) / 4; i < count; i++) {
                compatibleBrands.add(byteReader.readInt());
            }
        }
    }

    /**
     * Adds the one-byte version and the three flag bytes that follow the header of a full box.
     * Subclasses call this first and then branch on version.
     */
    public static abstract class FullBox extends Box {

        public byte version;

        public final byte[] flags = new byte[3];

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            version = byteReader.readByte();
            byteReader.readBytes(flags);
        }
    }

    /**
     * moov has no fields of its own, so parseChildren starts right after its 8- or 16-byte header.
     */
    public static class MovieBox extends Box {
    }

    public static class MediaDataBox extends Box {
        /**
         * Always throws without calling super or reading anything, so an mdat reached through
         * readBox ends the enclosing parseChildren loop with BoxParseException.
         */
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            throw new BoxParseException("Do not parse MediaDataBox. Only reference from moov traks");
        }
    }

    public static class FreeSpaceBox extends Box {
    }

    public static class SkipBox extends Box {
    }

    public static class MetaBox extends Box {
        /**
         * Reads and drops every remaining byte, so parseChildren finds the reader at the end and
         * meta gets no children.
         */
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            byteReader.readBytes(new byte[(int) remaining(byteReader)]);
        }
    }

    /**
     * mvhd: keeps the timescale and duration. duration is counted in units of timescaleValue per
     * second. Example: timescale 1000 and duration 90000 mean 90 seconds.
     */
    public static class MovieHeaderBox extends FullBox {
        public long duration;

        public int timescaleValue;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            // Version 1 uses 64-bit creation, modification and duration fields. Version 0 uses
            // 32-bit ones, passed through unsignedInt so that 0xFFFFFFFF gives 4294967295 instead
            // of -1. Any other version is rejected.
            if (version == 1) {
                byteReader.readLong();
                byteReader.readLong();
                timescaleValue = byteReader.readInt();
                duration = byteReader.readLong();
            } else if (version == 0) {
                unsignedInt(byteReader.readInt());
                unsignedInt(byteReader.readInt());
                timescaleValue = byteReader.readInt();
                duration = unsignedInt(byteReader.readInt());
            } else {
                throw new BoxParseException("Invalid version " + version + " for mvhd");
            }
            // The reads from here on step over the fixed-width fields so the reader ends after the
            // next track ID. readBox seeks to the box end afterwards in any case.
            final int rate = byteReader.readInt(); // should be 0x00010000
            final short volume = byteReader.readShort(); // should be 0x0100
            byteReader.readShort(); // reserved
            byteReader.readInt(); // reserved 0
            byteReader.readInt(); // reserved 0
            final int[] matrix = new int[9]; // {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int i = 0; i < 9; i++) {
                matrix[i] = byteReader.readInt();
            }
            // Six 32-bit pre-defined words, 24 bytes in all.
            byteReader.readBytes(new byte[6 * 4]);
            byteReader.readInt(); // next track ID
        }
    }

    public static class TrackBox extends Box {
    }

    /**
     * tkhd: walks the fixed layout without keeping any value. readBox seeks past whatever is left.
     */
    public static class TrackHeaderBox extends FullBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            // Same version split as mvhd: 8-byte times and duration for version 1, 4-byte ones for
            // version 0, and any other version is rejected.
            if (version == 1) {
                byteReader.readLong(); // creation time
                byteReader.readLong(); // modification time
                byteReader.readInt(); // track id
                byteReader.readInt(); // reserved
                byteReader.readLong(); // duration
            } else if (version == 0) {
                unsignedInt(byteReader.readInt()); // creation time
                unsignedInt(byteReader.readInt()); // modification time
                byteReader.readInt(); // track id
                byteReader.readInt(); // reserved
                unsignedInt(byteReader.readInt()); // duration
            } else {
                throw new BoxParseException("Invalid version " + version + " for tkhd");
            }
            byteReader.readInt(); // reserved
            byteReader.readInt(); // reserved
            final short layer = byteReader.readShort();
            final short alternateGroup = byteReader.readShort();
            final short volume = byteReader.readShort();
            byteReader.readShort(); // reserved
            final int[] matrix = new int[9]; // {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int i = 0; i < 9; i++) {
                matrix[i] = byteReader.readInt();
            }
            byteReader.readInt(); // width
            byteReader.readInt(); // height
        }
    }

    /**
     * Container for track references. Its hint and cdsc children have codes in BOX_TYPES but are
     * not in CHILD_CANDIDATES, so readBox reports them and skips them.
     */
    public static class TrackReferenceBox extends Box {
    }

    /**
     * Each remaining 4-byte word up to the box end is stored as a track ID.
     */
    public static abstract class ReferenceBox extends Box {

        public final List<Integer> referenceTrackIds = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            for (long i = 0, count = remaining(byteReader) / 4; i < count; i++) {
                referenceTrackIds.add(byteReader.readInt());
            }
        }
    }

    public static class HintBox extends ReferenceBox {
    }

    public static class ContentDescribesBox extends ReferenceBox {
    }

    public static class MediaBox extends Box {
    }

    /**
     * mdhd: keeps the track's timescale in units per second and decodes the three-letter language.
     */
    public static class MediaHeaderBox extends FullBox {

        public int timescale;

        public byte[] language; // length 3

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            // Version 1 has 8-byte times and duration and version 0 has 4-byte ones. The timescale
            // sits between them in both layouts.
            if (version == 1) {
                byteReader.readLong(); // creation time
                byteReader.readLong(); // modification time
                timescale = byteReader.readInt();
                byteReader.readLong(); // duration
            } else if (version == 0) {
                unsignedInt(byteReader.readInt());
                unsignedInt(byteReader.readInt());
                timescale = byteReader.readInt();
                unsignedInt(byteReader.readInt()); // duration
            } else {
                throw new BoxParseException("Invalid version " + version + " for mdhd");
            }
            // The packed language is in the top 16 bits of this word: one pad bit, then three
            // 5-bit letters. The lower 16 bits are read only to move the reader forward.
            final int languageCode = byteReader.readInt();
            language = new byte[3];
            // Each 5-bit value plus 96 gives a lowercase ASCII letter. Example: 0x15C70000 yields
            // 5, 14 and 7, which become 'e', 'n' and 'g'.
            language[0] = (byte) (((languageCode >> (16 + 5 * 2)) & 0x1F) + 96);
            language[1] = (byte) (((languageCode >> (16 + 5 * 1)) & 0x1F) + 96);
            language[2] = (byte) (((languageCode >> (16 + 5 * 0)) & 0x1F) + 96);
        }
    }

    /**
     * hdlr: only version 0 is accepted, and the four-byte handler type is kept.
     */
    public static class HandlerBox extends FullBox {

        public final byte[] handlerType = new byte[4];

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            if (version != 0) {
                throw new BoxParseException("Invalid version " + version + " for hdlr");
            }
            byteReader.readInt(); // reserved
            byteReader.readBytes(handlerType);
            byteReader.readInt(); // reserved
            byteReader.readInt(); // reserved
            byteReader.readInt(); // reserved
            // The handler name fills the rest of the box, so reading all of it leaves nothing for
            // parseChildren. UTF-8 is a charset every Java platform must support.
            final byte[] handlerNameBytes = new byte[(int) remaining(byteReader)];
            byteReader.readBytes(handlerNameBytes);
            try {
                final String handlerName = new String(handlerNameBytes, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                throw new BoxParseException("UnsupportedEncodingException for handler name", e);
            }
        }
    }

    public static class MediaInformationBox extends Box {
    }

    /**
     * vmhd: reads the 8 bytes that follow version and flags and keeps none of them.
     */
    public static class VideoMediaHeaderBox extends FullBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final short layer = byteReader.readShort(); // layer
            final short graphicsMode = byteReader.readShort(); // graphicsMode
            final short r = byteReader.readShort();
            final short g = byteReader.readShort();
        }
    }

    /**
     * smhd: a 2-byte balance and 2 reserved bytes, neither kept.
     */
    public static class SoundMediaHeaderBox extends FullBox {

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final short balance = byteReader.readShort();
            byteReader.readShort(); // reserved
        }
    }

    /**
     * hmhd: 16 bytes of PDU sizes, bit rates and a reserved word, none kept.
     */
    public static class HintMediaHeaderBox extends FullBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            byteReader.readShort(); // max PDU size
            byteReader.readShort(); // avg PDU size
            byteReader.readInt(); // max bit rate
            byteReader.readInt(); // avg bit rate
            byteReader.readInt(); // reserved
        }
    }

    /**
     * nmhd has nothing beyond version and flags.
     */
    public static class NullMediaHeaderBox extends FullBox {
    }

    public static class DataInformationBox extends Box {
    }

    /**
     * dref: reads the entry count. The url and urn entries after it are read as children by
     * parseChildren, which runs to the box end whatever the count says.
     */
    public static class DataReferenceBox extends FullBox {
        public DataReferenceBox() {
            new ArrayList<>();
        }

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
        }
    }

    public static class DataEntryBaseBox extends FullBox {
    }

    /**
     * The rest of the box is read as the location string using the platform default charset, and
     * nothing is kept.
     */
    public static class DataEntryUrlBox extends DataEntryBaseBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final byte[] bytes = new byte[(int) remaining(byteReader)];
            byteReader.readBytes(bytes);
            final String url = new String(bytes);
        }
    }

    /**
     * The rest of the box is read as the URN string using the platform default charset, and
     * nothing is kept.
     */
    public static class DataEntryUrnBox extends DataEntryBaseBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final byte[] urnBytes = new byte[(int) remaining(byteReader)];
            byteReader.readBytes(urnBytes);
            final String urn = new String(urnBytes);
        }
    }

    public static class SampleTableBox extends Box {
    }

    /**
     * Common sample entry prefix: six reserved bytes and a 16-bit data reference index, 8 bytes in
     * total. Subclasses continue reading from there.
     */
    public static abstract class SampleEntryBox extends Box {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            for (int i = 0; i < 6; i++) {
                byteReader.readByte();
            }
            final short dataReferenceIndex = byteReader.readShort();
        }
    }

    /**
     * Reads 20 bytes after the 8-byte prefix, 28 in total, so parseChildren starts at the esds box
     * that follows.
     */
    public static class AudioSampleEntryBox extends SampleEntryBox {

        public short channelCount;

        public int sampleRate;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int reserved1 = byteReader.readInt();
            final int reserved2 = byteReader.readInt();
            channelCount = byteReader.readShort();
            final short sampleSizeBits = byteReader.readShort(); // defined in ISO specification as 16
            final short preDefined = byteReader.readShort(); // defined in ISO specification as 0
            final short reserved3 = byteReader.readShort(); // defined in ISO specification as 0
            // The sample rate is 16.16 fixed point and only the integer half is taken.
            // unsignedShort keeps 48000 (0xBB80, which reads as -17536) at 48000.
            sampleRate = unsignedShort(byteReader.readShort()); // in Hz Fixed point decimal
            final short sampleRateLSB = byteReader.readShort(); // to complete 16.16 fixed point. Should be ignored and 0.
        }
    }

    public static class Mp4aSampleEntryBox extends AudioSampleEntryBox {
    }

    /**
     * Reads 70 bytes after the 8-byte prefix, 78 in total, so parseChildren starts at the avcC box
     * that follows.
     */
    public static class VisualSampleEntryBox extends SampleEntryBox {

        public short width;

        public short height;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final short preDefined = byteReader.readShort(); // preDefined + reserved
            final short reservedShort = byteReader.readShort(); // reserved = 0
            final int preDefinedInt1 = byteReader.readInt(); // preDefined
            final int preDefinedInt2 = byteReader.readInt(); // preDefined
            final int preDefinedInt3 = byteReader.readInt(); // preDefined
            width = byteReader.readShort();
            height = byteReader.readShort();
            final int horizontalResolution = byteReader.readInt();
            final int verticalResolution = byteReader.readInt();
            final int reserved = byteReader.readInt();
            final short framePerSample = byteReader.readShort();
            // The compressor name is a fixed 32-byte field whatever the length of its text.
            final byte[] compressorNameBytes = new byte[32];
            byteReader.readBytes(compressorNameBytes);
            final String compressorName = new String(compressorNameBytes);
            final short depth = byteReader.readShort();
            final short preDefined1 = byteReader.readShort();
        }
    }

    public static class AvcSampleEntryBox extends VisualSampleEntryBox {
    }

    /**
     * stts: runs of samples that share one duration, in order. Example: entry (100, 1001) means
     * 100 samples, each lasting 1001 timescale units.
     */
    public static class TimeToSampleBox extends FullBox {
        public final List<TimeToSampleEntry> entries = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            // The count comes straight from the box. A negative value runs no iterations. If
            // reading past the data raises BufferUnderflowException, readBox turns it into
            // BoxParseException.
            final int entryCount = byteReader.readInt();
            for (int i = 0; i < entryCount; i++) {
                entries.add(new TimeToSampleEntry(this, byteReader));
            }
        }

        public static class TimeToSampleEntry {
            public int sampleCount;
            public int sampleDelta;

            /**
             * Reads exactly two 32-bit words, so each entry takes 8 bytes.
             */
            public TimeToSampleEntry(@NonNull final TimeToSampleBox parent, @NonNull final ByteReader byteReader) {
                sampleCount = byteReader.readInt();
                sampleDelta = byteReader.readInt();
            }
        }
    }

    /**
     * ctts: consumes 8 bytes per entry, and entries ends up with one object per entry.
     */
    public static class CompositionOffsetBox extends FullBox {

        public final List<CompositionOffsetEntry> entries = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
            for (int i = 0; i < entryCount; i++) {
                entries.add(new CompositionOffsetEntry(this, byteReader));
            }
        }

        public static class CompositionOffsetEntry {

            public CompositionOffsetEntry(@NonNull final CompositionOffsetBox parent, @NonNull final ByteReader byteReader) {
                final int sampleCount = byteReader.readInt();
                final int sampleOffset = byteReader.readInt();
            }
        }
    }

    /**
     * stss: the sample numbers of sync samples, in stream order and stored as read.
     */
    public static class SyncSampleBox extends FullBox {
        public final List<Integer> sampleNumbers = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
            for (int i = 0; i < entryCount; i++) {
                sampleNumbers.add(byteReader.readInt());
            }
        }
    }

    /**
     * stsh: 8 bytes per entry, and entries ends up with one object per entry.
     */
    public static class ShadowSyncSampleBox extends FullBox {
        public final List<ShadowSyncEntry> entries = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
            for (int i = 0; i < entryCount; i++) {
                entries.add(new ShadowSyncEntry(this, byteReader));
            }
        }

        public static class ShadowSyncEntry {

            public ShadowSyncEntry(@NonNull final ShadowSyncSampleBox parent, @NonNull final ByteReader byteReader) {
                final int shadowedSampleNumber = byteReader.readInt();
                final int syncSampleNumber = byteReader.readInt();
            }
        }
    }

    /**
     * stsd: reads the entry count. The sample entries that follow (avc1, mp4a) are then parsed as
     * children up to the box end.
     */
    public static class SampleDescriptionBox extends FullBox {

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
        }
    }

    /**
     * stsz: a non-zero sampleSize means every sample has that size and no table follows, so
     * entrySizes stays null.
     */
    public static class SampleSizeBox extends FullBox {
        public int sampleSize;

        public int sampleCount;

        public int[] entrySizes;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            sampleSize = byteReader.readInt();
            sampleCount = byteReader.readInt();
            if (sampleSize == 0) {
                // Each size takes 4 bytes, so the count may not exceed the bytes left divided by
                // 4. The check runs before the array is created. Example: 40 bytes left allow 10
                // entries, and a count of 11 or a negative count is rejected.
                if (sampleCount < 0 || sampleCount > remaining(byteReader) / 4) {
                    throw new BoxParseException("stsz: Invalid sample count " + sampleCount);
                }
                entrySizes = new int[sampleCount];
                for (int i = 0; i < sampleCount; i++) {
                    entrySizes[i] = byteReader.readInt();
                }
            }
        }
    }

    /**
     * stz2: sample sizes packed at 4, 8 or 16 bits each.
     */
    public static class CompactSampleSizeBox extends FullBox {
        public int[] sampleSizes;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final byte reserved1 = byteReader.readByte();
            final byte reserved2 = byteReader.readByte();
            final byte reserved3 = byteReader.readByte();
            final byte fieldSize = byteReader.readByte();
            final int sampleCount = byteReader.readInt();
            // The bytes needed are count × fieldSize / 8, rounded up. The long cast keeps the
            // product from overflowing an int. Example: 5 samples at 4 bits need (20 + 7) / 8 = 3
            // bytes.
            if (sampleCount < 0 || ((long) sampleCount * fieldSize + 7) / 8 > remaining(byteReader)) {
                throw new BoxParseException("stz2: Invalid sample count " + sampleCount);
            }
            sampleSizes = new int[sampleCount];
            switch (fieldSize) {
                case 4: {
                    // Two sizes per byte, high nibble first. For an odd count, the low nibble of
                    // the last byte is not stored. Example: byte 0xA3 gives sizes 10 and 3.
                    for (int i = 0; i < (sampleCount + 1) / 2; i++) {
                        final int entry = unsignedByte(byteReader.readByte());
                        sampleSizes[2 * i] = entry >> 4;
                        if (2 * i + 1 < sampleCount) {
                            sampleSizes[2 * i + 1] = entry & ((1 << 4) - 1);
                        }
                    }
                    break;
                }
                case 8: {
                    for (int i = 0; i < sampleCount; i++) {
                        // unsignedByte makes 0xFF a size of 255 instead of -1.
                        sampleSizes[i] = unsignedByte(byteReader.readByte());
                    }
                    break;
                }
                case 16: {
                    for (int i = 0; i < sampleCount; i++) {
                        // unsignedShort makes 0xFFFF a size of 65535.
                        sampleSizes[i] = unsignedShort(byteReader.readShort());
                    }
                    break;
                }
                default: {
                    throw new BoxParseException("stz2: Unsupported fieldSize " + fieldSize);
                }
            }
        }
    }

    /**
     * stsc: runs of chunks that share a samples-per-chunk value. Example: entries (1, 10) and (5,
     * 8) mean chunks 1 to 4 hold 10 samples each and chunks from 5 on hold 8.
     */
    public static class SampleToChunkBox extends FullBox {

        public final List<SampleToChunkEntry> entries = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
            for (int i = 0; i < entryCount; i++) {
                entries.add(new SampleToChunkEntry(this, byteReader));
            }
        }

        public static class SampleToChunkEntry {

            /**
             * Reads 12 bytes per entry. The sample description index is read but not stored.
             */
            public SampleToChunkEntry(@NonNull final SampleToChunkBox parent, @NonNull final ByteReader byteReader) {
                firstChunk = byteReader.readInt();
                samplesPerChunk = byteReader.readInt();
                final int sampleDescriptionIndex = byteReader.readInt();
            }

            public int firstChunk;

            public int samplesPerChunk;
        }
    }

    /**
     * stco: 32-bit chunk offsets stored as signed ints exactly as read. 0x80000000 appears as
     * -2147483648, and unsignedInt maps it back to 2147483648.
     */
    public static class ChunkOffsetBox extends FullBox {

        public final List<Integer> chunkOffsets = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
            for (int i = 0; i < entryCount; i++) {
                chunkOffsets.add(byteReader.readInt());
            }
        }
    }

    /**
     * co64: 64-bit chunk offsets, 8 bytes per entry.
     */
    public static class ChunkOffset64Box extends FullBox {
        public final List<Long> chunkOffsets = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
            for (int i = 0; i < entryCount; i++) {
                chunkOffsets.add(byteReader.readLong());
            }
        }
    }

    /**
     * padb: one value per sample, packed two to a byte.
     */
    public static class PaddingBitsBox extends FullBox {

        public byte[] padBits;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int sampleCount = byteReader.readInt();
            // (sampleCount + 1) / 2 bytes are needed. The 1L keeps the sum from overflowing when
            // sampleCount is Integer.MAX_VALUE. Example: 3 samples need 2 bytes.
            if (sampleCount < 0 || (sampleCount + 1L) / 2 > remaining(byteReader)) {
                throw new BoxParseException("padb: Invalid sample count " + sampleCount);
            }
            padBits = new byte[sampleCount];
            // High nibble first: byte 0x21 gives 2 and 1. For an odd count, the last low nibble is
            // dropped.
            for (int i = 0; i < (sampleCount + 1) / 2; i++) {
                final int pad = unsignedByte(byteReader.readByte());
                padBits[2 * i] = (byte) (pad >> 4);
                if (2 * i + 1 < sampleCount) {
                    padBits[2 * i + 1] = (byte) (pad & ((1 << 4) - 1));
                }
            }
        }
    }

    /**
     * stdp: the count comes from the bytes left at 2 per entry. Example: 7 bytes give 3
     * priorities, and the odd byte stays unread.
     */
    public static class DegradationPriorityBox extends FullBox {

        public short[] priorities;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int sampleCount = (int) (remaining(byteReader) / 2);
            priorities = new short[sampleCount];
            for (int i = 0; i < sampleCount; i++) {
                priorities[i] = byteReader.readShort();
            }
        }
    }

    /**
     * sdtp: one byte per sample up to the box end, so the entry count equals the bytes left.
     */
    public static class SampleDependencyTypeBox extends FullBox {

        public final List<SampleDependencyEntry> entries = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int sampleCount = (int) remaining(byteReader);
            for (int i = 0; i < sampleCount; i++) {
                entries.add(new SampleDependencyEntry(this, unsignedByte(byteReader.readByte())));
            }
        }

        public static class SampleDependencyEntry {
            public SampleDependencyEntry(@NonNull final SampleDependencyTypeBox parent, final int sampleInfo) {
            }
        }
    }

    public static class EditBox extends Box {
    }

    /**
     * elst: the width of each entry depends on the version.
     */
    public static class EditListBox extends FullBox {

        public final List<EditListEntry> entries = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
            for (int i = 0; i < entryCount; i++) {
                final EditListEntry entry = new EditListEntry();
                // Version 1 reads a 64-bit duration and media time. Any other version takes the
                // 32-bit path, where duration is unsigned and media time is signed, so -1 stays
                // -1.
                if (version == 1) {
                    final long duration = byteReader.readLong();
                    final long mediaTime = byteReader.readLong();
                } else {
                    final long duration = unsignedInt(byteReader.readInt());
                    final long mediaTime = byteReader.readInt();
                }
                // The media rate is 16.16 fixed point, read as an integer short and a fraction
                // short.
                final short mediaRate = byteReader.readShort();
                final short mediaRateRemainder = byteReader.readShort();
                entries.add(entry);
            }
        }

        public static class EditListEntry {
        }
    }

    public static class UserDataBox extends Box {
    }

    /**
     * cprt: a packed language followed by the notice text.
     */
    public static class CopyrightBox extends FullBox {
        public byte[] language;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            // The 16-bit language holds a pad bit and three 5-bit letters at shifts 10, 5 and 0,
            // each plus 0x60. Example: 0x15C7 decodes to 'e', 'n' and 'g'.
            final int languageUint = unsignedShort(byteReader.readShort());
            language = new byte[3];
            language[0] = (byte) (((languageUint >> (5 * 2)) & 0x1F) + 0x60);
            language[1] = (byte) (((languageUint >> (5 * 1)) & 0x1F) + 0x60);
            language[2] = (byte) (((languageUint >> (5 * 0)) & 0x1F) + 0x60);
            // The notice fills the rest of the box, so reading it leaves no bytes for
            // parseChildren.
            final byte[] noticeBytes = new byte[(int) remaining(byteReader)];
            byteReader.readBytes(noticeBytes);
            try {
                final String copyright = new String(noticeBytes, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                throw new BoxParseException("UnsupportedEncodingException for copyright notice", e);
            }
        }
    }

    public static class MovieExtendsBox extends Box {
    }

    /**
     * mehd: the fragment duration is 8 bytes in version 1 and 4 bytes unsigned in version 0. Other
     * versions are rejected.
     */
    public static class MovieExtendsHeaderBox extends FullBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            if (version == 1) {
                final long fragmentDuration = byteReader.readLong();
            } else if (version == 0) {
                final long fragmentDuration = unsignedInt(byteReader.readInt());
            } else {
                throw new BoxParseException("Invalid version " + version + " for mehd");
            }
        }
    }

    /**
     * trex: five 32-bit defaults, 20 bytes, none kept.
     */
    public static class TrackExtendsBox extends FullBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int trackId = byteReader.readInt();
            final int defaultSampleDescriptionIndex = byteReader.readInt();
            final int defaultSampleDuration = byteReader.readInt();
            final int defaultSampleSize = byteReader.readInt();
            final int defaultSampleFlags = byteReader.readInt();
        }
    }

    /**
     * Reads and drops the whole payload, so pdin ends with no children.
     */
    public static class ProgressiveDownloadInfoBox extends Box {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            byteReader.readBytes(new byte[(int) remaining(byteReader)]);
        }
    }

    /**
     * Reads and drops the whole payload, so nothing inside moof is parsed as a child box.
     */
    public static class MovieFragmentBox extends Box {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            byteReader.readBytes(new byte[(int) remaining(byteReader)]);
        }
    }

    /**
     * Reads and drops the whole payload, so mfra ends with no children.
     */
    public static class MovieFragmentRandomAccessBox extends Box {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            byteReader.readBytes(new byte[(int) remaining(byteReader)]);
        }
    }

    /**
     * avcC: keeps profile, compatibility, level and the raw SPS and PPS bytes.
     */
    public static class AvcConfigurationBox extends Box {

        public int profileIndication;
        public int compatibility;
        public int levelIndication;
        public byte[][] sequenceParameterSets;
        public int pictureParameterSetCount;
        public byte[][] pictureParameterSets;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int configurationVersion = unsignedByte(byteReader.readByte());
            profileIndication = unsignedByte(byteReader.readByte());
            compatibility = unsignedByte(byteReader.readByte());
            levelIndication = unsignedByte(byteReader.readByte());
            // Read only to move the reader forward. In the avcC layout its low two bits give the
            // NAL length field size minus one.
            final byte lengthSizeMinusOne = byteReader.readByte();
            // The count is the low five bits, and the top three bits are reserved. Example: 0xE1
            // gives one SPS.
            final int sequenceParameterSetCount = byteReader.readByte() & 31;
            sequenceParameterSets = new byte[sequenceParameterSetCount][];
            for (int i = 0; i < sequenceParameterSetCount; i++) {
                // Each parameter set has a 16-bit length before it and is read into an array of
                // exactly that length.
                final int length = byteReader.readShort();
                sequenceParameterSets[i] = new byte[length];
                byteReader.readBytes(sequenceParameterSets[i]);
            }
            // The PPS count uses the whole byte, unlike the SPS count.
            pictureParameterSetCount = byteReader.readByte();
            pictureParameterSets = new byte[pictureParameterSetCount][];
            for (int i = 0; i < pictureParameterSetCount; i++) {
                final int length = byteReader.readShort();
                pictureParameterSets[i] = new byte[length];
                byteReader.readBytes(pictureParameterSets[i]);
            }
        }
    }

    /**
     * sgpd: reads and drops the rest of the box, so no children are parsed.
     */
    public static class SampleGroupDescriptionBox extends FullBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            byteReader.readBytes(new byte[(int) remaining(byteReader)]);
        }
    }

    /**
     * sbgp: version 1 adds a grouping-type parameter word before the count, and each entry is 8
     * bytes.
     */
    public static class SampleToGroupBox extends FullBox {

        public final List<SampleToGroupEntry> entries = new ArrayList<>();

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int groupingType = byteReader.readInt();
            if (version == 1) {
                final int groupingTypeParameter = byteReader.readInt();
            }

            final int groupDescriptionIndexCount = byteReader.readInt();
            for (int i = 0; i < groupDescriptionIndexCount; i++) {
                entries.add(new SampleToGroupEntry(this, byteReader));
            }
        }

        public static class SampleToGroupEntry {

            public SampleToGroupEntry(@NonNull final SampleToGroupBox parent, @NonNull final ByteReader byteReader) {
                final int sampleCount = byteReader.readInt();
                final int groupDescriptionIndex = byteReader.readInt();
            }
        }
    }

    /**
     * subs: each entry has a 4-byte sample delta and a 2-byte count. Each subsample then has a
     * 4-byte (version 1) or 2-byte (version 0) size, a priority byte, a discardable byte and 4
     * reserved bytes, so 10 or 8 bytes. No value is kept.
     */
    public static class SubSampleInformationBox extends FullBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            final int entryCount = byteReader.readInt();
            for (int i = 0; i < entryCount; i++) {
                final List<SubSampleEntry> subSampleEntries = new ArrayList<>();
                final int sampleDelta = byteReader.readInt();
                final int subSampleCount = unsignedShort(byteReader.readShort());
                if (subSampleCount > 0) {
                    for (int j = 0; j < subSampleCount; j++) {
                        final SubSampleEntry subSampleEntry = new SubSampleEntry();
                        if (version == 1) {
                            byteReader.readInt(); // subsample size
                        } else {
                            unsignedShort(byteReader.readShort()); // subsample size
                        }
                        byteReader.readByte(); // subsample priority
                        byteReader.readByte(); // discardable
                        final int reserved = byteReader.readInt();
                        subSampleEntries.add(subSampleEntry);
                    }
                }
            }
        }

        public static class SubSampleEntry {
        }
    }

    /**
     * ipmc: reads and drops the rest of the box, so no children are parsed.
     */
    public static class IPMPControlBox extends FullBox {
        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            byteReader.readBytes(new byte[(int) remaining(byteReader)]);
        }
    }

    /**
     * esds: after version and flags, one descriptor tree is read and stored in descriptor.
     */
    public static class ElementaryStreamDescriptorBox extends FullBox {
        public BaseDescriptor descriptor;

        @Override
        public void parseContent(@NonNull final ByteReader byteReader, @NonNull final AdErrorReporter reporter) throws BoxParseException {
            super.parseContent(byteReader, reporter);
            this.descriptor = readDescriptor(byteReader);
        }

        /**
         * Reads one descriptor and, by recursion, every descriptor nested in it. Layout: a tag
         * byte, a size of 1 to 4 bytes, then the body. Fixed fields are read according to the tag,
         * and any bytes left before end are parsed as child descriptors. This is how an ES
         * descriptor gets its decoder config child, and how that gets its raw decoder-specific
         * child.
         */
        public final BaseDescriptor readDescriptor(@NonNull final ByteReader byteReader) throws BoxParseException {
            final int tag = byteReader.readByte();
            int sizeOfInstance = 0;
            int i = 0;
            {
                int sizeByte;
                // Each size byte adds 7 bits, most significant first, and a set 0x80 bit means
                // another byte follows, up to 4 bytes. Example: 0x81 0x10 gives (1 << 7) | 0x10 =
                // 144, and 0x80 0x80 0x80 0x22 gives 34.
                do {
                    sizeByte = unsignedByte(byteReader.readByte());
                    ++i;
                    sizeOfInstance = (sizeOfInstance << 7) | (sizeByte & 0x7F);
                } while (i < 4 && (sizeByte & 0x80) > 0);
            }
            final BaseDescriptor descriptor;
            // end is counted from after the size bytes, because the size covers only the body.
            final int end = byteReader.position + sizeOfInstance;
            switch (tag) {
                case 0x03: { // mp4.DescriptorTagES_Descriptor
                    descriptor = new EsDescriptor();
                    final int esId = unsignedShort(byteReader.readShort());
                    final int flags = unsignedByte(byteReader.readByte());
                    // Bit 7 adds a 2-byte dependency ES id, bit 6 adds a length byte and that many
                    // URL bytes, and bit 5 adds a 2-byte OCR ES id. Example: flags 0x80 reads only
                    // the dependency id.
                    final boolean streamDependenceFlag = (flags >> 7 & 0x01) > 0;
                    final boolean urlFlag = (flags >> 6 & 0x01) > 0;
                    final boolean ocrStreamFlag = (flags >> 5 & 0x01) > 0;
                    if (streamDependenceFlag) {
                        final int dependsOnEsId = unsignedShort(byteReader.readShort());
                    }
                    if (urlFlag) {
                        final int urlLength = unsignedByte(byteReader.readByte());
                        final byte urlStringBytes[] = new byte[urlLength];
                        byteReader.readBytes(urlStringBytes);
                    }
                    if (ocrStreamFlag) {
                        final int ocrEsId = unsignedShort(byteReader.readShort());
                    }
                    break;
                }
                case 0x04: { // mp4.DescriptorTagDecoderConfigDescriptor
                    descriptor = new DecoderConfigDescriptor();
                    final int objectTypeId = unsignedByte(byteReader.readByte());
                    final int streamType = unsignedByte(byteReader.readByte());
                    // Fills the reader's shared scratch array, so the number of bytes consumed is
                    // that array's length. A failed read is reported through its error and parsing
                    // continues.
                    final ReadResult result = byteReader.readBytes(byteReader.scratch);
                    if (!result.success) {
                        result.error.report();
                    }
                    final byte[] scratch = byteReader.scratch;
                    // Big-endian from three bytes. Example: 0x00, 0x18, 0x00 give 0x1800 = 6144.
                    final int bufferSize = scratch[0] << 16 | scratch[1] << 8 | scratch[2]; // buffer size from the first three bytes
                    final int maxBitRate = byteReader.readInt();
                    final int avgBitRate = byteReader.readInt();
                    break;
                }
                // Tag 6 and the default case read the whole body as bytes, so the child loop below
                // finds nothing more.
                case 0x06: {
                    descriptor = new SlConfigDescriptor();
                    final byte[] buffer = new byte[sizeOfInstance];
                    ((SlConfigDescriptor) descriptor).bytes = buffer;
                    byteReader.readBytes(buffer);
                    break;
                }
                // Any other tag, including decoder-specific info, is kept as raw bytes of the
                // declared size.
                default: {
                    descriptor = new DecoderSpecificDescriptor();
                    final byte[] buffer = new byte[sizeOfInstance];
                    ((DecoderSpecificDescriptor) descriptor).bytes = buffer;
                    byteReader.readBytes(buffer);
                    break;
                }
            }
            // Each recursive call moves position forward, so the loop stops once end is reached or
            // passed.
            while (byteReader.position < end) { // descriptor for child tags
                descriptor.children.add(readDescriptor(byteReader));
            }
            return descriptor;
        }

        /**
         * A node in the descriptor tree. Children are added in stream order by readDescriptor.
         */
        public static class BaseDescriptor {

            public final List<BaseDescriptor> children = new ArrayList<>();
        }

        public static class EsDescriptor extends BaseDescriptor {
        }

        public static class DecoderConfigDescriptor extends BaseDescriptor {
        }

        public static class DecoderSpecificDescriptor extends BaseDescriptor {

            public byte[] bytes = null;
        }

        public static class SlConfigDescriptor extends BaseDescriptor {

            public byte[] bytes = null;
        }
    }

    /**
     * Parses one box whose header has already been read, with the reader just past that header. It
     * returns null only for an unknown type, after skipping it.
     */
    public static Box readBox(@NonNull final ByteReader byteReader, final long size, @NonNull final byte[] type, final byte[] uuid,
                              final int headerSize, @NonNull final AdErrorReporter reporter) throws BoxParseException {
        // The start of the header, used as startOffset and as the base for end. Example: an 8-byte
        // header read up to position 108 gives begin 100, and size 24 gives end 124.
        final int begin = byteReader.position - headerSize;
        try {
            final int end = (int) (begin + size);
            Box box = null;
            // A linear search over CHILD_CANDIDATES. The codes in BOX_TYPES are all distinct, so
            // at most one class matches whatever order the HashSet yields.
            final Class<? extends Box> boxClass = CHILD_CANDIDATES.stream().filter(c -> Arrays.equals(Box.typeOf(c), type)).findFirst().orElse(null);
            if (boxClass == null) {
                // An unknown type is reported and skipped by seeking to its end, so parsing of its
                // siblings continues.
                reporter.report("Invalid box type " + new String(type));
                byteReader.seek(end);
                return null;
            }
            try {
                // Class.newInstance needs an accessible no-argument constructor. Every candidate
                // is a public static nested class with a default or explicit one.
                box = boxClass.newInstance();
            } catch (final InstantiationException e) {
                throw new BoxParseException("Box " + boxClass + " is not instantiated");
            } catch (final IllegalAccessException e) {
                throw new BoxParseException("Box " + boxClass + " is not instantiated");
            }
            box.size = size;
            box.type = type;
            if (uuid != null) {
                final byte uuidHead = uuid[0];
            }
            // parseContent runs before parseChildren so that children start after the box's own
            // fields. The seek then puts the reader exactly at end, whether the two calls read
            // fewer bytes or more.
            box.startOffset = begin;
            box.parseContent(byteReader, reporter);
            box.parseChildren(byteReader, end, reporter);
            byteReader.seek(end);
            return box;
        } catch (final BufferUnderflowException e) {
            throw new BoxParseException("buffer is insufficient", e);
        }
    }

    /**
     * Example: (byte) 0xF0 is -16 and returns 240.
     */
    public static int unsignedByte(final byte b) {
        return b >= 0 ? b : 256 + b;
    }

    /**
     * Example: (short) 0x8000 is -32768 and returns 32768.
     */
    public static int unsignedShort(final short s) {
        return s >= 0 ? s : 0x10000 + s;
    }

    /**
     * Example: -1 returns 4294967295.
     */
    public static long unsignedInt(final int i) {
        return i >= 0 ? i : 0x100000000L + i;
    }

    /**
     * Holds reading state for one ByteReader and its AdErrorReporter: a header step, header byte
     * buffers, the current box offset and size, and a MovieBox slot.
     */
    public static class BoxReader {
        /**
         * The steps follow the order in which parseChildren reads a header: before a box, after
         * the 32-bit size, after the type, after the 64-bit extended size, then inside the body.
         */
        public enum ReaderState {
            BeforeBox,
            AfterSize,
            AfterType,
            AfterExtendedSze,
            InBox;
        }

        public ReaderState state = ReaderState.BeforeBox;

        public MovieBox movieBox = null;

        public long boxOffset = 0;
        /**
         * Sized for the 4-byte size field and the 16-byte uuid extension, matching the header
         * layout parseChildren reads.
         */
        public final byte[] sizeBytes = new byte[4];
        public final byte[] uuidBytes = new byte[16];

        public long boxSize = 0;

        @NonNull
        public final ByteReader reader;

        @NonNull
        public final AdErrorReporter reporter;

        public BoxReader(@NonNull final ByteReader reader, @NonNull final AdErrorReporter reporter) {
            this.reader = reader;
            this.reporter = reporter;
        }
    }

    /**
     * The static table behind CHILD_MAP, built once in the constructor. Every key and value ends
     * up in CHILD_CANDIDATES.
     */
    public static final class BoxChildMap extends HashMap<Class<? extends Box>, Set<Class<? extends Box>>> {
        public BoxChildMap() {
            put(MovieBox.class, new HashSet<Class<? extends Box>>() {{
                add(MovieHeaderBox.class);
                add(TrackBox.class);
                add(MovieExtendsBox.class);
                add(IPMPControlBox.class);
                add(UserDataBox.class);
            }});
            put(TrackBox.class, new HashSet<Class<? extends Box>>() {{
                add(TrackHeaderBox.class);
                add(TrackReferenceBox.class);
                add(EditBox.class);
                add(MediaBox.class);
                add(UserDataBox.class);
            }});
            put(UserDataBox.class, new HashSet<Class<? extends Box>>() {{
                add(CopyrightBox.class);
            }});
            put(EditBox.class, new HashSet<Class<? extends Box>>() {{
                add(EditListBox.class);
            }});
            put(MediaBox.class, new HashSet<Class<? extends Box>>() {{
                add(MediaHeaderBox.class);
                add(HandlerBox.class);
                add(MediaInformationBox.class);
            }});
            put(MediaInformationBox.class, new HashSet<Class<? extends Box>>() {{
                add(VideoMediaHeaderBox.class);
                add(SoundMediaHeaderBox.class);
                add(HintMediaHeaderBox.class);
                add(NullMediaHeaderBox.class);
                add(DataInformationBox.class);
                add(SampleTableBox.class);
            }});
            put(DataInformationBox.class, new HashSet<Class<? extends Box>>() {{
                add(DataReferenceBox.class);
            }});
            put(DataReferenceBox.class, new HashSet<Class<? extends Box>>() {{
                add(DataEntryUrlBox.class);
                add(DataEntryUrnBox.class);
            }});
            // The sample table children: timing, chunk, size, offset, sync, padding, priority,
            // dependency, grouping and subsample boxes.
            put(SampleTableBox.class, new HashSet<Class<? extends Box>>() {{
                add(SampleDescriptionBox.class);
                add(TimeToSampleBox.class);
                add(CompositionOffsetBox.class);
                add(SampleToChunkBox.class);
                add(SampleSizeBox.class);
                add(CompactSampleSizeBox.class);
                add(ChunkOffsetBox.class);
                add(ChunkOffset64Box.class);
                add(SyncSampleBox.class);
                add(ShadowSyncSampleBox.class);
                add(PaddingBitsBox.class);
                add(DegradationPriorityBox.class);
                add(SampleDependencyTypeBox.class);
                add(SampleToGroupBox.class);
                add(SampleGroupDescriptionBox.class);
                add(SubSampleInformationBox.class);
            }});
            // Sample entries are children of stsd, and their configuration boxes are children of
            // the entries below.
            put(SampleDescriptionBox.class, new HashSet<Class<? extends Box>>() {{
                add(AvcSampleEntryBox.class);
                add(Mp4aSampleEntryBox.class);
            }});
            put(AvcSampleEntryBox.class, new HashSet<Class<? extends Box>>() {{
                add(AvcConfigurationBox.class);
            }});
            put(Mp4aSampleEntryBox.class, new HashSet<Class<? extends Box>>() {{
                add(ElementaryStreamDescriptorBox.class);
            }});
            put(MovieExtendsBox.class, new HashSet<Class<? extends Box>>() {{
                add(MovieExtendsHeaderBox.class);
                add(TrackExtendsBox.class);
            }});
        }
    }
}
