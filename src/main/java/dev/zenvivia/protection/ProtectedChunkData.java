/*
 * Records which blocks of one chunk are marked, per structure id, as a bitset of 4096 bits for
 * each 16×16×16 section. Instances are immutable: withMarked, withCleared and the Builder each
 * work on a deep copy and pass it back through the constructor, which validates arrays and drops
 * empty sections and owners. Because of that pruning, isEmpty means no block is marked at all. The
 * codec writes a list of owners and reads either that form or a bare section list, which it files
 * under LEGACY_OWNER. LEGACY_OWNER marks count as protected whatever set of enabled structures is
 * passed in.
 */
package dev.zenvivia.protection;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public final class ProtectedChunkData {
    /**
     * 64 longs of 64 bits give 4096 bits, one for each of the 16×16×16 blocks in a section.
     */
    private static final int WORDS_PER_SECTION = 64;
    public static final Identifier LEGACY_OWNER = Identifier.fromNamespaceAndPath("zenvivia", "legacy_protected");
    public static final ProtectedChunkData EMPTY = new ProtectedChunkData(Map.of());

    private static final Codec<SectionData> SECTION_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("y").forGetter(SectionData::sectionY),
            Codec.LONG_STREAM.fieldOf("bits")
                    .forGetter(section -> Arrays.stream(section.words()))
    ).apply(i, SectionData::fromStream));

    private static final Codec<OwnerData> OWNER_CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("structure").forGetter(OwnerData::structureId),
            SECTION_CODEC.listOf().fieldOf("sections").forGetter(OwnerData::sections)
    ).apply(i, OwnerData::new));

    /**
     * Decoding tries the owner-list form first and falls back to a bare section list. Encoding
     * always writes the owner-list form, so data read as a section list is written back with
     * LEGACY_OWNER.
     */
    public static final Codec<ProtectedChunkData> CODEC = Codec.either(
                    OWNER_CODEC.listOf(),
                    SECTION_CODEC.listOf())
            .xmap(
                    either -> either.map(ProtectedChunkData::fromOwners, ProtectedChunkData::fromLegacySections),
                    data -> Either.left(data.ownersForCodec())
            );

    // Structure -> chunk section -> 64 longs, one bit per block in the section.
    private final Map<Identifier, Map<Integer, long[]>> owners;

    /**
     * Every array is cloned here, so later changes to the source map or its arrays never reach
     * this instance. Any array whose length is not 64 makes the constructor throw
     * IllegalArgumentException.
     */
    private ProtectedChunkData(Map<Identifier, Map<Integer, long[]>> source) {
        Map<Identifier, Map<Integer, long[]>> ownerCopy = new HashMap<>();
        for (var ownerEntry : source.entrySet()) {
            Map<Integer, long[]> sections = new HashMap<>();
            for (var sectionEntry : ownerEntry.getValue().entrySet()) {
                long[] words = checkedWords(sectionEntry.getValue()).clone();
                // Dropping all-zero sections, and then owners left with none, keeps isEmpty true
                // exactly when no bit is set, which lets setData remove the attachment once the
                // last mark is cleared.
                if (Arrays.stream(words).anyMatch(word -> word != 0L)) {
                    sections.put(sectionEntry.getKey(), words);
                }
            }
            if (!sections.isEmpty()) {
                ownerCopy.put(ownerEntry.getKey(), Collections.unmodifiableMap(sections));
            }
        }
        this.owners = Collections.unmodifiableMap(ownerCopy);
    }

    /**
     * Counts a mark from any owner, ignoring which structures are enabled.
     */
    public boolean isMarked(BlockPos pos) {
        return owners.values().stream().anyMatch(sections -> contains(sections, pos));
    }

    /**
     * LEGACY_OWNER marks always count; any other owner counts only if its id is in
     * enabledStructures.
     */
    public boolean isProtected(BlockPos pos, Set<Identifier> enabledStructures) {
        for (var owner : owners.entrySet()) {
            if ((owner.getKey().equals(LEGACY_OWNER) || enabledStructures.contains(owner.getKey()))
                    && contains(owner.getValue(), pos)) {
                return true;
            }
        }
        return false;
    }

    public Set<Identifier> structureIdsAt(BlockPos pos) {
        Set<Identifier> result = new LinkedHashSet<>();
        owners.forEach((id, sections) -> {
            if (contains(sections, pos)) {
                result.add(id);
            }
        });
        return Set.copyOf(result);
    }

    /**
     * Returns this unchanged when the bit is already set, so repeated marking allocates nothing;
     * contains accepts the null it gets for a structure with no marks yet.
     */
    public ProtectedChunkData withMarked(Identifier structureId, BlockPos pos) {
        if (contains(owners.get(structureId), pos)) {
            return this;
        }
        Map<Identifier, Map<Integer, long[]>> copy = mutableCopy();
        mark(copy.computeIfAbsent(structureId, ignored -> new HashMap<>()), pos);
        return new ProtectedChunkData(copy);
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Clears the bit in every owner, not just one, and returns this when no owner has it set.
     */
    public ProtectedChunkData withCleared(BlockPos pos) {
        if (!isMarked(pos)) {
            return this;
        }
        Map<Identifier, Map<Integer, long[]>> copy = mutableCopy();
        // floorDiv keeps negative heights in the right section: y = -1 gives section -1, where
        // plain division would give 0.
        int sectionY = Math.floorDiv(pos.getY(), 16);
        int index = localIndex(pos.getX(), pos.getY(), pos.getZ());
        copy.values().forEach(sections -> {
            long[] words = sections.get(sectionY);
            if (words != null) {
                // Same word and bit selection as contains and mark: the high six bits of the index
                // pick one of the 64 words, the low six bits pick the bit.
                words[index >>> 6] &= ~(1L << (index & 63));
            }
        });
        return new ProtectedChunkData(copy);
    }

    /**
     * Owners are merged before counting, so a block marked by two structures counts once.
     */
    public int markedCount() {
        return countMatching(ignored -> true);
    }

    public int protectedCount(Set<Identifier> enabledStructures) {
        return countMatching(id -> id.equals(LEGACY_OWNER) || enabledStructures.contains(id));
    }

    /**
     * Counts distinct section heights across all owners, so two owners sharing a section count it
     * once.
     */
    public int sectionCount() {
        Set<Integer> sections = new LinkedHashSet<>();
        owners.values().forEach(value -> sections.addAll(value.keySet()));
        return sections.size();
    }

    public int protectedSectionCount(Set<Identifier> enabledStructures) {
        Set<Integer> sections = new LinkedHashSet<>();
        owners.forEach((id, value) -> {
            if (id.equals(LEGACY_OWNER) || enabledStructures.contains(id)) {
                sections.addAll(value.keySet());
            }
        });
        return sections.size();
    }

    public boolean isEmpty() {
        return owners.isEmpty();
    }

    /**
     * ORs each selected owner's words section by section into one union, then sums the set bits.
     */
    private int countMatching(Predicate<Identifier> ownerFilter) {
        Map<Integer, long[]> union = new HashMap<>();
        owners.forEach((id, sections) -> {
            if (!ownerFilter.test(id)) {
                return;
            }
            sections.forEach((sectionY, words) -> {
                long[] combined = union.computeIfAbsent(sectionY, ignored -> new long[WORDS_PER_SECTION]);
                for (int word = 0; word < WORDS_PER_SECTION; word++) {
                    combined[word] |= words[word];
                }
            });
        });
        return union.values().stream()
                .flatMapToLong(Arrays::stream)
                .mapToInt(Long::bitCount)
                .sum();
    }

    /**
     * Gives mutable maps and cloned arrays, so edits to the copy never touch this instance.
     */
    private Map<Identifier, Map<Integer, long[]>> mutableCopy() {
        Map<Identifier, Map<Integer, long[]>> copy = new HashMap<>();
        owners.forEach((id, sections) -> {
            Map<Integer, long[]> sectionCopy = new HashMap<>();
            sections.forEach((sectionY, words) -> sectionCopy.put(sectionY, words.clone()));
            copy.put(id, sectionCopy);
        });
        return copy;
    }

    /**
     * Owners and sections are sorted by key so the same data always encodes in the same order.
     */
    private List<OwnerData> ownersForCodec() {
        List<OwnerData> result = new ArrayList<>(owners.size());
        owners.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(owner -> {
                    List<SectionData> sections = new ArrayList<>(owner.getValue().size());
                    owner.getValue().entrySet().stream()
                            .sorted(Map.Entry.comparingByKey())
                            .forEach(section -> sections.add(new SectionData(section.getKey(), section.getValue())));
                    result.add(new OwnerData(owner.getKey(), sections));
                });
        return result;
    }

    /**
     * A structure or section listed more than once is merged with OR rather than overwritten.
     */
    private static ProtectedChunkData fromOwners(List<OwnerData> encodedOwners) {
        Map<Identifier, Map<Integer, long[]>> result = new HashMap<>();
        for (OwnerData owner : encodedOwners) {
            Map<Integer, long[]> sections = result.computeIfAbsent(owner.structureId(), ignored -> new HashMap<>());
            for (SectionData section : owner.sections()) {
                mergeWords(sections, section);
            }
        }
        return new ProtectedChunkData(result);
    }

    private static ProtectedChunkData fromLegacySections(List<SectionData> sections) {
        Map<Integer, long[]> legacy = new HashMap<>();
        sections.forEach(section -> mergeWords(legacy, section));
        // An empty section list decodes to EMPTY rather than to an empty LEGACY_OWNER entry.
        return legacy.isEmpty() ? EMPTY : new ProtectedChunkData(Map.of(LEGACY_OWNER, legacy));
    }

    private static void mergeWords(Map<Integer, long[]> sections, SectionData section) {
        long[] combined = sections.computeIfAbsent(section.sectionY(), ignored -> new long[WORDS_PER_SECTION]);
        for (int word = 0; word < WORDS_PER_SECTION; word++) {
            combined[word] |= section.words()[word];
        }
    }

    /**
     * Accepts null for a structure that has no sections, returning false.
     */
    private static boolean contains(Map<Integer, long[]> sections, BlockPos pos) {
        if (sections == null) {
            return false;
        }
        long[] words = sections.get(Math.floorDiv(pos.getY(), 16));
        if (words == null) {
            return false;
        }
        int index = localIndex(pos.getX(), pos.getY(), pos.getZ());
        return (words[index >>> 6] & (1L << (index & 63))) != 0L;
    }

    private static void mark(Map<Integer, long[]> sections, BlockPos pos) {
        int sectionY = Math.floorDiv(pos.getY(), 16);
        long[] words = sections.computeIfAbsent(sectionY, ignored -> new long[WORDS_PER_SECTION]);
        int index = localIndex(pos.getX(), pos.getY(), pos.getZ());
        words[index >>> 6] |= 1L << (index & 63);
    }

    /**
     * A no-op when the section has no array. A section cleared to all zeros stays in the map here,
     * but the constructor drops it when the Builder builds.
     */
    private static void unmark(Map<Integer, long[]> sections, BlockPos pos) {
        int sectionY = Math.floorDiv(pos.getY(), 16);
        long[] words = sections.get(sectionY);
        if (words == null) {
            return;
        }
        int index = localIndex(pos.getX(), pos.getY(), pos.getZ());
        words[index >>> 6] &= ~(1L << (index & 63));
    }

    /**
     * Packs local coordinates into a 12-bit index with y highest, then z, then x; & 15 maps
     * negatives too, since -1 & 15 is 15. Example: (3, 20, 5) gives local y 4, so (4 << 8) | (5 <<
     * 4) | 3 = 1107, which is bit 19 of word 17.
     */
    private static int localIndex(int x, int y, int z) {
        return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
    }

    private static long[] checkedWords(long[] words) {
        if (words.length != WORDS_PER_SECTION) {
            throw new IllegalArgumentException("Expected " + WORDS_PER_SECTION + " longs for a chunk section, got " + words.length);
        }
        return words;
    }

    /**
     * The compact constructor checks the length and clones the array, so decoded or encoded
     * sections never share an array with a live instance.
     */
    private record SectionData(int sectionY, long[] words) {
        private SectionData {
            words = checkedWords(words).clone();
        }

        private static SectionData fromStream(int sectionY, LongStream stream) {
            return new SectionData(sectionY, stream.toArray());
        }
    }

    private record OwnerData(Identifier structureId, List<SectionData> sections) {
        private OwnerData {
            sections = List.copyOf(sections);
        }
    }

    /**
     * Lets many marks and unmarks share one deep copy instead of copying once per change. build
     * passes the map through the constructor, which copies it again, so further edits to the
     * builder never change a built instance.
     */
    public static final class Builder {
        private final Map<Identifier, Map<Integer, long[]>> owners;

        private Builder(ProtectedChunkData initial) {
            this.owners = initial.mutableCopy();
        }

        public void mark(Identifier structureId, BlockPos pos) {
            ProtectedChunkData.mark(owners.computeIfAbsent(structureId, ignored -> new HashMap<>()), pos);
        }

        public void unmark(Identifier structureId, BlockPos pos) {
            Map<Integer, long[]> sections = owners.get(structureId);
            if (sections != null) {
                ProtectedChunkData.unmark(sections, pos);
            }
        }

        public ProtectedChunkData build() {
            return new ProtectedChunkData(owners);
        }
    }
}
